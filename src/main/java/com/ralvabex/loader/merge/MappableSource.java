/*
 * Copies a source's fields into a subclass that treats two sources as equal when their source
 * system and creation date match, so sources can be grouped as map keys. Each copy gets a new
 * random parsing details id.
 */
package com.ralvabex.loader.merge;

import com.ralvabex.model.patient.Source;

import java.util.UUID;

class MappableSource extends Source
{
  public MappableSource(Source source)
  {
    setInternalUUID(source.getInternalUUID());
    setSourceId(source.getSourceId());
    setSourceSystem(source.getSourceSystem());
    setSourceType(source.getSourceType());
    setCreationDate(source.getCreationDate());
    setParsingDetailsId(UUID.randomUUID());
  }

  @Override
  public int hashCode()
  {
    final int prime = 31;
    int result = 1;
    result = prime * result
        + ((getCreationDate() == null) ? 0 : getCreationDate().hashCode());
    result = prime * result
        + ((getSourceSystem() == null) ? 0 : getSourceSystem().hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj)
  {
    // An argument that is not a MappableSource, or a null field on either side, throws; the
    // exception is caught, giving false instead.
    try
    {
      MappableSource other = (MappableSource) obj;
      return (getSourceSystem().equals(other.getSourceSystem()) &&
          getCreationDate().toString().equals(other.getCreationDate().toString()));
    }
    catch (Exception e)
    {
      return false;
    }
  }
}
