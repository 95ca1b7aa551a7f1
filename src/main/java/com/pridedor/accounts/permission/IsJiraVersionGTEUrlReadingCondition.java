/*
 * Exposes the core Jira-version URL condition in this package unchanged, passing BuildUtilsInfo to
 * its superclass.
 */
package com.pridedor.accounts.permission;

import com.atlassian.jira.util.BuildUtilsInfo;

public class IsJiraVersionGTEUrlReadingCondition extends com.pridedor.core.conditions.IsJiraVersionGTEUrlReadingCondition {

    public IsJiraVersionGTEUrlReadingCondition(BuildUtilsInfo buildUtilsInfo) {
        super(buildUtilsInfo);
    }
}
