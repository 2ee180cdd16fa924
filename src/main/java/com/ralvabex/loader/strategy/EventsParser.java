/*
 * Turns a six-column row into a new Patient whose clinical event list holds one Event with a fresh
 * parsing id, the source's edit type and a Source entry. Only the patient id in column 0 can abort
 * parsing. Unlike the other record parsers, the event's own id in column 1 is optional. The start
 * date, end date, clinical code and metadata in columns 2 to 5 are each logged and skipped on
 * failure.
 */
package com.ralvabex.loader.strategy;

import com.ralvabex.loader.BaseObjectSource;
import com.ralvabex.loader.exception.ValidationException;
import com.ralvabex.loader.util.ParserUtils;
import com.ralvabex.model.patient.Patient;
import com.ralvabex.model.patient.event.Event;

import java.util.Arrays;
import java.util.UUID;

import org.apache.log4j.Logger;

public class EventsParser extends PatientParser {
	
	static Logger log = Logger.getLogger(EventsParser.class.getName());
	public static final int REQUIRED_COLUMNS = 6;

	@Override
	public Patient parse(BaseObjectSource base, String[] parts) throws ValidationException {
		if (parts==null || parts.length < REQUIRED_COLUMNS) {
			throw new ValidationException("EventsParser input is null or less than " + REQUIRED_COLUMNS + " columns");
		}
		Patient patient = new Patient();
		Event event = new Event();
		// Arrays.asList yields a fixed-size one-element list, which becomes the patient's event
		// list.
		patient.setClinicalEvents(Arrays.asList(event));
		event.setParsingDetailsId(UUID.randomUUID());
		event.setEditType(base.getEditType());

		//patient external id
		patient.setPrimaryExternalID(ParserUtils.parseExternalID(parts[0], base.getDefaultAuthority()));
		//event external id
		try {
			// A failing id leaves the event without an original id, but the event is still
			// returned.
			event.setOriginalId(ParserUtils.parseExternalID(parts[1]));
		}
		catch (Exception e) { 
			log.warn("optional original id "+e.getMessage());
		}
		//start date
		try {
			event.setStartDate(ParserUtils.parseDateTime(parts[2]));
		}
		catch (Exception e) { 
			log.warn("optional start date "+e.getMessage());
		}
		//end date
		try {
			event.setEndDate(ParserUtils.parseDateTime(parts[3]));
		}
		catch (Exception e) { 
			log.warn("optional end date "+e.getMessage());
		}
		//clinical code
		try {
			event.setCode(ParserUtils.parseClinicalCode(parts[4]));
		}
		catch (Exception e) { 
			log.warn("optional code "+e.getMessage());
		}
		//meta data
		try {
			event.setMetadata(ParserUtils.parseMetadata(parts[5]));
		}
		catch (Exception e) { 
			log.warn("optional metadata "+e.getMessage());
		}
		//source
		addSourceToBaseObject(patient, event, base);
		return patient;
	}

}
