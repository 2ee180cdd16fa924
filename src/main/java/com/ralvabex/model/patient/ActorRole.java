package com.ralvabex.model.patient;

/**
 * The set of allowed ActorRoles for a healthcare actor.
 */
public enum ActorRole
{
    /**
     * Orders drugs or treatment, provides them or oversees their provision.
     *
     */
    ADMINISTERING_PHYSICIAN,

    /**
     * Attending physician
     */
    ATTENDING_PHYSICIAN,

    /**
     * Provides expert opinion on cases referred from other providers.
     */
    CONSULTING_PROVIDER,

    /**
     * Make the diagnosis.
     */
    DIAGNOSING_PHYSICIAN,

    /**
     * Review, interpret, and report on results of tests or procedures.
     */
    INTERPRETING_PHYSICIAN,

    /**
     *  Order these tests, independent interpretation not required.
     */
    ORDERING_PHYSICIAN,

    /**
     * Assists in administering treatment, may report official observations.
     */
    MEDICAL_ASSISTANT
,
    MEDICAL_HOME_PROVIDER,

    NURSE_PRACTITIONER
,
    PERFORMING_PHYSICIAN,
    /**
     * Writes prescription.
     *
     */
    PRESCRIBING_PHYSICIAN

,   PRIMARY_CARE_PROVIDER,

    REFERRING_PROVIDER,

    /**
     * Reviews and reports on specific cases or projects.
     */
    REVIEWING_PHYSICIAN
,
    TECHNICAL_ASSISTANT,

    /**
     * Manages the care of and executes most of the decisions for a client.
     *
     */
    TREATING_PHYSICIAN
,
    /**
     * Identify the physician that has primary responsibility for the patient's
     * medical care and treatment.
     */
    HOSPITAL_INPATIENT_PRINCIPAL_PROVIDER,

    /**
     *  Identify all physicians who provided a significant procedure to the
     *  patient but did not actually perform the surgical procedure.
     */
    HOSPITAL_INPATIENT_OTHER_PROVIDER,

    /**
     * Declaration order fixes ordinal() and compareTo. Inserting or reordering constants changes
     * any value stored or sorted by ordinal, and valueOf needs the exact name.
     */
    HOSPITAL_OUTPATIENT_PROVIDER;
;
}
