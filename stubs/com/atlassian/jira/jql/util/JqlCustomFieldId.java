/* Part of the host stand-in (stubs/): the query-language name cf[id] of a custom field. Not the real host API. */
package com.atlassian.jira.jql.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class JqlCustomFieldId
{
    private static final Pattern CF_ID = Pattern.compile("\\s*cf\\s*\\[\\s*(\\d{1,18})\\s*\\]\\s*", Pattern.CASE_INSENSITIVE);

    private JqlCustomFieldId()
    {
    }

    public static String toString(final Long id)
    {
        return "cf[" + id + "]";
    }

    /** The id named by a {@code cf[id]} clause name, or null when the name is not of that form. */
    public static Long parseId(final String clauseName)
    {
        final Matcher matcher = clauseName == null ? null : CF_ID.matcher(clauseName);
        return matcher != null && matcher.matches() ? Long.valueOf(matcher.group(1)) : null;
    }
}
