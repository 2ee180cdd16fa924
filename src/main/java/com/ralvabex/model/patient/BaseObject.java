/*
 * Holds the fields shared by patient objects. Each instance gets a random internalUUID when it is
 * constructed, and setInternalUUID can replace it. metadata starts as an empty mutable map, and
 * getMetadata returns that map itself, so callers add entries through it directly.
 */
package com.ralvabex.model.patient;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Common part of every patient object: its ids, edit type and metadata.
 */
public class BaseObject {

	/**
	 * Random for each instance, so two objects built from the same input record get different ids
	 * unless one is set explicitly.
	 */
	private UUID internalUUID = UUID.randomUUID();
	private UUID sourceId;
	private UUID parsingDetailsId;
	private ExternalID originalId;
	private EditType editType;
	/**
	 * A HashMap keeps no order. setMetadata stores the caller's map itself, so a LinkedHashMap
	 * passed in, such as the one from ParserUtils.parseMetadata, keeps its insertion order.
	 */
	private Map<String, String> metadata = new HashMap<String, String>();

	public UUID getInternalUUID() {
		return internalUUID;
	}

	public void setInternalUUID(UUID internalUUID) {
		this.internalUUID = internalUUID;
	}

	public UUID getSourceId() {
		return sourceId;
	}

	public void setSourceId(UUID sourceId) {
		this.sourceId = sourceId;
	}

	public UUID getParsingDetailsId() {
		return parsingDetailsId;
	}

	public void setParsingDetailsId(UUID parsingDetailsId) {
		this.parsingDetailsId = parsingDetailsId;
	}

	public ExternalID getOriginalId() {
		return originalId;
	}

	public void setOriginalId(ExternalID originalId) {
		this.originalId = originalId;
	}

	public EditType getEditType() {
		return editType;
	}

	public void setEditType(EditType editType) {
		this.editType = editType;
	}

	public Map<String, String> getMetadata() {
		return metadata;
	}

	public void setMetadata(Map<String, String> metadata) {
		this.metadata = metadata;
	}
}
