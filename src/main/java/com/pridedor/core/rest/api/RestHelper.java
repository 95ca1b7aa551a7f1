/*
 * Static helpers that trim REST parameter text before parsing it into an Integer or a Joda
 * LocalDate. They also print a LocalDate with the same ISO date formatter.
 */
package com.pridedor.core.rest.api;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

/**
 * Parsing and formatting of REST parameters; dates are ISO "yyyy-MM-dd". Blank or malformed input
 * parses to null.
 */
public final class RestHelper {

    private static final DateTimeFormatter DATE_FORMAT = ISODateTimeFormat.date();

    private RestHelper() {
    }

    public static Integer parseInteger(String s) {
        if (StringUtils.isBlank(s)) {
            return null;
        }
        try {
            // " 42 " gives 42, while "4.2" or "99999999999", which overflows int, throws
            // NumberFormatException and so gives null.
            return Integer.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static String formatDate(LocalDate date) {
        // A null date prints as null instead of failing inside the formatter.
        return date == null ? null : DATE_FORMAT.print(date);
    }

    public static LocalDate parseDate(String s) {
        if (StringUtils.isBlank(s)) {
            return null;
        }
        try {
            return DATE_FORMAT.parseLocalDate(s.trim());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
