/*
 * JAX-RS resource under /project that returns, as JSON, the accounts a project can offer in a
 * picker. It merges the open accounts linked to the project with the open global accounts into one
 * set sorted by key. It then maps each account to an AccountPickerBean holding its key and name. A
 * service call with an invalid outcome contributes an empty list, so if one side fails the other
 * side's accounts are still returned.
 */
package com.pridedor.accounts.account.v2.rest;

import com.atlassian.jira.bc.ServiceOutcome;
import com.google.common.base.Function;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.pridedor.accounts.account.api.Account;
import com.pridedor.accounts.account.api.AccountService;
import com.pridedor.accounts.link.api.AccountLink;

import java.util.Collection;
import java.util.Comparator;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import org.springframework.beans.factory.annotation.Autowired;

@Path("/project")
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
public class ProjectAccountsResource
{
    private final AccountService accountService;

    @Autowired
    public ProjectAccountsResource(final AccountService accountService){
        this.accountService = accountService;
    }

    @Path("/{projectId}/accounts/picker")
    @GET
    public Collection<AccountPickerBean> getAccountsForPicker(@PathParam("projectId") final long projectId)
    {
        // The set is ordered and deduplicated by lower-cased key. An account that is both linked
        // and global appears once, and so do keys that differ only in case, such as "ABC" and
        // "abc". A TreeSet keeps the element added first, so the linked account wins because
        // linked accounts are added before global ones.
        final Collection<Account> accounts = Sets.newTreeSet(getAccountKeyComparator());

        accounts.addAll(getOpenLinkedAccounts(projectId));
        accounts.addAll(getOpenGlobalAccounts());

        // Collections2.transform returns a lazy view, so TO_PICKER_BEAN runs each time the
        // returned collection is iterated, not once here.
        return Collections2.transform(accounts, TO_PICKER_BEAN);
    }

    private Collection<Account> getOpenLinkedAccounts(long projectId) {
        // Asks only for links with PROJECT scope for this project id.
        final ServiceOutcome<Collection<Account>> accountOutcome = accountService.getOpenLinkedAccounts(projectId, AccountLink.ScopeType.PROJECT);
        if (accountOutcome.isValid())
        {
            return accountOutcome.get();
        }
        return Lists.newArrayList();
    }

    private Collection<Account> getOpenGlobalAccounts() {
        final ServiceOutcome<Collection<Account>> accountOutcome = accountService.getOpenGlobalAccounts();
        if (accountOutcome.isValid())
        {
            return accountOutcome.get();
        }
        return Lists.newArrayList();
    }

    private Comparator<Account> getAccountKeyComparator() {
        return new Comparator<Account>()
        {
            @Override
            public int compare(final Account a1, final Account a2)
            {
                // Both keys are lower-cased before comparing, so ordering is case-insensitive. A
                // null key throws a NullPointerException.
                return a1.getKey().toLowerCase().compareTo(a2.getKey().toLowerCase());
            }
        };
    }

    public final Function<Account, AccountPickerBean> TO_PICKER_BEAN = new Function<Account, AccountPickerBean>()
    {
        @Override
        public AccountPickerBean apply(final Account account)
        {
            return new AccountPickerBean(account.getKey(), account.getName());
        }
    };
}
