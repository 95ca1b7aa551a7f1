/* Part of the host stand-in (stubs/): message texts of the host's locale. Not the real host API. */
package com.atlassian.jira.util;

import java.util.Locale;

public interface I18nHelper
{
    /** The text of the key, or the key itself when there is none. */
    String getText(String key);

    /** The text of the key with {0}, {1} ... filled from the arguments, or the key itself when there is none. */
    String getText(String key, Object... args);

    Locale getLocale();
}
