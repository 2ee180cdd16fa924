/*
 * Collapses the sources' clinical actors to one per original id and gives every target that list.
 * It then rewrites the actor references in the target's documents, procedures, problems and
 * encounters to point at the kept actors. lookup resolves a reference in two steps: from the actor
 * id in the internal map to its original-id key, then to the kept actor in the external map. Both
 * maps are fields and accumulate across calls.
 */
package com.ralvabex.loader.merge;

import com.ralvabex.loader.util.ParserUtils;
import com.ralvabex.model.patient.ClinicalActor;
import com.ralvabex.model.patient.CodedBaseObject;
import com.ralvabex.model.patient.Patient;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.collections.IteratorUtils;
import org.apache.log4j.Logger;

public class ProvidersMerger implements Merger
{
  static Logger log = Logger.getLogger(ProvidersMerger.class.getName());
  private Map<String, ClinicalActor> internalMap = new LinkedHashMap<String, ClinicalActor>();
  private Map<String, ClinicalActor> externalMap = new LinkedHashMap<String, ClinicalActor>();

  public void merge(List<Patient> sources, List<Patient> targets)
  {
    for (Patient p : sources)
    {
      for (ClinicalActor e : p.getClinicalActors())
      {
        String internalKey = e.getClinicalActorId().toString();
        internalMap.put(internalKey, e);

        if (e.getParsingDetailsId() != null)
        {
          String externalKey = ParserUtils.externalIdToKey(e.getOriginalId());
          // A repeated key is logged, and the later actor replaces the earlier one.
          if (externalMap.put(externalKey, e) != null)
          {
            log.warn("duplicate key found:" + externalKey);
          }
        }
      }
    }

    for (Patient target : targets)
    {
      target.setClinicalActors(new ArrayList<ClinicalActor>(externalMap.values()));
      // merge provider into core objects
      mergeProviderIntoBaseObject(IteratorUtils.toList(target.getDocuments().iterator()), target);
      mergeProviderIntoBaseObject(IteratorUtils.toList(target.getProcedures().iterator()), target);
      mergeProviderIntoBaseObject(IteratorUtils.toList(target.getProblems().iterator()), target);
      mergeProviderIntoBaseObject(IteratorUtils.toList(target.getEncounters().iterator()), target);
    }
  }

  private void mergeProviderIntoBaseObject(List<CodedBaseObject> baseObjects, Patient patient)
  {
    for (CodedBaseObject p : baseObjects)
    {
      UUID uid = p.getPrimaryClinicalActorId();
      if (uid != null)
      {
        ClinicalActor c = lookup(uid.toString());
        if (c != null)
        {
          p.setPrimaryClinicalActorId(c.getClinicalActorId());

        }
        else
        {
          // An unresolved primary id keeps its old value; only a warning is logged.
          log.warn(patient.getPrimaryExternalID().getId() + ": unable to merge provider into source procedure");
        }
      }

      // The supplementary list is rebuilt from resolved ids alone, so any id that cannot be
      // resolved is dropped from it.
      List<UUID> supplemental = new ArrayList<UUID>();
      for (UUID supplementaryId : p.getSupplementaryClinicalActorIds())
      {
        ClinicalActor c = lookup(supplementaryId.toString());
        if (c != null)
        {
          supplemental.add(c.getClinicalActorId());
        }
        else
        {
          log.warn(patient.getPrimaryExternalID().getId() + ": unable to merge provider into source procedure");
        }
      }
      p.setSupplementaryClinicalActors(supplemental);
    }
  }

  private ClinicalActor lookup(String internalKey)
  {
    ClinicalActor result = null;
    try
    {
      // If the id is unknown, the next line throws. If no kept actor exists, the result is null,
      // and setting a role on it throws. Either exception is caught, logged, and gives null.
      ClinicalActor e = internalMap.get(internalKey);
      String externalKey = ParserUtils.externalIdToKey(e.getOriginalId());
      result = externalMap.get(externalKey);
      // The role of the actor the reference named is copied onto the kept actor, so when several
      // resolved references carry roles, the last one sets it.
      if (e.getRole() != null) result.setRole(e.getRole());
    }
    catch (Exception e)
    {
      log.warn(e.getMessage());
    }
    return result;
  }
}
