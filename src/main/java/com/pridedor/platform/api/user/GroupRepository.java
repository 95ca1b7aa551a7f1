package com.pridedor.platform.api.user;

import java.util.Collection;

/**
 * Reads the host's groups and their members.
 */
public interface GroupRepository {

    boolean isUserInGroup(TempoUser user, String groupName);

    Collection<String> getGroupNamesForUser(TempoUser user);

    /**
     * Existence only; getGroupEvenWhenUnknown answers a group even when this is false.
     */
    boolean groupExists(String name);

    /**
     * The group, or null when the host has none of that name.
     */
    TempoGroup getGroup(String name);

    /**
     * The group, or a group of that name without members when the host has none.
     */
    TempoGroup getGroupEvenWhenUnknown(String name);

    Iterable<? extends TempoUser> getUsersInGroup(String groupName);
}
