package com.ralvabex.model.patient;

/**
 * The kind of an encounter.
 */
public enum EncounterType {
	FACE_TO_FACE
}
