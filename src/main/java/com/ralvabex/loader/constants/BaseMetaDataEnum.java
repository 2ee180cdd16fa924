/*
 * Fixed set of metadata key constants with no fields or behavior.
 */
package com.ralvabex.loader.constants;

public enum BaseMetaDataEnum {

	SOURCE_ENCOUNTER, PATIENT_NAME, PATIENT_BIRTH_DATE,
	FSC_NO, FSC_NAME,
	APPT_NO,
	DIAGNOSIS_NO,
	CLAIM_NO

	;
	
}
