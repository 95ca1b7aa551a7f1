/* Part of the host stand-in (stubs/): the issue manager over the host data. Not the real host API. */
package standin;

import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.MutableIssue;

public class HostIssueManager implements IssueManager
{
    @Override
    public MutableIssue getIssueObject(Long id)
    {
        return id == null ? null : HostIssue.of(HostData.get().issue(id));
    }

    @Override
    public MutableIssue getIssueObject(String key)
    {
        return HostIssue.of(HostData.get().issue(key));
    }
}
