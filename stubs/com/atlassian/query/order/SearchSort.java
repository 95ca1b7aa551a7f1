/* Part of the host stand-in (stubs/): one ORDER BY entry, a field and an optional direction. Not the real host API. */
package com.atlassian.query.order;

import java.util.Objects;

public class SearchSort
{
    private final String field;
    private final SortOrder order;

    public SearchSort(final String field, final SortOrder order)
    {
        this.field = Objects.requireNonNull(field);
        this.order = order;
    }

    /** As written in a query, e.g. {@code name ASC}. */
    @Override
    public String toString()
    {
        return order != null ? field + " " + order : field;
    }
}
