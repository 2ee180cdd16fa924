package com.ralvabex.loader.strategy;

import com.ralvabex.loader.BaseObjectSource;
import com.ralvabex.loader.exception.ValidationException;
import com.ralvabex.loader.util.ParserUtils;
import com.ralvabex.model.patient.ClinicalActor;
import com.ralvabex.model.patient.ClinicalCode;
import com.ralvabex.model.patient.Document;
import com.ralvabex.model.patient.DocumentContent;
import com.ralvabex.model.patient.Encounter;
import com.ralvabex.model.patient.ExternalID;
import com.ralvabex.model.patient.Patient;

import java.net.URI;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.apache.log4j.Logger;
import org.joda.time.DateTime;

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
		document.setDocumentContents(Arrays.asList(content));
		//patient external id
		ExternalID value = ParserUtils.parseExternalID(parts[0], base.getDefaultAuthority());
		patient.setPrimaryExternalID(value);
		//document external id
		ExternalID value1 = ParserUtils.parseExternalID(parts[1]);
		document.setOriginalId(value1);
		//title
		try {
			String value2 = ParserUtils.unescape(parts[2]);
			document.setDocumentTitle(value2);
		}
		catch (Exception e) {
			log.warn(e.getMessage());
		}
		//document date
		try {
			DateTime value2 = ParserUtils.parseDateTime(parts[3]);
			document.setDocumentDate(value2);
		}
		catch (Exception e) {
			log.warn(e.getMessage());
		}
		//encounter
		try {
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
			List<ClinicalActor> providers = ParserUtils.mergeProvidersIntoBaseObject(parts[5], document);
			patient.setClinicalActors(providers);
		}
		catch (Exception e) {
			log.warn(e.getMessage());
		}
		//binary url
		try {
			URI value2 = ParserUtils.parseURI(parts[6]);
			content.setUri(value2);
			content.setHash(Integer.toString(value2.hashCode()));
		}
		catch (Exception e) {
			log.warn(e.getMessage());
		}
		//text content
		try {
			String cnt = ParserUtils.unescape(parts[7]);
			document.setStringContent(cnt);
		}
		catch (Exception e) {
			log.warn(e.getMessage());
		}
		//mime type
		try {
			String value2 = ParserUtils.unescape(parts[8]);
			content.setMimeType(value2);
		}
		catch (Exception e) {
			log.warn(e.getMessage());
		}
		//clinical code
		try {
			ClinicalCode value2 = ParserUtils.parseClinicalCode(parts[9]);
			document.setCode(value2);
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
