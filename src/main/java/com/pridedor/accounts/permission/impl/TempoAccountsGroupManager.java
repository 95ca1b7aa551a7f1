/*
 * Spring component that answers group questions by delegating to the platform GroupRepository.
 * Membership is found by walking every member of the named group and comparing usernames, and
 * group lookup unwraps the repository's result into a Crowd Group.
 */
package com.pridedor.accounts.permission.impl;

import com.atlassian.crowd.embedded.api.Group;
import com.pridedor.platform.api.user.GroupRepository;
import com.pridedor.platform.api.user.TempoUser;
import com.pridedor.platform.jira.user.JiraTempoGroup;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class TempoAccountsGroupManager {
    private final GroupRepository groupRepository;

    @Autowired
    public TempoAccountsGroupManager(GroupRepository groupRepository) {
        this.groupRepository = groupRepository;
    }

    public boolean isUserInGroup(String userName, String groupName) {
        Iterable<? extends TempoUser> membersInGroup = groupRepository.getUsersInGroup(groupName);

        for (TempoUser member : membersInGroup) {
            // Case is ignored, so "Alice" matches a member named "alice"; the loop returns at the
            // first match, and an empty group gives false.
            if (member.getUsername().equalsIgnoreCase(userName)) {
                return true;
            }
        }

        return false;
    }

    public boolean groupExists(final String name) {
        return groupRepository.groupExists(name);
    }

    public Group getGroup(final String name) {
        // The cast requires the repository to return a JiraTempoGroup; any other type throws
        // ClassCastException.
        JiraTempoGroup jiraTempoGroup = (JiraTempoGroup) groupRepository.getGroup(name);
        return jiraTempoGroup.getGroup();
    }

}
