/*
 * Gathers the distinct parsed clinical events from all sources and sets that collection on every
 * target. Null events and events without a parsing details id are skipped. Event equality removes
 * repeats, keeping the first one seen. The map field keeps its entries across calls.
 */
package com.ralvabex.loader.merge;

import com.ralvabex.model.patient.Patient;
import com.ralvabex.model.patient.event.Event;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class EventsMerger implements Merger
{
  static Logger log = Logger.getLogger(EventsMerger.class.getName());
  private Map<Event, Event> map = new LinkedHashMap<Event, Event>();

  public void merge(List<Patient> sources, List<Patient> targets)
  {
    for (Patient patient : sources)
    {
      for (Event e : patient.getClinicalEvents())
      {
        if (e != null && e.getParsingDetailsId() != null)
        {
          if (map.get(e) == null)
          {
            map.put(e, e);
          }
        }
      }
    }

    for (Patient patient : targets)
    {
      patient.setClinicalEvents(map.values());
    }
  }
}
