/* Part of the host stand-in (stubs/): UserHistoryManager keeping each user's history in memory. Not the real host API. */
package com.atlassian.jira.user;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class UserHistoryManagerImpl implements UserHistoryManager
{
    /** The most items kept per user and type; older ones drop off. */
    static final int MAX_ITEMS = 50;

    /** user key to history type to entity ids, most recent first */
    private final Map<String, Map<UserHistoryItem.Type, LinkedList<String>>> histories = new HashMap<>();

    @Override
    public synchronized void addItemToHistory(UserHistoryItem.Type type, ApplicationUser user, String entityId)
    {
        if (user == null || type == null || entityId == null)
        {
            return;
        }
        LinkedList<String> ids = histories.computeIfAbsent(user.getKey(), k -> new HashMap<>())
                .computeIfAbsent(type, t -> new LinkedList<>());
        ids.remove(entityId);
        ids.addFirst(entityId);
        while (ids.size() > MAX_ITEMS)
        {
            ids.removeLast();
        }
    }

    @Override
    public synchronized List<UserHistoryItem> getHistory(UserHistoryItem.Type type, ApplicationUser user)
    {
        List<UserHistoryItem> items = new ArrayList<>();
        if (user == null)
        {
            return items;
        }
        List<String> ids = histories.getOrDefault(user.getKey(), Map.of()).get(type);
        if (ids != null)
        {
            for (String id : ids)
            {
                items.add(new UserHistoryItem(id));
            }
        }
        return items;
    }
}
