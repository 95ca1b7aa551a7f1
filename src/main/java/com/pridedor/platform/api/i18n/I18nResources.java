package com.pridedor.platform.api.i18n;

import java.util.Locale;

/**
 * The plug-in's messages in the current user's locale.
 */
public interface I18nResources {

    String getText(String key);

    String getText(String key, Object... args);

    /**
     * The locale the texts above are returned in.
     */
    Locale getLocale();
}
