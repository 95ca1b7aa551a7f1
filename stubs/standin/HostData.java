/*
 * Part of the host stand-in (stubs/): the host's own data (users, groups, projects, issues, issue values
 * and change history), loaded from host-data.json and changed by the host's endpoints. Not the real host.
 */
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.codehaus.jackson.map.ObjectMapper;

public class HostData
{
    public static class UserRec
    {
        public String name;
        public String password;
        public String displayName;
        public boolean active = true;
        public List<String> groups = new ArrayList<>();
    }

    public static class GroupRec
    {
        public String name;
        public List<String> globalPermissions = new ArrayList<>();
    }

    /** browse and administer list user names and group names. */
    public static class ProjectRec
    {
        public long id;
        public String key;
        public String name;
        public List<String> browse = new ArrayList<>();
        public List<String> administer = new ArrayList<>();
    }

    public static class IssueTypeRec
    {
        public String id;
        public String name;
        public boolean subTask;
    }

    public static class IssueRec
    {
        public long id;
        public String key;
        public long projectId;
        public String type;
        public Long parentId;
        public String summary;
        /** custom field id to value, kept by the custom-field manager */
        public Map<Long, Object> values = new ConcurrentHashMap<>();
    }

    /** One change of an issue's history: a field's old and new string, in the change group of the id. */
    public static class ChangeRec
    {
        public long id;
        public long issueId;
        public String field;
        public String oldString;
        public String newString;
    }

    public List<UserRec> users = new ArrayList<>();
    public List<GroupRec> groups = new ArrayList<>();
    public List<ProjectRec> projects = new ArrayList<>();
    public List<IssueTypeRec> issueTypes = new ArrayList<>();
    public List<IssueRec> issues = new ArrayList<>();
    public final List<ChangeRec> changes = Collections.synchronizedList(new ArrayList<>());
    public final AtomicLong sequence = new AtomicLong(100000);

    private static volatile HostData current;
    private static final ThreadLocal<String> signedIn = new ThreadLocal<>();

    public static void load(InputStream in) throws IOException
    {
        current = new ObjectMapper().readValue(in, HostData.class);
    }

    public static HostData get()
    {
        return Objects.requireNonNull(current, "host data not loaded");
    }

    /** The user signed in on this request, or null. */
    public static String signedInUser()
    {
        return signedIn.get();
    }

    public static void signIn(String userName)
    {
        if (userName == null)
        {
            signedIn.remove();
        }
        else
        {
            signedIn.set(userName);
        }
    }

    public UserRec user(String name)
    {
        if (name == null)
        {
            return null;
        }
        synchronized (users)
        {
            return users.stream().filter(u -> u.name.equalsIgnoreCase(name)).findFirst().orElse(null);
        }
    }

    public GroupRec group(String name)
    {
        return name == null ? null : groups.stream().filter(g -> g.name.equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    public boolean isInGroup(String userName, String groupName)
    {
        UserRec user = user(userName);
        return user != null && user.groups.stream().anyMatch(g -> g.equalsIgnoreCase(groupName));
    }

    public boolean hasGlobalPermission(String userName, String permissionKey)
    {
        UserRec user = user(userName);
        return user != null && user.active && user.groups.stream()
                .map(this::group)
                .anyMatch(g -> g != null && g.globalPermissions.contains(permissionKey));
    }

    public ProjectRec project(long id)
    {
        synchronized (projects)
        {
            return projects.stream().filter(p -> p.id == id).findFirst().orElse(null);
        }
    }

    public ProjectRec project(String key)
    {
        synchronized (projects)
        {
            return projects.stream().filter(p -> p.key.equalsIgnoreCase(key)).findFirst().orElse(null);
        }
    }

    public List<ProjectRec> allProjects()
    {
        synchronized (projects)
        {
            return new ArrayList<>(projects);
        }
    }

    /** BROWSE_PROJECTS or ADMINISTER_PROJECTS: the user is named, is in a named group, or is a host administrator. */
    public boolean hasProjectPermission(String userName, ProjectRec project, String permissionKey)
    {
        UserRec user = user(userName);
        if (user == null || project == null || !user.active)
        {
            return false;
        }
        // A host administrator holds every project permission here, while in Jira the global
        // administer permission alone does not grant browsing a project.
        if (hasGlobalPermission(userName, "ADMINISTER"))
        {
            return true;
        }
        // Any key but ADMINISTER_PROJECTS, BROWSE_PROJECTS included, is checked against the browse
        // list; Jira grants each permission separately through the project's permission scheme.
        List<String> holders = "ADMINISTER_PROJECTS".equals(permissionKey) ? project.administer : project.browse;
        return holders.stream().anyMatch(h -> h.equalsIgnoreCase(user.name) || isInGroup(user.name, h));
    }

    public IssueRec issue(long id)
    {
        synchronized (issues)
        {
            return issues.stream().filter(i -> i.id == id).findFirst().orElse(null);
        }
    }

    public IssueRec issue(String key)
    {
        synchronized (issues)
        {
            return key == null ? null : issues.stream().filter(i -> i.key.equalsIgnoreCase(key)).findFirst().orElse(null);
        }
    }

    public List<IssueRec> allIssues()
    {
        synchronized (issues)
        {
            return new ArrayList<>(issues);
        }
    }

    public IssueTypeRec issueType(String id)
    {
        return issueTypes.stream().filter(t -> t.id.equals(id) || t.name.equalsIgnoreCase(id)).findFirst().orElse(null);
    }

    public long nextId()
    {
        return sequence.incrementAndGet();
    }

    /** Records the change of the issue's field in its history, in the change group of that id. */
    public void recordChange(long group, long issueId, String field, String from, String to)
    {
        ChangeRec change = new ChangeRec();
        change.id = group;
        change.issueId = issueId;
        change.field = field;
        change.oldString = from;
        change.newString = to;
        changes.add(change);
    }
}
