/*
 * Holds one patient and everything that belongs to it. Every collection starts empty. Each add
 * method appends to the current collection, and each getter returns the live collection, so
 * changes through either show up in the patient. The setters store the caller's collection itself,
 * so later add calls go into that object. patientId, unlike BaseObject's internalUUID, is not
 * generated here.
 */
package com.ralvabex.model.patient;

import com.ralvabex.model.patient.event.Event;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * A patient and all the records that belong to it.
 */
public class Patient {

	/**
	 * Stays null until it is set.
	 */
	private UUID patientId;
	private ExternalID primaryExternalID;
	/**
	 * A LinkedHashSet keeps the order of insertion. ExternalID does not override equals or
	 * hashCode, so two ids with equal fields are both kept. Nothing here ensures primaryExternalID
	 * is one of the members.
	 */
	private Set<ExternalID> externalIDs = new LinkedHashSet<ExternalID>();
	/**
	 * Nothing prevents the primary demographics from also appearing in alternateDemographics.
	 */
	private Demographics primaryDemographics;
	private List<Demographics> alternateDemographics = new ArrayList<Demographics>();
	private List<Document> documents = new ArrayList<Document>();
	private List<Coverage> coverage = new ArrayList<Coverage>();
	/**
	 * Declared as a Collection and has no add method, so callers add through getClinicalEvents()
	 * or replace the collection with setClinicalEvents.
	 */
	private Collection<Event> clinicalEvents = new ArrayList<Event>();
	private List<Problem> problems = new ArrayList<Problem>();
	private List<Procedure> procedures = new ArrayList<Procedure>();
	private List<Encounter> encounters = new ArrayList<Encounter>();
	/**
	 * Documents and encounters refer to actors only by clinicalActorId. An actor that is
	 * referenced but never added here leaves an id with no matching actor in the patient.
	 */
	private List<ClinicalActor> clinicalActors = new ArrayList<ClinicalActor>();
	private List<Source> sources = new ArrayList<Source>();

	public UUID getPatientId() {
		return patientId;
	}

	public void setPatientId(UUID patientId) {
		this.patientId = patientId;
	}

	public ExternalID getPrimaryExternalID() {
		return primaryExternalID;
	}

	public void setPrimaryExternalID(ExternalID primaryExternalID) {
		this.primaryExternalID = primaryExternalID;
	}

	public Set<ExternalID> getExternalIDs() {
		return externalIDs;
	}

	/**
	 * Stores the given set itself; a plain HashSet passed in loses the insertion order.
	 */
	public void setExternalIDs(Set<ExternalID> externalIDs) {
		this.externalIDs = externalIDs;
	}

	public Demographics getPrimaryDemographics() {
		return primaryDemographics;
	}

	public void setPrimaryDemographics(Demographics primaryDemographics) {
		this.primaryDemographics = primaryDemographics;
	}

	public List<Demographics> getAlternateDemographics() {
		return alternateDemographics;
	}

	public void setAlternateDemographics(List<Demographics> alternateDemographics) {
		this.alternateDemographics = alternateDemographics;
	}

	/**
	 * Appends without checking for null or duplicates. The other add methods below behave the same
	 * way.
	 */
	public void addAlternateDemographics(Demographics demographics) {
		alternateDemographics.add(demographics);
	}

	public List<Document> getDocuments() {
		return documents;
	}

	public void setDocuments(List<Document> documents) {
		this.documents = documents;
	}

	public void addDocument(Document document) {
		documents.add(document);
	}

	public List<Coverage> getCoverage() {
		return coverage;
	}

	public void setCoverage(List<Coverage> coverage) {
		this.coverage = coverage;
	}

	public void addCoverage(Coverage c) {
		coverage.add(c);
	}

	public Collection<Event> getClinicalEvents() {
		return clinicalEvents;
	}

	public void setClinicalEvents(Collection<Event> clinicalEvents) {
		this.clinicalEvents = clinicalEvents;
	}

	public List<Problem> getProblems() {
		return problems;
	}

	public void setProblems(List<Problem> problems) {
		this.problems = problems;
	}

	public void addProblem(Problem problem) {
		problems.add(problem);
	}

	public List<Procedure> getProcedures() {
		return procedures;
	}

	public void setProcedures(List<Procedure> procedures) {
		this.procedures = procedures;
	}

	public void addProcedure(Procedure procedure) {
		procedures.add(procedure);
	}

	public List<Encounter> getEncounters() {
		return encounters;
	}

	public void setEncounters(List<Encounter> encounters) {
		this.encounters = encounters;
	}

	public void addEncounter(Encounter encounter) {
		encounters.add(encounter);
	}

	public List<ClinicalActor> getClinicalActors() {
		return clinicalActors;
	}

	public void setClinicalActors(List<ClinicalActor> clinicalActors) {
		this.clinicalActors = clinicalActors;
	}

	public void addClinicalActor(ClinicalActor actor) {
		clinicalActors.add(actor);
	}

	public List<Source> getSources() {
		return sources;
	}

	public void setSources(List<Source> sources) {
		this.sources = sources;
	}

	public void addSource(Source source) {
		sources.add(source);
	}
}
