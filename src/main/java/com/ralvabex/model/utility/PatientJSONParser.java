/*
 * Converts a Patient to a JSON string and back through one shared Jackson ObjectMapper. Both
 * methods pass on Jackson's IOException when writing or reading fails.
 */
package com.ralvabex.model.utility;

import com.ralvabex.model.patient.Patient;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.datatype.joda.JodaModule;

import java.io.IOException;

/**
 * Writes a patient as JSON and reads it back.
 */
public class PatientJSONParser {

	/**
	 * JodaModule lets DateTime fields be mapped, and disabling timestamps writes them as ISO-8601
	 * text. NON_NULL leaves null fields out of the JSON.
	 */
	private static final ObjectMapper MAPPER = new ObjectMapper()
			.registerModule(new JodaModule())
			.setDefaultPropertyInclusion(JsonInclude.Include.NON_NULL)
			.disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS);

	public String toJSON(Patient patient) throws IOException {
		return MAPPER.writeValueAsString(patient);
	}

	public Patient parsePatientData(String json) throws IOException {
		return MAPPER.readValue(json, Patient.class);
	}
}
