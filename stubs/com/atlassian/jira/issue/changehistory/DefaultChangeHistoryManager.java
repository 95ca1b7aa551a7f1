/* Part of the host stand-in (stubs/): ChangeHistoryManager over the host data's change records. Not the real host API. */
package com.atlassian.jira.issue.changehistory;

import java.util.ArrayList;
import java.util.List;

import com.atlassian.jira.issue.Issue;

import standin.HostData;

public class DefaultChangeHistoryManager implements ChangeHistoryManager
{
    @Override
    public List<ChangeHistoryItem> getAllChangeItems(Issue issue)
    {
        List<ChangeHistoryItem> items = new ArrayList<>();
        List<HostData.ChangeRec> changes = HostData.get().changes;
        synchronized (changes)
        {
            for (HostData.ChangeRec change : changes)
            {
                if (issue != null && issue.getId() != null && change.issueId == issue.getId())
                {
                    items.add(new ChangeHistoryItem(change.id, change.field, change.oldString, change.newString));
                }
            }
        }
        return items;
    }
}
