/*
 * Generic recent-items history kept in Jira's UserHistoryManager under an item type chosen by the
 * subclass. store writes the object's integer id as a string entry. getRecent reads the entries
 * back, resolves each id to an object through the subclass, and keeps only those the user may see.
 * Subclasses supply the type, the id mapping, the lookup and the permission check.
 */
package com.pridedor.accounts.history.impl;

import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.UserHistoryItem;
import com.atlassian.jira.user.UserHistoryManager;
import com.google.common.collect.Lists;
import com.pridedor.platform.api.user.TempoUser;
import com.pridedor.platform.jira.user.JiraUserUtils;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.lang3.math.NumberUtils;

public abstract class AbstractHistoryService<T>
{
    private final UserHistoryManager userHistoryManager;

    protected AbstractHistoryService(UserHistoryManager userHistoryManager)
    {
        this.userHistoryManager = userHistoryManager;
    }

    @Nonnull
    protected List<T> getRecent(@Nullable ApplicationUser user, int count)
    {
        List<T> results = Lists.newArrayList();

        // A null user or a count below 1 returns an empty list without reading history.
        if (user == null || count < 1)
        {
            return results;
        }

        List<UserHistoryItem> userHistoryItems = userHistoryManager.getHistory(getHistoryItemType(), user);

        for (UserHistoryItem userHistoryItem : userHistoryItems)
        {
            // NumberUtils.toInt gives 0 for an id that does not parse, and getHistoryObjectById
            // then decides what 0 resolves to.
            int id = NumberUtils.toInt(userHistoryItem.getEntityId());
            T historyObject = getHistoryObjectById(id);

            // Entries that don't resolve or aren't permitted are skipped and don't count toward
            // the limit; with count 2 and entries [unresolvable, A, B, C], the result is [A, B].
            if (historyObject != null && hasUserPermissionForHistoryObject(JiraUserUtils.toTempoUser(user), historyObject))
            {
                results.add(historyObject);
            }

            if (results.size() >= count)
            {
                break;
            }
        }

        return results;
    }

    @Nullable
    protected T getMostRecent(@Nullable ApplicationUser user)
    {
        // Reuses getRecent with a limit of 1, so the same filtering applies, and null means no
        // usable entry was found.
        List<T> mostRecent = getRecent(user, 1);
        return mostRecent.isEmpty() ? null : mostRecent.get(0);
    }

    protected void store(@Nullable final ApplicationUser user, @Nullable final T historyObject)
    {
        // Does nothing if either argument is null.
        if (user != null && historyObject != null)
        {
            userHistoryManager.addItemToHistory(getHistoryItemType(), user, Integer.toString(getHistoryObjectId(historyObject)));
        }
    }

    protected abstract T getHistoryObjectById(int id);

    protected abstract UserHistoryItem.Type getHistoryItemType();

    protected abstract int getHistoryObjectId(T historyObject);

    protected abstract boolean hasUserPermissionForHistoryObject(final TempoUser searcher, final T historyObject);
}
