/* Part of the host stand-in (stubs/): builds a map in one call. Not the real host API. */
package com.atlassian.core.util.map;

import java.util.HashMap;
import java.util.Map;

public final class EasyMap
{
    private EasyMap()
    {
    }

    /** A new mutable map of the pairs key1, value1, key2, value2 ... */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static Map build(Object... keysAndValues)
    {
        if (keysAndValues.length % 2 != 0)
        {
            throw new IllegalArgumentException("keys and values must come in pairs");
        }
        Map map = new HashMap();
        for (int i = 0; i < keysAndValues.length; i += 2)
        {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }
}
