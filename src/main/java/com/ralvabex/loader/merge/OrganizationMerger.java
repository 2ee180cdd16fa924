/*
 * Leaves sources and targets unchanged; its merge method has an empty body.
 */
package com.ralvabex.loader.merge;

import com.ralvabex.model.patient.Patient;

import java.util.List;

public class OrganizationMerger implements Merger
{
  public void merge(List<Patient> sources, List<Patient> targets)
  {

  }
}
