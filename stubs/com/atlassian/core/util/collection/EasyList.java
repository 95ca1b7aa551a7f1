/* Part of the host stand-in (stubs/): builds a list in one call. Not the real host API. */
package com.atlassian.core.util.collection;

import java.util.ArrayList;
import java.util.List;

public final class EasyList
{
    private EasyList()
    {
    }

    /** A new mutable list holding the element. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static List build(Object element)
    {
        List list = new ArrayList();
        list.add(element);
        return list;
    }
}
