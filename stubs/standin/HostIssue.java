/* Part of the host stand-in (stubs/): an issue of the host data seen as an Issue (reads the record live). Not the real host API. */
package standin;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.project.Project;

import java.util.Collection;
import java.util.stream.Collectors;

/**
 * Wraps a host-data issue record and answers each call from it live: the project and issue type
 * are looked up by id, sub-tasks are found by scanning all issues for this id as parent, and
 * equality goes by id.
 */
public class HostIssue implements MutableIssue
{
    private final HostData.IssueRec rec;

    public HostIssue(HostData.IssueRec rec)
    {
        this.rec = rec;
    }

    /** The issue of the record, or null for null. */
    public static HostIssue of(HostData.IssueRec rec)
    {
        return rec == null ? null : new HostIssue(rec);
    }

    @Override
    public Long getId()
    {
        return rec.id;
    }

    @Override
    public String getKey()
    {
        return rec.key;
    }

    @Override
    public Project getProjectObject()
    {
        return HostProject.of(rec.projectId);
    }

    @Override
    public IssueType getIssueType()
    {
        HostData.IssueTypeRec type = HostData.get().issueType(rec.type);
        return type == null ? null : new Type(type);
    }

    @Override
    public boolean isSubTask()
    {
        IssueType type = getIssueType();
        return type != null && type.isSubTask();
    }

    @Override
    public Collection<Issue> getSubTaskObjects()
    {
        return HostData.get().allIssues().stream()
                .filter(i -> i.parentId != null && i.parentId == rec.id)
                .map(HostIssue::new)
                .collect(Collectors.toList());
    }

    @Override
    public Object getCustomFieldValue(CustomField customField)
    {
        return customField.getValue(this);
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof HostIssue && ((HostIssue) o).rec.id == rec.id;
    }

    @Override
    public int hashCode()
    {
        return Long.hashCode(rec.id);
    }

    @Override
    public String toString()
    {
        return rec.key;
    }

    private static final class Type implements IssueType
    {
        private final HostData.IssueTypeRec rec;

        Type(HostData.IssueTypeRec rec)
        {
            this.rec = rec;
        }

        @Override
        public String getId()
        {
            return rec.id;
        }

        @Override
        public boolean isSubTask()
        {
            return rec.subTask;
        }
    }
}
