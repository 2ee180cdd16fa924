/*
 * Collapses the sources' procedures to one per original id and gives each target its own list of
 * the kept ones, in order of first appearance. Only procedures with a parsing details id are kept.
 * Both maps are fields, so entries from earlier calls stay in the result.
 */
package com.ralvabex.loader.merge;

import com.ralvabex.loader.util.ParserUtils;
import com.ralvabex.model.patient.Patient;
import com.ralvabex.model.patient.Procedure;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class ProceduresMerger implements Merger
{
  static Logger log = Logger.getLogger(ProceduresMerger.class.getName());
  private Map<String, Procedure> internalMap = new LinkedHashMap<String, Procedure>();
  private Map<String, Procedure> externalMap = new LinkedHashMap<String, Procedure>();

  public void merge(List<Patient> sources, List<Patient> targets)
  {
    for (Patient p : sources)
    {
      for (Procedure o : p.getProcedures())
      {
        String internalKey = o.getInternalUUID().toString();
        internalMap.put(internalKey, o);

        if (o.getParsingDetailsId() != null)
        {
          String externalKey = ParserUtils.externalIdToKey(o.getOriginalId());
          // On a repeated key the later procedure wins and a warning is logged.
          if (externalMap.put(externalKey, o) != null)
          {
            log.warn("duplicate key found:" + externalKey);
          }
        }
      }
    }

    for (Patient target : targets)
    {
      target.setProcedures(new ArrayList<Procedure>(externalMap.values()));
    }
  }

}
