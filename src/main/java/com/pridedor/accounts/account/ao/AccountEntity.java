/*
 * Active Objects mapping of the ACCOUNT_V1 table. @Preload makes each query load all its columns
 * eagerly. Lead and contact are stored as plain strings, customer and category as entity
 * references, and links as a one-to-many read back through AccountLinkEntity.getAccount. The
 * nested ACCOUNT enum names the columns and can render them as a comma-separated list with the
 * alias account.
 */
package com.pridedor.accounts.account.ao;

import com.pridedor.accounts.account.api.Account;
import com.pridedor.accounts.attributes.ao.entity.CategoryEntity;
import com.pridedor.accounts.attributes.ao.entity.CustomerEntity;
import com.pridedor.accounts.link.ao.AccountLinkEntity;

import net.java.ao.Entity;
import net.java.ao.OneToMany;
import net.java.ao.Preload;
import net.java.ao.schema.Default;
import net.java.ao.schema.NotNull;
import net.java.ao.schema.Table;
import net.java.ao.schema.Unique;

import org.apache.commons.lang3.StringUtils;

@Table("ACCOUNT_V1")
@Preload
public interface AccountEntity extends Entity {

    /**
     * No setter is declared for the key, unlike the other columns. The schema makes it unique and
     * non-null.
     */
    @NotNull
    @Unique
    String getKey();

    @NotNull
    String getName();

    void setName(final String name);

    @NotNull
    String getLead();

    void setLead(final String user);

    String getContact();

    void setContact(final String user);

    Integer getMonthlyBudget();

    void setMonthlyBudget(final Integer monthlyBudget);

    @NotNull
    Account.Status getStatus();

    void setStatus(final Account.Status status);

    CustomerEntity getCustomer();

    void setCustomer(final CustomerEntity customer);

    CategoryEntity getCategory();

    void setCategory(final CategoryEntity category);

    /**
     * The database fills false when a row is created without this column set.
     */
    @NotNull
    @Default("false")
    boolean isGlobal();

    void setGlobal(boolean isGlobal);

    @OneToMany(reverse = "getAccount")
    AccountLinkEntity[] getLinks();

    enum ACCOUNT {
        ID,
        KEY,
        NAME,
        LEAD,
        CONTACT,
        MONTHLY_BUDGET,
        STATUS,
        CUSTOMER_ID,
        CATEGORY_ID,
        GLOBAL;

        public static String getAlias() {
            return getAlias(false);
        }

        /**
         * Returns "account." when withDot is true, ready to prefix a column name, and "account"
         * otherwise.
         */
        public static String getAlias(boolean withDot) {
            String ALIAS = "account";
            return ALIAS + (withDot ? "." : "");
        }

        /**
         * Joins the ten constant names with commas in declaration order, e.g.
         * ID,KEY,NAME,…,GLOBAL.
         */
        public static String valuesToString() {
            return StringUtils.join(values(), ",");
        }
    }

}
