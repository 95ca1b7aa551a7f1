/*
 * Account domain object. The data fields are copied once from DefaultAccountBuilderFactory.Builder
 * and never change. Customer, category and links are not stored: they are looked up through three
 * services on every call, using the stored ids or the account itself. A null service makes that
 * lookup return null or an empty list. compareTo defines a full field-by-field ordering, and
 * equals reuses it. The @PublicApi annotation names the com.pridedor.account package and created,
 * updated and deleted events, matching the AccountDto and event classes there.
 */
package com.pridedor.accounts.account.api;

import com.google.common.base.Objects;
import com.google.common.collect.Lists;
import com.pridedor.accounts.attributes.api.Category;
import com.pridedor.accounts.attributes.api.CategoryService;
import com.pridedor.accounts.attributes.api.Customer;
import com.pridedor.accounts.attributes.api.CustomerService;
import com.pridedor.accounts.link.api.AccountLink;
import com.pridedor.accounts.link.api.AccountLinkService;
import com.pridedor.platform.annotation.EventType;
import com.pridedor.platform.annotation.PublicApi;
import com.pridedor.platform.api.user.TempoUser;

import java.util.Collection;

import javax.annotation.Nullable;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

@PublicApi(
        basePackageName = "com.pridedor.account",
        event = {EventType.CREATED, EventType.UPDATED, EventType.DELETED}
)
public class Account implements Comparable<Account> {

    // The service fields are not final and may be null; each lookup getter checks for null before
    // using them.
    private AccountLinkService linkService;

    private CustomerService customerService;

    private CategoryService categoryService;

    private final int id;

    private final String key;

    private final String name;

    private final TempoUser lead;

    private final TempoUser contact;

    private final Status status;

    // Only the id is held; getCustomer resolves the full customer through customerService on each
    // call, and categoryId works the same way.
    private final int customerId;

    private final int categoryId;

    private final Integer monthlyBudget;

    private final boolean global;

    // Package-private, so accounts come from the builder path. Builder fields are read once here;
    // the services may be null, which turns their lookups off.
    Account(final DefaultAccountBuilderFactory.Builder builder, final AccountLinkService linkService, final CustomerService customerService, CategoryService categoryService) {
        this.id = builder.id;
        this.key = builder.key;
        this.name = builder.name;
        this.lead = builder.lead;
        this.contact = builder.contact;
        this.status = builder.status;
        this.customerId = builder.customerId;
        this.categoryId = builder.categoryId;
        this.monthlyBudget = builder.monthlyBudget;
        this.global = builder.global;
        this.linkService = linkService;
        this.customerService = customerService;
        this.categoryService = categoryService;
    }

    // Each status carries a translation key and a CSS lozenge class for display.
    public enum Status {
        CLOSED("tempo-accounts.status.closed", "aui-lozenge-error"),
        OPEN("tempo-accounts.status.open", "aui-lozenge-success"),
        ARCHIVED("tempo-accounts.status.archived", "aui-lozenge-current");

        private String translationString;
        private String className;

        Status(String translationString, String className) {
            this.translationString = translationString;
            this.className = className;
        }

        public String getTranslationString() {
            return translationString;
        }

        public String getClassName() {
            return className;
        }
    }

    public int getId() {
        return this.id;
    }

    public String getKey() {
        return this.key;
    }

    public String getName() {
        return this.name;
    }

    public TempoUser getTempoLead() {
        return this.lead;
    }

    @Nullable
    public TempoUser getTempoContact() {
        // A contact whose username is blank counts as no contact: a username of only spaces
        // returns null, just as a null contact does.
        if (this.contact != null && StringUtils.isBlank(this.contact.getUsername())) {
            return null;
        }

        return this.contact;
    }

    public Status getStatus() {
        // A null stored status reads as OPEN, so compareTo, hashCode and the DTO never see a null
        // status.
        return this.status == null ? Status.OPEN : this.status;
    }

    int getCustomerId() {
        return this.customerId;
    }

    @Nullable
    public Customer getCustomer() {
        if (customerService == null) {
            return null;
        } else {
            // Runs a service lookup on every call rather than caching the result, so compareTo,
            // which calls this for both accounts, costs two lookups.
            return customerService.getAttributeById(customerId).getReturnedValue();
        }
    }

    int getCategoryId() {
        return this.categoryId;
    }

    public boolean isBillable() {
        Category category = getCategory();
        // Billable only when the resolved category's type has id 1; a missing category or missing
        // type means not billable.
        return category != null && category.getCategoryType() != null && category.getCategoryType().getId() == 1;
    }

    @Nullable
    public Category getCategory() {
        if (categoryService == null) {
            return null;
        } else {
            return categoryService.getAttributeById(categoryId).getReturnedValue();
        }
    }

    public Collection<AccountLink> getLinks() {

        if (linkService == null) {
            // Without a link service this returns a new, empty, mutable list rather than null.
            return Lists.newArrayList();
        } else {
            return linkService.getLinks(this).getReturnedValue();
        }
    }

    @Nullable
    public Integer getMonthlyBudget() {
        return monthlyBudget;
    }

    public boolean isGlobal() {
        return global;
    }

    @Override
    public int compareTo(Account o) {
        // Starts at -1, so comparing with null puts this account first. Fields are then compared
        // in this order: key, name, lead key, status, customer, category, contact key, budget,
        // global flag and id. The first non-zero result wins.
        int compare = -1;
        if (o != null) {
            compare = ObjectUtils.compare(getKey(), o.getKey());
            if (compare == 0) {
                compare = ObjectUtils.compare(getName(), o.getName());
            }

            if (compare == 0) {
                // Accounts with a lead sort before those without one. When both leads are missing,
                // compare stays 0 and the next field decides.
                if (getTempoLead() != null && o.getTempoLead() != null) {
                    compare = ObjectUtils.compare(getTempoLead().getKey(), o.getTempoLead().getKey());
                } else if (getTempoLead() == null && o.getTempoLead() != null) {
                    compare = 1;
                } else if (getTempoLead() != null && o.getTempoLead() == null) {
                    compare = -1;
                }
            }

            if (compare == 0) {
                // Enum order follows declaration, so CLOSED < OPEN < ARCHIVED.
                compare = ObjectUtils.compare(getStatus(), o.getStatus());
            }

            if (compare == 0) {
                // Compares the resolved Customer objects, which triggers a service lookup for each
                // side. ObjectUtils.compare places null before non-null, and the category step
                // below behaves the same way.
                compare = ObjectUtils.compare(getCustomer(), o.getCustomer());
            }

            if (compare == 0) {
                compare = ObjectUtils.compare(getCategory(), o.getCategory());
            }

            if (compare == 0) {
                // Uses the blank-username rule of getTempoContact. An account whose contact has a
                // blank username therefore sorts like one with no contact.
                if (getTempoContact() != null && o.getTempoContact() != null) {
                    compare = ObjectUtils.compare(getTempoContact().getKey(), o.getTempoContact().getKey());
                } else if (getTempoContact() == null && o.getTempoContact() != null) {
                    compare = 1;
                } else if (getTempoContact() != null && o.getTempoContact() == null) {
                    compare = -1;
                }
            }

            if (compare == 0) {
                // A null budget sorts before any number, e.g. null < 0 < 500.
                compare = ObjectUtils.compare(getMonthlyBudget(), o.getMonthlyBudget());
            }

            if (compare == 0) {
                // Boolean order puts non-global (false) before global (true).
                compare = ObjectUtils.compare(isGlobal(), o.isGlobal());
            }

            if (compare == 0) {
                compare = ObjectUtils.compare(getId(), o.getId());
            }
        }
        return compare;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // getClass rather than instanceof, so a subclass instance is never equal to a plain
        // Account.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Account that = (Account) o;
        // Equality means compareTo returns 0. It therefore compares the resolved customer and
        // category objects and the contact keys, not the raw ids.
        return compareTo(that) == 0;
    }

    @Override
    public int hashCode() {
        // Hashes customer and category by their ids and users by their keys, so computing a hash
        // needs no service lookups.
        return Objects.hashCode(
                getId(),
                getKey(),
                getName(),
                getTempoLead() != null ? getTempoLead().getKey() : null,
                getTempoContact() != null ? getTempoContact().getKey() : null,
                getStatus(),
                getCustomerId(),
                getCategoryId(),
                getMonthlyBudget(),
                isGlobal()
        );
    }

    public String toString() {
        // Short display form "name (key)", e.g. Alpha (ALP).
        return this.name + " (" + this.key + ")";
    }
}
