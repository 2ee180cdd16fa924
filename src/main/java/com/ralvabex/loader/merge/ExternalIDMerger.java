/*
 * Pools every source patient's primary and other external ids, keyed by their string form, and
 * sets the resulting set on every target. The same set instance is handed to each target.
 */
package com.ralvabex.loader.merge;

import com.ralvabex.loader.util.ParserUtils;
import com.ralvabex.model.patient.ExternalID;
import com.ralvabex.model.patient.Patient;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ExternalIDMerger implements Merger
{
  public void merge(List<Patient> sources, List<Patient> targets)
  {
    Map<String, ExternalID> map = new LinkedHashMap<String, ExternalID>();

    for (Patient p : sources)
    {
      map.put(ParserUtils.externalIdToKey(p.getPrimaryExternalID()), p.getPrimaryExternalID());
      for (ExternalID id : p.getExternalIDs())
      {
        // A later id with the same key replaces the stored one but keeps the key's first position,
        // so order follows first appearance.
        map.put(ParserUtils.externalIdToKey(id), id);
      }
    }

    Set<ExternalID> set = new LinkedHashSet<ExternalID>(map.values());
    for (Patient p : targets)
    {
      p.setExternalIDs(set);
    }
  }
}
