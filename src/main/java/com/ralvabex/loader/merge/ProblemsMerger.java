/*
 * Collapses the sources' problems to one per original id, drops every problem that matches a
 * deleted one, and gives each target the remaining list. Deletions match by a key built from start
 * date, end date and code rather than by id, so one delete edit removes all problems that share
 * those dates and that code. The maps and the delete list are fields and accumulate across calls.
 */
package com.ralvabex.loader.merge;

import com.ralvabex.loader.util.ParserUtils;
import com.ralvabex.model.patient.EditType;
import com.ralvabex.model.patient.Patient;
import com.ralvabex.model.patient.Problem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.joda.time.format.DateTimeFormat;

public class ProblemsMerger implements Merger
{
  static Logger log = Logger.getLogger(ProblemsMerger.class.getName());
  private Map<String, Problem> internalMap = new LinkedHashMap<String, Problem>();
  private Map<String, Problem> externalMap = new LinkedHashMap<String, Problem>();
  private List<String> deleteList = new LinkedList<String>();

  public void merge(List<Patient> sources, List<Patient> targets)
  {
    for (Patient p : sources)
    {
      for (Problem o : p.getProblems())
      {
        String internalKey = o.getInternalUUID().toString();
        internalMap.put(internalKey, o);

        if (o.getParsingDetailsId() != null)
        {
          String externalKey = ParserUtils.externalIdToKey(o.getOriginalId());
          // A repeated original id is logged, and the later problem replaces the earlier one in
          // the key's first position.
          if (externalMap.put(externalKey, o) != null)
          {
            log.warn("duplicate key found:" + externalKey);
          }

          if (o.getEditType() == EditType.DELETE)
          {
            deleteList.add(deleteKey(o));
          }
        }
      }
    }

    // cascade deletion
    for (String key : deleteList)
    {
      Iterator<Map.Entry<String, Problem>> iter = externalMap.entrySet().iterator();
      while (iter.hasNext())
      {
        Map.Entry<String, Problem> entry = iter.next();
        String matchKey = deleteKey(entry.getValue());
        // The delete-marked problem, if it is still in the map, matches its own key and is removed
        // as well. Case is ignored, so code A1 matches a1.
        if (matchKey.equalsIgnoreCase(key))
        {
          iter.remove();
        }
      }
    }

    for (Patient target : targets)
    {
      target.setProblems(new ArrayList<Problem>(externalMap.values()));
    }
  }

  /**
   * Joins the start and end dates as yyyyMMdd and the code's value, skipping any part that is
   * absent. With only a start date and code X set, the key is eight digits followed by X.
   */
  private String deleteKey(Problem problem)
  {
    StringBuilder builder = new StringBuilder();
    if (problem.getStartDate() != null)
    {
      builder.append(DateTimeFormat.forPattern("yyyyMMdd").print(problem.getStartDate()));
    }
    if (problem.getEndDate() != null)
    {
      builder.append(DateTimeFormat.forPattern("yyyyMMdd").print(problem.getEndDate()));
    }
    if (problem.getCode() != null)
    {
      builder.append(problem.getCode().getCode());
    }

    return builder.toString();
  }
}
