/*
 * Answers group questions from the host's group manager, translating plug-in users to host users
 * first. Null or unresolvable users and null group names are answered without asking the manager,
 * giving false, an empty list or null. getGroupEvenWhenUnknown wraps any name the host lacks, so
 * callers still get a group with that name.
 */
package com.pridedor.platform.jira.user;

import com.atlassian.crowd.embedded.api.Group;
import com.atlassian.jira.security.groups.GroupManager;
import com.atlassian.jira.user.ApplicationUser;
import com.google.common.collect.ImmutableList;
import com.pridedor.platform.api.user.GroupRepository;
import com.pridedor.platform.api.user.TempoGroup;
import com.pridedor.platform.api.user.TempoUser;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Reads groups through the host's group manager.
 */
public class JiraGroupRepository implements GroupRepository {

    private final GroupManager groupManager;

    public JiraGroupRepository(GroupManager groupManager) {
        this.groupManager = groupManager;
    }

    @Override
    public boolean isUserInGroup(TempoUser user, String groupName) {
        ApplicationUser applicationUser = JiraUserUtils.toApplicationUser(user);
        // A plug-in user the host cannot resolve gives false, the same as a user outside the
        // group.
        return applicationUser != null && groupName != null && groupManager.isUserInGroup(applicationUser, groupName);
    }

    @Override
    public Collection<String> getGroupNamesForUser(TempoUser user) {
        ApplicationUser applicationUser = JiraUserUtils.toApplicationUser(user);
        return applicationUser == null ? ImmutableList.of() : groupManager.getGroupNamesForUser(applicationUser);
    }

    @Override
    public boolean groupExists(String name) {
        return name != null && groupManager.groupExists(name);
    }

    @Override
    public TempoGroup getGroup(String name) {
        Group group = name == null ? null : groupManager.getGroup(name);
        return group == null ? null : new JiraTempoGroup(group);
    }

    @Override
    public TempoGroup getGroupEvenWhenUnknown(String name) {
        TempoGroup group = getGroup(name);
        // Only a null name stays null; a name the host lacks becomes a group with no host group
        // behind it, equal to any other group of that name.
        return group != null || name == null ? group : JiraTempoGroup.unknown(name);
    }

    @Override
    public List<TempoUser> getUsersInGroup(String groupName) {
        // Checking existence first means a missing or null name returns an empty list instead of
        // being passed to the manager.
        if (!groupExists(groupName)) {
            return ImmutableList.of();
        }
        return groupManager.getUsersInGroup(groupName).stream()
                .map(JiraUserUtils::toTempoUser)
                .collect(Collectors.toList());
    }
}
