/* Part of the host stand-in (stubs/): collects the history entries of one issue change. Not the real host API. */
package com.atlassian.jira.issue.util;

import java.util.List;

import standin.HostData;

public interface IssueChangeHolder
{
    List<HostData.ChangeRec> getChangeItems();

    void addChangeItem(HostData.ChangeRec changeItem);
}
