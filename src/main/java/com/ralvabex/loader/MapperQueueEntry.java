/*
 * Holds a BaseObjectSource together with a string array, both stored by reference; toString prints
 * the source, a space, then the strings joined by commas.
 */
package com.ralvabex.loader;

import org.apache.commons.lang.StringUtils;

class MapperQueueEntry
{
    private BaseObjectSource entry;
    private String[]         content;

    MapperQueueEntry(BaseObjectSource entry, String[] content)
    {
        this.entry   = entry;
        this.content = content;
    }

    public BaseObjectSource getEntry()
    {
        return entry;
    }

    public String[] getContent()
    {
        return content;
    }

    @Override
    public String toString()
    {
        return entry.toString() + " " + StringUtils.join(content, ",");
    }
}
