/*
 * Declares conversions from Account to REST beans: a header bean, one account bean, and
 * collections with or without links.
 */
package com.pridedor.accounts.account.rest;

import com.pridedor.accounts.account.api.Account;

import java.util.Collection;

public interface AccountBeanFactory {

    HeaderBean getHeaderBean(Account account);

    AccountBean getAccountBean(Account account);

    Collection<AccountBean> convertAccountCollection(Collection<Account> accounts);

    Collection<AccountBean> convertAccountCollectionWithLinks(Collection<Account> accounts);

}
