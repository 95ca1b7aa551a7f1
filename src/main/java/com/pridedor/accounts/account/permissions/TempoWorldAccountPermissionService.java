/*
 * Grants every account permission unconditionally: each error-returning check gives back a new,
 * empty SimpleErrorCollection and each boolean check returns true, ignoring the project id, the
 * account and the current user.
 */
package com.pridedor.accounts.account.permissions;

import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.SimpleErrorCollection;
import com.pridedor.accounts.account.api.Account;

import org.springframework.stereotype.Component;

@Component
public class TempoWorldAccountPermissionService implements AccountPermissionService {
    @Override
    public ErrorCollection currentUserHasBrowsePermission(long projectId) {
        // A new collection is built per call, so errors added to one result never show up in
        // another.
        return new SimpleErrorCollection();
    }

    @Override
    public ErrorCollection checkManageAccountPermission(Account account) {
        return new SimpleErrorCollection();
    }

    @Override
    public ErrorCollection checkManageAccountsPermission() {
        return new SimpleErrorCollection();
    }

    @Override
    public boolean hasBrowseAccountPermission(Account account) {
        return true;
    }

    @Override
    public boolean hasManageAccountPermission() {
        return true;
    }
}
