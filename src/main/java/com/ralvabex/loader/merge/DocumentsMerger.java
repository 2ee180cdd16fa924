/*
 * Leaves sources and targets unchanged; its merge method has an empty body.
 */
package com.ralvabex.loader.merge;

import com.ralvabex.model.patient.Patient;

import java.util.List;
import java.util.UUID;

public class DocumentsMerger implements Merger
{
  private static UUID sourceId = UUID.randomUUID();

  public void merge(List<Patient> sources, List<Patient> targets)
  {

  }
}
