/*
 * Describes one care giver. Coded objects refer to an actor only through its clinicalActorId, not
 * through an object reference. ParserUtils.mergeProvidersIntoBaseObject reads that id right after
 * construction and copies it into the coded object's primary and supplementary actor ids.
 */
package com.ralvabex.model.patient;

import java.util.UUID;

/**
 * A care giver acting on a patient's record.
 */
public class ClinicalActor extends BaseObject {

	/**
	 * Separate from the inherited internalUUID, and also random. Replacing it after coded objects
	 * have copied it leaves their stored ids pointing at the old value.
	 */
	private UUID clinicalActorId = UUID.randomUUID();
	private ActorRole role;
	/**
	 * Separate from the inherited originalId; nothing here keeps the two in step.
	 */
	private ExternalID primaryId;
	/**
	 * Holds a full Name, with given, family, prefix and suffix lists, despite the field's name.
	 */
	private Name actorGivenName;
	private String title;
	private Organization associatedOrg;
	private ContactDetails contactDetails;

	public UUID getClinicalActorId() {
		return clinicalActorId;
	}

	public void setClinicalActorId(UUID clinicalActorId) {
		this.clinicalActorId = clinicalActorId;
	}

	public ActorRole getRole() {
		return role;
	}

	public void setRole(ActorRole role) {
		this.role = role;
	}

	public ExternalID getPrimaryId() {
		return primaryId;
	}

	public void setPrimaryId(ExternalID primaryId) {
		this.primaryId = primaryId;
	}

	public Name getActorGivenName() {
		return actorGivenName;
	}

	public void setActorGivenName(Name actorGivenName) {
		this.actorGivenName = actorGivenName;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Organization getAssociatedOrg() {
		return associatedOrg;
	}

	public void setAssociatedOrg(Organization associatedOrg) {
		this.associatedOrg = associatedOrg;
	}

	public ContactDetails getContactDetails() {
		return contactDetails;
	}

	public void setContactDetails(ContactDetails contactDetails) {
		this.contactDetails = contactDetails;
	}
}
