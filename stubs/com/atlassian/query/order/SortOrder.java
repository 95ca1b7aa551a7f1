/* Part of the host stand-in (stubs/): the direction of one ORDER BY entry. Not the real host API. */
package com.atlassian.query.order;

public enum SortOrder
{
    ASC,
    DESC
}
