/*
 * Maps a source object key to a new PatientParser on every call; PROBLEMS and the four problem
 * variants all share ProblemsParser.
 */
package com.ralvabex.loader.factory;

import com.ralvabex.loader.constants.BaseObjectEnum;
import com.ralvabex.loader.strategy.CoverageParser;
import com.ralvabex.loader.strategy.CrosswalkParser;
import com.ralvabex.loader.strategy.DemographicsParser;
import com.ralvabex.loader.strategy.DocumentsParser;
import com.ralvabex.loader.strategy.EncountersParser;
import com.ralvabex.loader.strategy.EventsParser;
import com.ralvabex.loader.strategy.PatientParser;
import com.ralvabex.loader.strategy.ProblemsParser;
import com.ralvabex.loader.strategy.ProceduresParser;
import com.ralvabex.loader.strategy.ProvidersParser;

public class ParserFactory {
	
	public static PatientParser get(String key){
	  
		// Matches the trimmed, upper-cased constant name, not the display name: " ProblemsMORA "
		// becomes PROBLEMSMORA; an unknown key throws IllegalArgumentException and a null key
		// throws NullPointerException.
		BaseObjectEnum en = BaseObjectEnum.valueOf(key.trim().toUpperCase());
			
		switch(en){
		case COVERAGE:
			return new CoverageParser();
		case CROSSWALK:
			return new CrosswalkParser();
		case DEMOGRAPHICS:
			return new DemographicsParser();
		case DOCUMENTS:
			return new DocumentsParser();
		case ENCOUNTERS:
			return new EncountersParser();
		case EVENTS:
			return new EventsParser();
		case PROBLEMS:
		case PROBLEMSMORA:
		case PROBLEMSMORB:
		case PROBLEMSMORC:
		case PROBLEMSRAPS:
			return new ProblemsParser();
		case PROCEDURES:
			return new ProceduresParser();
		case PROVIDERS:
			return new ProvidersParser();
		// CLAIMS has no parser and ends up here, so callers receive null for it.
		default:
			return null;
		}
	}
}
