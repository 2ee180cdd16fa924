/*
 * Holds a coded clinical document: its title and date, the id of the encounter it came from,
 * optional inline text, and a list of content locations.
 */
package com.ralvabex.model.patient;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.joda.time.DateTime;

/**
 * A clinical document and its contents.
 */
public class Document extends CodedBaseObject {

	private String documentTitle;
	private DateTime documentDate;
	/**
	 * Holds an id rather than an Encounter. Nothing here checks that it matches one of the
	 * patient's encounters.
	 */
	private UUID sourceEncounter;
	private String stringContent;
	/**
	 * Starts empty; the getter returns the live list, so contents are added through it.
	 */
	private List<DocumentContent> documentContents = new ArrayList<DocumentContent>();

	public String getDocumentTitle() {
		return documentTitle;
	}

	public void setDocumentTitle(String documentTitle) {
		this.documentTitle = documentTitle;
	}

	public DateTime getDocumentDate() {
		return documentDate;
	}

	public void setDocumentDate(DateTime documentDate) {
		this.documentDate = documentDate;
	}

	public UUID getSourceEncounter() {
		return sourceEncounter;
	}

	public void setSourceEncounter(UUID sourceEncounter) {
		this.sourceEncounter = sourceEncounter;
	}

	public String getStringContent() {
		return stringContent;
	}

	public void setStringContent(String stringContent) {
		this.stringContent = stringContent;
	}

	public List<DocumentContent> getDocumentContents() {
		return documentContents;
	}

	public void setDocumentContents(List<DocumentContent> documentContents) {
		this.documentContents = documentContents;
	}
}
