/*
 * Serves fixed build facts through static getters: name, URL, version, build date and the
 * documentation location. The build date is parsed once from a constant string and then cached,
 * and the help prefix is assembled from the wiki base and document space.
 */
package com.pridedor.accounts.buildinfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/** Holds build information */
public class BuildInfo {
    private static final Log log = LogFactory.getLog(BuildInfo.class);

    private static final String PLUGIN_NAME = "System Plugin: Tempo Accounts";
    private static final String PLUGIN_URL = "http://www.plugin-vendor.example";
    private static final String PLUGIN_VERSION = "4.5.2";
    private static final String BUILD_DATE_STRING = "2020-02-03 09:43:13";

    /**
     * Stays null until the first getBuildDate call fills it.
     */
    private static Date buildDate = null;
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private static final String DOCUMENT_SPACE = "ACCOUNTS";
    private static final String WIKI_BASE_URL = "https://docs.plugin-vendor.example/wiki/display/";

    public static String getPluginName() {
        return PLUGIN_NAME;
    }

    public static String getPluginUrl() {
        return PLUGIN_URL;
    }

    public static String getPluginVersion() {
        return PLUGIN_VERSION;
    }

    public static Date getBuildDate() {
        if (buildDate == null) {
            final SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
            try {
                buildDate = sdf.parse(BUILD_DATE_STRING);
            } catch (ParseException e) {
                log.error("Could not parse date: " + BUILD_DATE_STRING, e);
                // A parse failure caches the epoch instead, so later calls neither retry nor
                // return null.
                buildDate = new Date(0l);
            }
        }
        // A copy is returned so a caller changing its Date cannot alter the cached value.
        return new Date(buildDate.getTime());
    }

    public static String getDocumentSpace() {
        return DOCUMENT_SPACE;
    }
    
    public static String getWikiBaseUrl() {
        return WIKI_BASE_URL;
    }

    public static String getHelpTextPrefix() {
        // The prefix is the wiki base followed by the document space and a trailing slash.
        return getWikiBaseUrl() + getDocumentSpace() + "/";
    }
}
