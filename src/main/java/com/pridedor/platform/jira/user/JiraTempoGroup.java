package com.pridedor.platform.jira.user;

import com.atlassian.crowd.embedded.api.Group;
import com.pridedor.platform.api.user.TempoGroup;

import java.util.Objects;

/**
 * A host group as a {@link TempoGroup}, or a group of a name the host does not know.
 */
public class JiraTempoGroup implements TempoGroup {

    private final Group group;
    private final String name;

    public JiraTempoGroup(Group group) {
        this.group = group;
        // The name is read once, here. Equality and hashing use only the name.
        this.name = group.getName();
    }

    private JiraTempoGroup(String name) {
        this.group = null;
        this.name = name;
    }

    public static JiraTempoGroup unknown(String name) {
        return new JiraTempoGroup(name);
    }

    /**
     * The host group, or null for a group the host does not know.
     */
    public Group getGroup() {
        return group;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        // Equal by name alone, so a host group and an unknown group with the same name are equal
        // and hash alike.
        return o instanceof JiraTempoGroup && Objects.equals(name, ((JiraTempoGroup) o).name);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(name);
    }

    @Override
    public String toString() {
        return name;
    }
}
