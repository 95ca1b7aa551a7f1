/* Part of the host stand-in (stubs/): the entities each user recently looked at, per kind. Not the real host API. */
package com.atlassian.jira.user;

import java.util.List;

public interface UserHistoryManager
{
    /** Puts the entity at the front of the user's history of that type (moving it if already there). */
    void addItemToHistory(UserHistoryItem.Type type, ApplicationUser user, String entityId);

    /** The user's history of that type, most recent first; empty for no user. */
    List<UserHistoryItem> getHistory(UserHistoryItem.Type type, ApplicationUser user);
}
