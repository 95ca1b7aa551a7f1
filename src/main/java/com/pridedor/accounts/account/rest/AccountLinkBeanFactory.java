/*
 * Declares how a single AccountLink becomes its REST AccountLinkBean.
 */
package com.pridedor.accounts.account.rest;

import com.pridedor.accounts.link.api.AccountLink;
import com.pridedor.accounts.link.rest.AccountLinkBean;

public interface AccountLinkBeanFactory {
    AccountLinkBean getAccountLinkBean(AccountLink accountLink);
}
