/* Part of the host stand-in (stubs/): collects the history entries of one issue change. Not the real host API. */
package com.atlassian.jira.issue.util;

import java.util.ArrayList;
import java.util.List;

import standin.HostData;

public class DefaultIssueChangeHolder implements IssueChangeHolder
{
    private final List<HostData.ChangeRec> changeItems = new ArrayList<>();

    @Override
    public List<HostData.ChangeRec> getChangeItems()
    {
        return changeItems;
    }

    @Override
    public void addChangeItem(final HostData.ChangeRec changeItem)
    {
        changeItems.add(changeItem);
    }
}
