/*
 * Gives each target patient the first parsed demographics from the sources as its primary record
 * and adds later distinct ones as alternates. Only demographics with a parsing details id take
 * part. Equality against the map field, which is kept across calls, filters out repeats, so
 * sources A, B and then a copy equal to A give A as primary and B as alternate.
 */
package com.ralvabex.loader.merge;

import com.ralvabex.model.patient.Demographics;
import com.ralvabex.model.patient.Patient;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class DemographicsMerger implements Merger
{
  static Logger log = Logger.getLogger(DemographicsMerger.class.getName());
  private Map<Demographics, Demographics> map = new LinkedHashMap<Demographics, Demographics>();

  public void merge(List<Patient> sources, List<Patient> targets)
  {
    for (Patient patient : sources)
    {
      Demographics demo = patient.getPrimaryDemographics();
      if (demo != null && demo.getParsingDetailsId() != null)
      {
        for (Patient p : targets)
        {
          if (p.getPrimaryDemographics() == null)
          {
            p.setPrimaryDemographics(demo);
          }
          else if (map.get(demo) == null)
          {
            p.addAlternateDemographics(demo);
          }
        }
        // Recorded only after all targets are handled, so every target treats this record alike.
        map.put(demo, demo);
      }
    }
  }
}
