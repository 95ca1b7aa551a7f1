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

    public String getField()
    {
        return field;
    }

    /** The direction as written, or null when none was given. */
    public SortOrder getSortOrder()
    {
        return order;
    }

    @Override
    public boolean equals(final Object o)
    {
        return o instanceof SearchSort && field.equals(((SearchSort) o).field) && order == ((SearchSort) o).order;
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(field, order);
    }

    /** As written in a query, e.g. {@code name ASC}. */
    @Override
    public String toString()
    {
        return order != null ? field + " " + order : field;
    }
}
