/* Part of the host stand-in (stubs/): which screen scheme serves which issue type of a project. Not the real host API. */
package com.atlassian.jira.issue.fields.screen.issuetype;

import java.util.Collection;

public interface IssueTypeScreenScheme
{
    Collection<IssueTypeScreenSchemeEntity> getEntities();
}
