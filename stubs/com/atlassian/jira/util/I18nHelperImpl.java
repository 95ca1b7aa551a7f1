/* Part of the host stand-in (stubs/): I18nHelper reading the plug-in's message bundle i18n/tempo-accounts. Not the real host API. */
package com.atlassian.jira.util;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class I18nHelperImpl implements I18nHelper
{
    /** The bundle named by the i18n resource of atlassian-plugin.xml. */
    static final String BUNDLE = "i18n/tempo-accounts";

    /** The host's one locale; the plug-in ships an English bundle only. */
    private final Locale locale = Locale.ENGLISH;

    @Override
    public String getText(String key)
    {
        String text = lookUp(key);
        return text == null ? key : text;
    }

    @Override
    public String getText(String key, Object... args)
    {
        String text = lookUp(key);
        if (text == null)
        {
            return key;
        }
        return args == null || args.length == 0 ? text : new MessageFormat(text, locale).format(args);
    }

    @Override
    public Locale getLocale()
    {
        return locale;
    }

    private String lookUp(String key)
    {
        if (key == null)
        {
            return null;
        }
        try
        {
            // ResourceBundle caches the loaded bundle itself.
            ResourceBundle bundle = ResourceBundle.getBundle(BUNDLE, locale, I18nHelperImpl.class.getClassLoader());
            return bundle.containsKey(key) ? bundle.getString(key) : null;
        }
        catch (MissingResourceException e)
        {
            return null;
        }
    }
}
