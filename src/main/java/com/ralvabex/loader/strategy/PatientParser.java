/*
 * Base for the row parsers: subclasses implement parse, and addSourceToBaseObject links a parsed
 * record to a new Source on its patient.
 */
package com.ralvabex.loader.strategy;

import com.ralvabex.loader.BaseObjectSource;
import com.ralvabex.loader.exception.ValidationException;
import com.ralvabex.loader.util.ParserUtils;
import com.ralvabex.model.patient.BaseObject;
import com.ralvabex.model.patient.Patient;
import com.ralvabex.model.patient.Source;

import org.apache.log4j.Logger;

public abstract class PatientParser {
	
	static Logger log = Logger.getLogger(PatientParser.class.getName());

	public abstract Patient parse(BaseObjectSource base, String[] parts) throws ValidationException;
	
	/**
	 * The Source's id is its own internal UUID. It is linked to the patient and the record before
	 * the date is parsed, so a bad source date leaves the link in place without a creation date.
	 */
	public void addSourceToBaseObject(Patient patient, BaseObject baseObject, BaseObjectSource base) {
		try {
			Source source = new Source();
			source.setSourceId(source.getInternalUUID());
			patient.addSource(source);
			baseObject.setSourceId(source.getInternalUUID());
			source.setSourceSystem(base.getSourceSystem());
			source.setSourceType(base.getSourceType());
			source.setCreationDate(ParserUtils.parseDateTime(base.getSourceDate()));
		}
		catch (Exception e) { 
			log.warn("optional source "+e.getMessage());
		}
	}

}
