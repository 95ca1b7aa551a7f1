package com.pridedor.accounts.permission.api;

import com.atlassian.jira.user.ApplicationUser;
import com.pridedor.accounts.account.api.Account;
import com.pridedor.accounts.link.api.AccountLink;
import com.pridedor.platform.api.user.TempoUser;

/**
 * Browse rights come from being global, from manage rights, or from a readable link; manage rights
 * come from leading the account or from holding the accounts administrator global permission.
 */
public interface AccountsAccessManager {

    /**
     * This is a global permission key passed to the Tempo permission manager, and holding it
     * grants both browse and manage rights on every account.
     */
    public final static String TEMPO_ACCOUNTS_ADMINISTRATOR_PERMISSION = "GLOBAL_TEMPO_ACCOUNT_ADMINISTRATOR";
    public final static String TEMPO_RATES_ADMINISTRATOR_PERMISSION = "GLOBAL_TEMPO_RATE_ADMINISTRATOR";

    /**
     * Checks if user has browse account.
     * 
     * @param user
     * @param account
     * @return boolean
     * @deprecated Please use {@link #hasBrowseAccountPermission(TempoUser, Account)}
     */
    @Deprecated
    boolean hasBrowseAccountPermission(final ApplicationUser user, Account account);

    /**
     * Checks if user has browse account. Global accounts are accessible to all.
     * 
     * @param user
     * @param account
     * @return boolean
     */
    boolean hasBrowseAccountPermission(TempoUser user, Account account);

    /**
     * Checks if user has browse link
     * 
     * @param user
     * @param link
     * @return boolean
     */
    boolean hasBrowseLinkPermission(TempoUser user, AccountLink link);

    /**
     * Checks if user has manage account
     * 
     * @param user
     * @param account
     * @return boolean
     */
    boolean hasManageAccountPermission(TempoUser user, Account account);
}
