/*
 * Web condition that parses a minimum version once in init and compares it with the host's version
 * numbers on each check.
 */
package com.pridedor.core.conditions;

import com.atlassian.jira.plugin.webfragment.conditions.AbstractWebCondition;
import com.atlassian.jira.plugin.webfragment.model.JiraHelper;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.BuildUtilsInfo;
import com.atlassian.plugin.PluginParseException;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

/**
 * Displays when the host version is at least the "version" param (e.g. "7.2"), compared number by
 * number; without the param it always displays.
 */
public class IsJiraVersionGTEUrlReadingCondition extends AbstractWebCondition {

    private final BuildUtilsInfo buildUtilsInfo;
    private int[] minimumVersion = new int[0];

    public IsJiraVersionGTEUrlReadingCondition(BuildUtilsInfo buildUtilsInfo) {
        this.buildUtilsInfo = buildUtilsInfo;
    }

    @Override
    public void init(Map<String, String> params) throws PluginParseException {
        // The split drops empty pieces and any non-numeric piece becomes 0, so "7..2" gives {7, 2}
        // and "7.x" gives {7, 0}.
        String[] parts = StringUtils.split(StringUtils.defaultString(params.get("version")), '.');
        minimumVersion = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            minimumVersion[i] = NumberUtils.toInt(parts[i]);
        }
    }

    @Override
    public boolean shouldDisplay(ApplicationUser user, JiraHelper jiraHelper) {
        int[] version = buildUtilsInfo.getVersionNumbers();
        // Walks the minimum's numbers in order, counting host numbers past the end of the host
        // version as 0; the first difference decides. E.g. host 7.13.0 against 7.2 displays, while
        // host 7.1 against 7.1.1 does not.
        for (int i = 0; i < minimumVersion.length; i++) {
            int number = i < version.length ? version[i] : 0;
            if (number != minimumVersion[i]) {
                return number > minimumVersion[i];
            }
        }
        // All numbers equal means the version is exactly the minimum, which still displays.
        return true;
    }
}
