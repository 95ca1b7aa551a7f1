/*
 * Creates mutable builders for Account, either pre-filled from an existing account or started from
 * a key, name, lead and status, and turns them into Account objects. The factory holds the link,
 * category and customer services, and the builder, as an inner class, hands them together with
 * itself to the Account constructor in build(). A caller gets a builder, chains setters that each
 * return the same builder, and calls build() last. The builder can be changed and built again, and
 * each call creates a new Account from the current field values.
 */
package com.pridedor.accounts.account.api;

import com.pridedor.accounts.attributes.api.CategoryService;
import com.pridedor.accounts.attributes.api.CustomerService;
import com.pridedor.accounts.link.api.AccountLinkService;
import com.pridedor.platform.api.user.TempoUser;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DefaultAccountBuilderFactory implements AccountBuilderFactory
{
    /**
     * Held only to be passed into each Account made by Builder.build().
     */
    private final AccountLinkService linkService;
    private final CategoryService categoryService;
    private final CustomerService customerService;

    @Autowired
    public DefaultAccountBuilderFactory(final AccountLinkService linkService,
                                        final CategoryService categoryService,
                                        final CustomerService customerService)
    {
        this.linkService = linkService;
        this.categoryService = categoryService;
        this.customerService = customerService;
    }

    @Override
    public Builder createBuilder(final Account account)
    {
        return new Builder(account);
    }

    @Override
    public Builder createBuilder(final String key, final String name, final TempoUser lead, final Account.Status status)
    {
        return new Builder(key, name, lead, status);
    }

    /**
     * Non-static inner class so build() can reach the enclosing factory's services; its fields
     * have package access, so code in this package, such as the Account constructor it is handed
     * to, can read them.
     */
    public class Builder
    {
        int id;
        String key;
        String name;
        TempoUser lead;
        TempoUser contact;
        Account.Status status;
        int customerId;
        int categoryId;
        Integer monthlyBudget;
        boolean global;

        /**
         * Only key, name, lead and status are set here; the rest keep Java defaults, so id,
         * customerId and categoryId are 0, monthlyBudget and contact are null and global is false
         * until set.
         */
        private Builder(final String key, final String name, final TempoUser lead, final Account.Status status)
        {
            this.key = key;
            this.name = name;
            this.lead = lead;
            this.status = status;
        }

        /**
         * Copies each stored value of the account, so a caller can change a few fields of an
         * existing account and build a new instance from it.
         */
        private Builder(final Account account)
        {
            id = account.getId();
            key = account.getKey();
            name = account.getName();
            lead = account.getTempoLead();
            contact = account.getTempoContact();
            status = account.getStatus();
            customerId = account.getCustomerId();
            categoryId = account.getCategoryId();
            monthlyBudget = account.getMonthlyBudget();
            global = account.isGlobal();
        }

        public Builder id(final int id)
        {
            this.id = id;
            return this;
        }

        public Builder key(final String key)
        {
            this.key = key;
            return this;
        }

        public Builder name(final String name)
        {
            this.name = name;
            return this;
        }

        public Builder lead(final TempoUser lead)
        {
            this.lead = lead;
            return this;
        }

        public Builder contact(final TempoUser contact)
        {
            this.contact = contact;
            return this;
        }

        public Builder status(final Account.Status status)
        {
            this.status = status;
            return this;
        }

        public Builder customerId(final int customerId)
        {
            this.customerId = customerId;
            return this;
        }

        public Builder categoryId(final int categoryId)
        {
            this.categoryId = categoryId;
            return this;
        }

        public Builder monthlyBudget(final Integer monthlyBudget)
        {
            this.monthlyBudget = monthlyBudget;
            return this;
        }

        public Builder global(final boolean global)
        {
            this.global = global;
            return this;
        }

        public Account build()
        {
            return new Account(this, linkService, customerService, categoryService);
        }

    }
}
