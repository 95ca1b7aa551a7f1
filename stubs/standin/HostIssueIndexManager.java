/*
 * Part of the host stand-in (stubs/): the host's index manager. The host's issue search (IssueSearch) reads the
 * issues' current values, so re-indexing only has to find the issue. Not the real host API.
 */
package standin;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.index.IndexException;
import com.atlassian.jira.issue.index.IssueIndexManager;

public class HostIssueIndexManager implements IssueIndexManager
{
    @Override
    public void reIndex(Issue issue) throws IndexException
    {
        // This only checks that the issue exists, while Jira also rewrites the issue's entry in
        // its search index.
        if (issue == null || issue.getId() == null || HostData.get().issue(issue.getId()) == null)
        {
            throw new IndexException("Cannot index an issue that does not exist: " + issue);
        }
    }
}
