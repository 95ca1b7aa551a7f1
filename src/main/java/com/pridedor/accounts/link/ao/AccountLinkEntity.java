/*
 * Maps account links to the LINK_V1 table through Active Objects. Each row holds a scope type, a
 * scope id, a reference to an AccountEntity, a link type and a default flag, all of them not null.
 */
package com.pridedor.accounts.link.ao;

import com.pridedor.accounts.account.ao.AccountEntity;
import com.pridedor.accounts.link.api.AccountLink;

import net.java.ao.Entity;
import net.java.ao.Preload;
import net.java.ao.schema.Default;
import net.java.ao.schema.NotNull;
import net.java.ao.schema.Table;

import org.apache.commons.lang3.StringUtils;

@Preload
@Table(AccountLinkEntity.TABLE_NAME)
public interface AccountLinkEntity extends Entity
{
    static final String TABLE_NAME = "LINK_V1";

    @NotNull
    AccountLink.ScopeType getScopeType();

    @NotNull
    long getScope();

    @NotNull
    AccountEntity getAccount();

    @NotNull
    AccountLink.LinkType getLinkType();

    @NotNull
    @Default("false")
    boolean isDefaultAccount();

    /**
     * This is the only setter, so the other columns are written only when the row is created.
     */
    void setDefaultAccount(boolean defaultAccount);

    /**
     * Column names used by the service to build query clauses and insert parameters.
     */
    public enum ACCOUNT_LINK
    {
        ID, SCOPE_TYPE, SCOPE,
        ACCOUNT_ID, LINK_TYPE, DEFAULT_ACCOUNT;

        public static String getAlias()
        {
            return getAlias(false);
        }

        public static String getAlias(final boolean withDot)
        {
            return "link" + (withDot ? "." : "");
        }

        public static String valuesToString()
        {
            // Joins the constants in declaration order, giving
            // "ID,SCOPE_TYPE,SCOPE,ACCOUNT_ID,LINK_TYPE,DEFAULT_ACCOUNT", which the service passes
            // to QueryBuilder.build.
            return StringUtils.join(values(), ",");
        }
    }
}
