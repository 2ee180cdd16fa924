/*
 * Collapses the sources' encounters to one per original id, gives every target that list, then
 * repoints each target document's source encounter at the kept encounter. merge builds two maps,
 * one keyed by internal UUID and one keyed by original id, and lookup uses them to go from any
 * source encounter's internal id to the kept one. Both maps are fields, so entries accumulate
 * across calls.
 */
package com.ralvabex.loader.merge;

import com.ralvabex.loader.util.ParserUtils;
import com.ralvabex.model.patient.Document;
import com.ralvabex.model.patient.Encounter;
import com.ralvabex.model.patient.Patient;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.log4j.Logger;

public class EncountersMerger implements Merger
{
  static Logger log = Logger.getLogger(EncountersMerger.class.getName());
  private Map<String, Encounter> internalMap = new LinkedHashMap<String, Encounter>();
  private Map<String, Encounter> externalMap = new LinkedHashMap<String, Encounter>();

  public void merge(List<Patient> sources, List<Patient> targets)
  {
    for (Patient p : sources)
    {
      for (Encounter e : p.getEncounters())
      {
        String internalKey = e.getInternalUUID().toString();
        internalMap.put(internalKey, e);

        if (e.getParsingDetailsId() != null)
        {
          String externalKey = ParserUtils.externalIdToKey(e.getOriginalId());
          // put returns the displaced value, so a repeated key is logged, and the later encounter
          // replaces the earlier one while keeping the key's first position.
          if (externalMap.put(externalKey, e) != null)
          {
            log.warn("duplicate key found:" + externalKey);
          }
        }
      }
    }

    for (Patient target : targets)
    {
      target.setEncounters(new ArrayList<Encounter>(externalMap.values()));
      mergeIntoDocuments(target);
    }
  }

  private void mergeIntoDocuments(Patient target)
  {
    for (Document d : target.getDocuments())
    {
      UUID uid = d.getSourceEncounter();
      if (uid != null)
      {
        // Example: two sources hold encounters U1 and U2 with the same original id. U2 is kept, so
        // a document pointing to U1 is set to U2.
        Encounter e = lookup(uid.toString());
        if (e != null)
        {
          d.setSourceEncounter(e.getInternalUUID());
        }
        else
        {
          log.warn("unable to link encounter to source document");
        }
      }
    }
  }

  private Encounter lookup(String internalKey)
  {
    Encounter result = null;
    try
    {
      // An unknown key gives null here, so the next line throws; the catch turns that into a
      // logged warning and a null result.
      Encounter e = internalMap.get(internalKey);
      String externalKey = ParserUtils.externalIdToKey(e.getOriginalId());
      result = externalMap.get(externalKey);
    }
    catch (Exception e)
    {
      log.warn(e.getMessage());
    }
    return result;
  }
}
