/*
 * Adds a clinical code and links to clinical actors to BaseObject. The links hold ClinicalActor
 * clinicalActorId values, not internalUUIDs. mergeProvidersIntoBaseObject sets the first provider
 * as the primary actor and the rest as supplementary actors.
 */
package com.ralvabex.model.patient;

import com.fasterxml.jackson.annotation.JsonSetter;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A patient object that carries a clinical code and the clinical actors behind it.
 */
public class CodedBaseObject extends BaseObject {

	private ClinicalCode code;
	/**
	 * Stays null when the provider cell names no id.
	 */
	private UUID primaryClinicalActorId;
	private List<UUID> supplementaryClinicalActorIds = new ArrayList<UUID>();

	public ClinicalCode getCode() {
		return code;
	}

	public void setCode(ClinicalCode code) {
		this.code = code;
	}

	public UUID getPrimaryClinicalActorId() {
		return primaryClinicalActorId;
	}

	public void setPrimaryClinicalActorId(UUID primaryClinicalActorId) {
		this.primaryClinicalActorId = primaryClinicalActorId;
	}

	public List<UUID> getSupplementaryClinicalActorIds() {
		return supplementaryClinicalActorIds;
	}

	/**
	 * The JSON property follows the getter's name, supplementaryClinicalActorIds, while the
	 * setter's name differs from it. This annotation tells Jackson to deserialize that property
	 * through this setter.
	 */
	@JsonSetter("supplementaryClinicalActorIds")
	public void setSupplementaryClinicalActors(List<UUID> supplementaryClinicalActorIds) {
		this.supplementaryClinicalActorIds = supplementaryClinicalActorIds;
	}
}
