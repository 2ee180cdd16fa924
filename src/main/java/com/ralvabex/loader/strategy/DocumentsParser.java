/*
 * Turns an eleven-column row into a new Patient holding one Document, plus an Encounter and
 * clinical actors when those columns parse. Columns are patient id, document id, title, date,
 * encounter id, providers, binary URI, text, MIME type, clinical code and metadata; only the two
 * ids can abort parsing. The document's single DocumentContent is created up front, so the URI and
 * MIME type columns fill the same object even though they are read at different steps.
 */
package com.ralvabex.loader.strategy;

import com.ralvabex.loader.BaseObjectSource;
import com.ralvabex.loader.exception.ValidationException;
import com.ralvabex.loader.util.ParserUtils;
import com.ralvabex.model.patient.ClinicalActor;
import com.ralvabex.model.patient.Document;
import com.ralvabex.model.patient.DocumentContent;
import com.ralvabex.model.patient.Encounter;
import com.ralvabex.model.patient.Patient;

import java.net.URI;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.apache.log4j.Logger;

public class DocumentsParser extends PatientParser {
	
	static Logger log = Logger.getLogger(DocumentsParser.class.getName());
	public static final int REQUIRED_COLUMNS = 11;

	@Override
	public Patient parse(BaseObjectSource base, String[] parts) throws ValidationException {
		if (parts==null || parts.length < REQUIRED_COLUMNS) {
			throw new ValidationException("DocumentsParser input is null or less than " + REQUIRED_COLUMNS + " columns");
		}
		Patient patient = new Patient();
		Document document = new Document();
		patient.addDocument(document);
		document.setParsingDetailsId(UUID.randomUUID());
		document.setEditType(base.getEditType());
		DocumentContent content = new DocumentContent();
		// Arrays.asList gives a fixed-size list containing just this one content object.
		document.setDocumentContents(Arrays.asList(content));
		//patient external id
		patient.setPrimaryExternalID(ParserUtils.parseExternalID(parts[0], base.getDefaultAuthority()));
		//document external id
		document.setOriginalId(ParserUtils.parseExternalID(parts[1]));
		//title
		try {
			document.setDocumentTitle(ParserUtils.unescape(parts[2]));
		}
		catch (Exception e) {
			log.warn(e.getMessage());
		}
		//document date
		try {
			document.setDocumentDate(ParserUtils.parseDateTime(parts[3]));
		}
		catch (Exception e) {
			log.warn(e.getMessage());
		}
		//encounter
		try {
			// If the encounter id fails to parse, the exception comes before the link and the add.
			// The document then gets no source encounter, and the patient gets no encounter.
			Encounter encounter = new Encounter();
			encounter.setOriginalId(ParserUtils.parseExternalID(parts[4]));
			document.setSourceEncounter(encounter.getInternalUUID());
			patient.addEncounter(encounter);
		}
		catch (Exception e) {
			log.warn(e.getMessage());
		}
		//clinical actors
		try {
			// The providers are merged into the document, and the returned list replaces the
			// patient's clinical actors.
			List<ClinicalActor> providers = ParserUtils.mergeProvidersIntoBaseObject(parts[5], document);
			patient.setClinicalActors(providers);
		}
		catch (Exception e) {
			log.warn(e.getMessage());
		}
		//binary url
		try {
			URI uri = ParserUtils.parseURI(parts[6]);
			content.setUri(uri);
			// The hash is the URI's hashCode as a decimal string, so it follows the URI text, not
			// the bytes it points to.
			content.setHash(Integer.toString(uri.hashCode()));
		}
		catch (Exception e) {
			log.warn(e.getMessage());
		}
		//text content
		try {
			document.setStringContent(ParserUtils.unescape(parts[7]));
		}
		catch (Exception e) {
			log.warn(e.getMessage());
		}
		//mime type
		try {
			content.setMimeType(ParserUtils.unescape(parts[8]));
		}
		catch (Exception e) {
			log.warn(e.getMessage());
		}
		//clinical code
		try {
			document.setCode(ParserUtils.parseClinicalCode(parts[9]));
		}
		catch (Exception e) {
			log.warn(e.getMessage());
		}
		//meta data
		try {
			document.setMetadata(ParserUtils.parseMetadata(parts[10]));
		}
		catch (Exception e) {
			//no action here
		}
		addSourceToBaseObject(patient, document, base);
		return patient;
	}


}
