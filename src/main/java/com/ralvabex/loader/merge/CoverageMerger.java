/*
 * Copies each distinct coverage from the source patients onto every target patient, in source
 * order. Coverage equality decides what counts as a repeat, and the map field remembers what was
 * already added, even across calls.
 */
package com.ralvabex.loader.merge;

import com.ralvabex.model.patient.Coverage;
import com.ralvabex.model.patient.Patient;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class CoverageMerger implements Merger
{
  static Logger log = Logger.getLogger(CoverageMerger.class.getName());
  private Map<Coverage, Coverage> map = new LinkedHashMap<Coverage, Coverage>();

  public void merge(List<Patient> sources, List<Patient> targets)
  {
    for (Patient patient : sources)
    {
      for (Coverage c : patient.getCoverage())
      {
        if (map.get(c) == null)
        {
          for (Patient p : targets)
          {
            p.addCoverage(c);
          }
          map.put(c, c);
        }
      }
    }
  }
}
