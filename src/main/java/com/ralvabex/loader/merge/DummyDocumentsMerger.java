/*
 * Ignores the source patients and attaches one generated placeholder document, titled as imported
 * claims, to every target. The document and its single XML content record get fresh random ids and
 * a random hash. The document date is the current time, and neither record has text or a URI. Both
 * use a source id fixed once per class load.
 */
package com.ralvabex.loader.merge;

import com.ralvabex.model.patient.Document;
import com.ralvabex.model.patient.DocumentContent;
import com.ralvabex.model.patient.ExternalID;
import com.ralvabex.model.patient.Patient;

import java.util.List;
import java.util.UUID;

import org.joda.time.DateTime;

public class DummyDocumentsMerger implements Merger
{
  private static UUID sourceId = UUID.randomUUID();

  public void merge(List<Patient> sources, List<Patient> targets)
  {
    ExternalID extId = new ExternalID();
    extId.setId(UUID.randomUUID().toString());
    extId.setAssignAuthority("doc_id");

    Document document = new Document();
    document.setSourceId(sourceId);
    document.setOriginalId(extId);
    document.setStringContent(null);
    document.setDocumentTitle("imported claims");
    document.setParsingDetailsId(UUID.randomUUID());

    document.setDocumentDate(new DateTime());

    DocumentContent documentContent = new DocumentContent();
    documentContent.setSourceId(sourceId);
    documentContent.setMimeType("text/xml");
    documentContent.setUri(null);
    documentContent.setParsingDetailsId(UUID.randomUUID());
    documentContent.setHash(UUID.randomUUID().toString());
    document.getDocumentContents().add(documentContent);

    // The same document instance is added to each target, so a later change to it shows on all of
    // them.
    for (Patient patient : targets)
    {
      patient.addDocument(document);
    }
  }
}
