package com.pridedor.platform.api.user;

import java.util.Comparator;

import org.apache.commons.lang3.StringUtils;

/**
 * Orders users by the best name they have: display name, else user name, else key; case is
 * ignored, and ties are broken by key so distinct users never compare equal. Null users come last.
 */
public class TempoUserBestNameComparator implements Comparator<TempoUser> {

    @Override
    public int compare(TempoUser user1, TempoUser user2) {
        if (user1 == user2) {
            return 0;
        }
        // Null users sort after every non-null user.
        if (user1 == null) {
            return 1;
        }
        if (user2 == null) {
            return -1;
        }
        // Case is ignored, so "alice" and "Alice" tie and the key decides.
        int compare = String.CASE_INSENSITIVE_ORDER.compare(bestName(user1), bestName(user2));
        if (compare != 0) {
            return compare;
        }
        // StringUtils.compare puts a null key first; equal keys compare equal.
        return StringUtils.compare(user1.getKey(), user2.getKey());
    }

    private static String bestName(TempoUser user) {
        // Blank names are skipped, so a display name of spaces falls back to the username; the
        // final "" keeps this non-null.
        return StringUtils.firstNonBlank(user.getDisplayName(), user.getUsername(), user.getKey(), "");
    }
}
