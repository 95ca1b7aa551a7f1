/* Part of the host stand-in (stubs/): the ORDER BY part of a query. Not the real host API. */
package com.atlassian.query.order;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public class OrderBy
{
    private final List<SearchSort> searchSorts;

    public OrderBy(final List<SearchSort> searchSorts)
    {
        this.searchSorts = Collections.unmodifiableList(new ArrayList<>(searchSorts));
    }

    public List<SearchSort> getSearchSorts()
    {
        return searchSorts;
    }

    /** {@code ORDER BY a ASC, b}, or empty text when there is no sort. */
    @Override
    public String toString()
    {
        return searchSorts.isEmpty() ? "" : searchSorts.stream().map(SearchSort::toString).collect(Collectors.joining(", ", "ORDER BY ", ""));
    }
}
