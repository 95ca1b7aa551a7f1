/* Part of the host stand-in (stubs/): a project of the host data seen as a Project. Not the real host API. */
package standin;

import com.atlassian.jira.project.Project;

public class HostProject implements Project
{
    private final HostData.ProjectRec rec;

    public HostProject(HostData.ProjectRec rec)
    {
        this.rec = rec;
    }

    /** The project of that id, or null for an unknown id. */
    public static HostProject of(long id)
    {
        HostData.ProjectRec rec = HostData.get().project(id);
        return rec == null ? null : new HostProject(rec);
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
    public String getName()
    {
        return rec.name;
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof Project && getId().equals(((Project) o).getId());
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
}
