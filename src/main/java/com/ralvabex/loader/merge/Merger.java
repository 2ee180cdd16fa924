/*
 * Folds one kind of data from source patients into target patients.
 */
package com.ralvabex.loader.merge;

import com.ralvabex.model.patient.Patient;

import java.util.List;

public interface Merger
{
  public void merge(List<Patient> sources, List<Patient> targets);
}
