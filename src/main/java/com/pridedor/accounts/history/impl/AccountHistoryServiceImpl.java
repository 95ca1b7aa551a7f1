/*
 * Account history built on AbstractHistoryService. Its public methods delegate straight to the
 * base class, which stores account ids under the "tempo-acct" history type and resolves them back
 * through AccountService. A recorded account is returned later only if AccountService gives a
 * valid outcome for its id and AccountsAccessManager grants the user browse permission on it.
 */
package com.pridedor.accounts.history.impl;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.UserHistoryItem;
import com.atlassian.jira.user.UserHistoryManager;
import com.pridedor.accounts.account.api.Account;
import com.pridedor.accounts.account.api.AccountService;
import com.pridedor.accounts.history.api.AccountHistoryService;
import com.pridedor.accounts.permission.api.AccountsAccessManager;
import com.pridedor.platform.api.user.TempoUser;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class AccountHistoryServiceImpl extends AbstractHistoryService<Account> implements AccountHistoryService
{
    private final AccountsAccessManager accountsAccessManager;
    private final AccountService accountService;
    /**
     * History entries are read back by this type, so changing the string would stop entries
     * already stored under the old value from being found.
     */
    private UserHistoryItem.Type accountHistoryType = new UserHistoryItem.Type("tempo-acct");

    public AccountHistoryServiceImpl(AccountsAccessManager accountsAccessManager,
                                     AccountService accountService, UserHistoryManager userHistoryManager)
    {
        super(userHistoryManager);
        this.accountsAccessManager = accountsAccessManager;
        this.accountService = accountService;
    }

    @Nonnull
    @Override
    public List<Account> getRecentAccounts(@Nullable ApplicationUser user, int count)
    {
        return getRecent(user, count);
    }

    @Override
    public void storeAccount(@Nullable ApplicationUser user, @Nullable Account account)
    {
        store(user, account);
    }

    @Nullable
    @Override
    public Account getMostRecentAccount(@Nullable ApplicationUser user)
    {
        return getMostRecent(user);
    }

    @Override
    protected Account getHistoryObjectById(int id)
    {
        ServiceOutcome<Account> accountResult = accountService.getAccountById(id);
        // Any invalid outcome becomes null, which makes the base class skip that entry instead of
        // failing.
        return accountResult.isValid() ? accountResult.getReturnedValue() : null;
    }

    @Override
    protected UserHistoryItem.Type getHistoryItemType()
    {
        return accountHistoryType;
    }

    @Override
    protected int getHistoryObjectId(Account account)
    {
        // The integer returned here is what store writes as the entry id and what
        // getHistoryObjectById later receives.
        return account.getId();
    }

    @Override
    protected boolean hasUserPermissionForHistoryObject(TempoUser user, Account historyObject)
    {
        // Checked for each entry on every read, so an account the user can no longer browse drops
        // out of their recent list without any change to the stored history.
        return accountsAccessManager.hasBrowseAccountPermission(user, historyObject);
    }

}
