/*
 * Renders a patient into catalog markup by filling a FreeMarker template with a flat map of
 * patient, document, provider and content values. The template is parsed once in the static
 * initializer and shared by every call, so a failure there makes the class unusable. toAPX copies
 * the primary external ID, walks the documents, adds demographics, and then processes the template
 * into a string, turning template errors into IOException.
 */
package com.ralvabex.loader;

import com.ralvabex.model.patient.ClinicalActor;
import com.ralvabex.model.patient.Demographics;
import com.ralvabex.model.patient.Document;
import com.ralvabex.model.patient.DocumentContent;
import com.ralvabex.model.patient.Patient;

import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class APXTemplate {

	static Logger log = Logger.getLogger(APXTemplate.class.getName());

	private static final String TEMPLATE = "/src/main/resources/catalogFile.ftl";

	private static Template template;

	static {
		try {
			Configuration cfg = new Configuration();

			// The path is resolved by a default Configuration; an IOException here surfaces as
			// ExceptionInInitializerError on first use of the class.
			template = cfg
					.getTemplate(TEMPLATE);

		} catch (IOException e) {
			log.error(e.getMessage());
			throw new ExceptionInInitializerError(e);
		}
	}

	// Patient, Document, Content
	public static String toAPX(Patient patient) throws IOException {

		String result = "";
		
		// Dates print as a four-digit year, month and day, separated by hyphens.
		DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd");

		try {
			Writer out = new StringWriter();

			Map<String, Object> data = new HashMap<String, Object>();

			data.put("patientId", patient.getPrimaryExternalID().getId());
			data.put("patientAA", patient.getPrimaryExternalID()
					.getAssignAuthority());

			// The keys are fixed, so each document overwrites the previous one's values. With
			// several documents the map holds the last document's IDs and title, while keys a
			// later document skips (date, provider, content) keep an earlier document's values.
			for (Document doc : patient.getDocuments()) {

				data.put("documentId", doc.getOriginalId().getId());
				data.put("encounterId", 
						  doc.getSourceEncounter().toString());
				data.put("documentTitle", doc.getDocumentTitle());

				if (doc.getDocumentDate() != null)
					data.put("documentDate", 
							 formatter.print(doc.getDocumentDate()));

				// The provider is matched by comparing the string forms of the document's primary
				// clinical actor ID and each actor's ID. The first match ends the search, and a
				// match without an original ID adds no provider keys.
				for (ClinicalActor actor : patient.getClinicalActors()) {
					if (doc.getPrimaryClinicalActorId().toString()
							.equals(actor.getClinicalActorId().toString())) {

						if (actor.getOriginalId() != null) {
							data.put("providerId", actor.getOriginalId()
									.getId());
							data.put("providerAA", actor.getOriginalId()
									.getAssignAuthority());
						}
						break;
					}
				}
				// Only the first content is used, and the break stops after it. A document with no
				// contents leaves these keys unset or holding an earlier document's values.
				for (DocumentContent content : doc.getDocumentContents()) {

					data.put("documentName", content.getUri().toString());
					data.put("documentMime", content.getMimeType());
					break;
				}
			}
			// Any exception while reading demographics is swallowed, so a missing name or gender
			// leaves the later keys absent rather than failing the render.
			try {
				Demographics demo = patient.getPrimaryDemographics();
				data.put("patientFirstName",
						StringUtils.join(demo.getName().getGivenNames(), " "));
				// Middle name is always sent empty. Given names are joined with spaces into the
				// first name, e.g. ["Ann", "Marie"] becomes "Ann Marie".
				data.put("patientMiddleName", "");
				data.put("patientLastName",
						StringUtils.join(demo.getName().getFamilyNames(), " "));
				data.put("patientGender", demo.getGender().toString());
				if (demo.getDateOfBirth() != null)
					data.put("patientDOB", 
							 formatter.print(demo.getDateOfBirth()));
			} catch (Exception e) {
			}

			try {
				// Template errors are rewrapped as IOException so callers handle one exception
				// type; the outer catch logs and rethrows it.
				template.process(data, out);
			} catch (TemplateException e) {
				log.error(e.getMessage());
				throw new IOException(e);
			}

			out.flush();

			result = out.toString();

		} catch (IOException e) {
			log.error(e.getMessage());
			throw e;
		}

		return result;
	}
}
