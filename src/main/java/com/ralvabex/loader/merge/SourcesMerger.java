/*
 * Groups all source records of the source patients by source system and creation date. Every
 * target gets the distinct groups as its sources and a new random patient id. The source ids on
 * the target's coverage, documents, events, demographics, procedures, problems, encounters and
 * clinical actors are then rewritten to the id of their group's representative. The multimap holds
 * each group together with its original source id strings, and the lookup map inverts it, from
 * each original id to its representative. Both are fields, so groups from earlier calls stay.
 */
package com.ralvabex.loader.merge;

import com.ralvabex.model.patient.BaseObject;
import com.ralvabex.model.patient.ClinicalActor;
import com.ralvabex.model.patient.Demographics;
import com.ralvabex.model.patient.Document;
import com.ralvabex.model.patient.DocumentContent;
import com.ralvabex.model.patient.Encounter;
import com.ralvabex.model.patient.Patient;
import com.ralvabex.model.patient.Source;
import com.ralvabex.model.patient.event.Event;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.collections.IteratorUtils;
import org.apache.log4j.Logger;

public class SourcesMerger implements Merger
{
  static Logger log = Logger.getLogger(SourcesMerger.class.getName());
  private ListMultimap<MappableSource, String> uniqueMap = ArrayListMultimap.create();
  private Map<String, Source> lookupMap = new LinkedHashMap<String, Source>();

  public void merge(List<Patient> sources, List<Patient> targets)
  {
    for (Patient p : sources)
    {
      for (Source source : p.getSources())
      {
        MappableSource simple = new MappableSource(source);
        // Keys that compare equal under MappableSource's hashCode and equals share one entry, so
        // each original id string lands in its group's list.
        uniqueMap.put(simple, source.getSourceId().toString());
      }
    }

    for (MappableSource source : uniqueMap.keySet())
    {
      for (String sourceId : uniqueMap.get(source))
      {
        // Example: sources S1 and S2 with the same system and creation date form one group. Both
        // S1 and S2 map to the same representative, and objects tagged with either one get that
        // representative's source id.
        lookupMap.put(sourceId, source);
      }
    }

    for (Patient target : targets)
    {
      target.setSources(new ArrayList<Source>(uniqueMap.keySet()));
      // The new patient id is set before the remapping below because events take it from the
      // target.
      target.setPatientId(UUID.randomUUID());
      // merge source into core objects
      mergeSourceIntoBaseObject(IteratorUtils.toList(target.getCoverage().iterator()), target);
      mergeSourceIntoBaseObject(IteratorUtils.toList(target.getDocuments().iterator()), target);
      mergeSourceIntoBaseObject(IteratorUtils.toList(target.getClinicalEvents().iterator()), target);
      // The primary demographics go in as a one-element list; if it is null, the null check below
      // skips it.
      mergeSourceIntoBaseObject(Arrays.asList(new BaseObject[]{target.getPrimaryDemographics()}), target);
      mergeSourceIntoBaseObject(IteratorUtils.toList(target.getAlternateDemographics().iterator()), target);
      mergeSourceIntoBaseObject(IteratorUtils.toList(target.getProcedures().iterator()), target);
      mergeSourceIntoBaseObject(IteratorUtils.toList(target.getProblems().iterator()), target);
      mergeSourceIntoBaseObject(IteratorUtils.toList(target.getEncounters().iterator()), target);
      mergeSourceIntoBaseObject(IteratorUtils.toList(target.getClinicalActors().iterator()), target);
    }
  }

  private void mergeSourceIntoBaseObject(List<BaseObject> list, Patient target)
  {
    for (BaseObject o : list)
    {
      // Objects with no source id are left alone. An id with no group is logged and left
      // unchanged.
      if (o != null && o.getSourceId() != null)
      {
        Source source = lookupMap.get(o.getSourceId().toString());
        if (source != null)
        {
          // update id
          o.setSourceId(source.getSourceId());

          // update site of service
          if (o.getClass() == Encounter.class)
          {
            // The class comparison is exact, so subclasses of these types get only the id update
            // above.
            Encounter e = (Encounter) o;
            if (e.getSiteOfService() != null)
            {
              e.getSiteOfService().setSourceId(source.getSourceId());
            }
          }

          if (o.getClass() == Document.class)
          {
            Document e = (Document) o;
            for (DocumentContent d : e.getDocumentContents())
            {
              d.setSourceId(source.getSourceId());
              d.setParsingDetailsId(UUID.randomUUID());
            }
          }

          if (o.getClass() == Demographics.class)
          {
            Demographics e = (Demographics) o;
            e.setSourceId(source.getSourceId());
            e.setParsingDetailsId(UUID.randomUUID());
            if(e.getName()!=null)
            {
              e.getName().setSourceId(source.getSourceId());
              e.getName().setParsingDetailsId(UUID.randomUUID());
            }

          }

          if (o.getClass() == ClinicalActor.class)
          {
            ClinicalActor e = (ClinicalActor) o;
            if (e.getContactDetails() != null)
            {
              e.getContactDetails().setSourceId(source.getSourceId());
              e.getContactDetails().setParsingDetailsId(UUID.randomUUID());
            }

            if (e.getActorGivenName() != null)
            {
              e.getActorGivenName().setSourceId(source.getSourceId());
              e.getActorGivenName().setParsingDetailsId(UUID.randomUUID());
            }
          }

          if (o.getClass() == Event.class)
          {
            Event e = (Event) o;
            e.setPatientUUID(target.getPatientId());
          }
        }
        else
        {
          log.warn("unable to map source for type " + o.getClass().getSimpleName());
        }
      }
    }
  }
}
