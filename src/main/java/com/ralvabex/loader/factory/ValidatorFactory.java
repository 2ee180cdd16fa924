/*
 * Builds a new Validator per call for a source object key, covering the same constants as
 * ParserFactory; PROBLEMS and its four variants all map to ProblemsValidator.
 */
package com.ralvabex.loader.factory;

import com.ralvabex.loader.constants.BaseObjectEnum;
import com.ralvabex.loader.validation.CoverageValidator;
import com.ralvabex.loader.validation.CrosswalkValidator;
import com.ralvabex.loader.validation.DemographicsValidator;
import com.ralvabex.loader.validation.DocumentsValidator;
import com.ralvabex.loader.validation.EncountersValidator;
import com.ralvabex.loader.validation.EventsValidator;
import com.ralvabex.loader.validation.ProblemsValidator;
import com.ralvabex.loader.validation.ProceduresValidator;
import com.ralvabex.loader.validation.ProvidersValidator;
import com.ralvabex.loader.validation.Validator;

public class ValidatorFactory {
	
	public static Validator get(String key){
	  
		// The key is trimmed and upper-cased to the constant name, so "demographics" gives
		// DEMOGRAPHICS; names outside BaseObjectEnum throw IllegalArgumentException and null
		// throws NullPointerException.
		BaseObjectEnum en = BaseObjectEnum.valueOf(key.trim().toUpperCase());
			
		switch(en){
		case COVERAGE:
			return new CoverageValidator();
		case CROSSWALK:
			return new CrosswalkValidator();
		case DEMOGRAPHICS:
			return new DemographicsValidator();
		case DOCUMENTS:
			return new DocumentsValidator();
		case ENCOUNTERS:
			return new EncountersValidator();
		case EVENTS:
			return new EventsValidator();
		case PROBLEMS:
		case PROBLEMSMORA:
		case PROBLEMSMORB:
		case PROBLEMSMORC:
		case PROBLEMSRAPS:
			return new ProblemsValidator();
		case PROCEDURES:
			return new ProceduresValidator();
		case PROVIDERS:
			return new ProvidersValidator();
		// CLAIMS has no validator and falls through to here, so callers receive null for it.
		default:
			return null;
		}
	}
}
