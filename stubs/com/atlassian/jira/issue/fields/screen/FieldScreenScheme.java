/* Part of the host stand-in (stubs/): which screen serves which issue operation. Not the real host API. */
package com.atlassian.jira.issue.fields.screen;

import com.atlassian.jira.issue.operation.IssueOperation;

import java.util.Collection;

public interface FieldScreenScheme
{
    Collection<FieldScreenSchemeItem> getFieldScreenSchemeItems();

    /** The item for the operation, or null; the null operation gives the default item. */
    FieldScreenSchemeItem getFieldScreenSchemeItem(IssueOperation issueOperation);
}
