package com.torrivel.common;

import java.util.Map;
import java.util.TreeMap;

/**
 * <p>이름 : TorrivelVariable</p>
 * <p>설명 : the variable.NAME=VALUE entries of a context, sent to the client as V records</p>
 */
public class TorrivelVariable
{
    private TreeMap<String, String> values = new TreeMap<String, String>();

    public TorrivelVariable(Map<String, String> values)
    {
        this.values.putAll(values);
    }

    /**
     * The names in sorted order.
     */
    public String[] getNames()
    {
        return values.keySet().toArray(new String[values.size()]);
    }

    public String getValue(String name)
    {
        return values.get(name);
    }
}
