/*
 * Builds a short Jackson-serialised JSON view of an account, with a REST self link, the id as a
 * string, the key and the name.
 */
package com.pridedor.accounts.customfield.account;

import com.pridedor.accounts.account.api.Account;

import org.codehaus.jackson.annotate.JsonProperty;

public class AccountJsonBean
{
    @JsonProperty
    private String self;
    @JsonProperty
    private String id;
    @JsonProperty
    private String key;
    @JsonProperty
    private String name;

    /**
     * Private, so instances come only from shortBean.
     */
    private AccountJsonBean()
    {
    }

    /**
     * A null account gives null rather than an empty bean. baseUrl is prefixed as given, so a base
     * that ends in a slash yields a double slash before "rest".
     */
    public static AccountJsonBean shortBean(Account account, String baseUrl)
    {
        if (account == null)
        {
            return null;
        }
        AccountJsonBean accountJsonBean = new AccountJsonBean();
        accountJsonBean.self = baseUrl + "/rest/tempo-accounts/1/account/" + account.getId();
        accountJsonBean.id = String.valueOf(account.getId());
        accountJsonBean.key = account.getKey();
        accountJsonBean.name = account.getName();

        return accountJsonBean;
    }

    public String getSelf()
    {
        return self;
    }

    public String getId()
    {
        return id;
    }

    public String getKey()
    {
        return key;
    }

    public String getName()
    {
        return name;
    }
}
