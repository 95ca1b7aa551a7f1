/* Part of the host stand-in (stubs/): a user of the host data seen as an ApplicationUser. Not the real host API. */
package standin;

import com.atlassian.jira.user.ApplicationUser;

public class HostUser implements ApplicationUser
{
    private final HostData.UserRec rec;

    public HostUser(HostData.UserRec rec)
    {
        this.rec = rec;
    }

    /** The user of that name (any case), or null for an unknown name. */
    public static HostUser of(String name)
    {
        HostData.UserRec rec = HostData.get().user(name);
        return rec == null ? null : new HostUser(rec);
    }

    @Override
    public String getKey()
    {
        // Always the lower-cased name; Jira's user keys may differ from usernames.
        return rec.name.toLowerCase();
    }

    @Override
    public String getUsername()
    {
        return rec.name;
    }

    @Override
    public String getName()
    {
        return rec.name;
    }

    @Override
    public String getDisplayName()
    {
        return rec.displayName;
    }

    @Override
    public boolean isActive()
    {
        return rec.active;
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof ApplicationUser && getKey().equals(((ApplicationUser) o).getKey());
    }

    @Override
    public int hashCode()
    {
        return getKey().hashCode();
    }

    @Override
    public String toString()
    {
        return rec.name;
    }
}
