/*
 * Orders a collection of accounts by one attribute chosen from a text clause such as "name asc",
 * comparing text with a locale-aware collator. The constructor parses the clause once into a sort
 * type and direction, and the single comparator reads those fields on each comparison, delegating
 * to small helpers for strings, users, attributes and category types. Each helper puts null values
 * after non-null ones, and sortAccounts sorts ascending before reversing for descending order.
 */
package com.pridedor.accounts.account.impl;

import com.google.common.collect.Lists;
import com.pridedor.accounts.account.api.Account;
import com.pridedor.accounts.attributes.api.Attribute;
import com.pridedor.accounts.attributes.api.CategoryType;
import com.pridedor.platform.api.user.TempoUser;

import java.text.Collator;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.EnumUtils;
import org.apache.commons.lang3.StringUtils;

public class AccountsSorter {

    private AccountsSorter.SortType sortType;
    private AccountsSorter.SortDirection sortDirection;
    private Locale locale;

    private enum SortType {
        KEY, NAME, LEAD, CONTACT, CATEGORY, CUSTOMER, CATEGORYTYPE, STATUS
    }

    private enum SortDirection {
        ASC, DESC
    }

    /**
     * Defaults are NAME and ASC; the clause is upper-cased and split on single spaces, the first
     * token read as sort type and the second as direction, and any token that names no constant is
     * ignored, e.g. "lead desc" gives LEAD, DESC and "budget desc" gives NAME, DESC. Tokens past
     * the second are not read.
     */
    public AccountsSorter(String orderClause, Locale locale) {
        this.locale = locale;
        this.sortType = AccountsSorter.SortType.NAME;
        this.sortDirection = AccountsSorter.SortDirection.ASC;

        String[] split = StringUtils.isNotBlank(orderClause) ? StringUtils.upperCase(orderClause).split(" ") : null;
        if ((split != null)  && (split.length > 0)){
            if(EnumUtils.isValidEnum(AccountsSorter.SortType.class, split[0])){
                this.sortType = EnumUtils.getEnum(AccountsSorter.SortType.class, split[0]);
            }
            if((split.length > 1) && (EnumUtils.isValidEnum(AccountsSorter.SortDirection.class, split[1]))){
                this.sortDirection = EnumUtils.getEnum(AccountsSorter.SortDirection.class, split[1]);
            }
        }
    }

    /**
     * Sorts a new list, leaving the argument's order alone. Descending order reverses the
     * ascending result, so accounts with null sort values move to the front and equal accounts
     * appear in reverse of their input order.
     */
    public Collection<Account> sortAccounts(Collection<Account> accounts){
        List<Account> accountList = Lists.newArrayList(accounts);
        Collections.sort(accountList, COMPARATOR);
        if(AccountsSorter.SortDirection.DESC.equals(sortDirection)) {
            Collections.reverse(accountList);
        }
        return accountList;
    }

    /**
     * A null account sorts after any non-null one and two nulls compare equal, matching the
     * helpers below.
     */
    private final Comparator<Account> COMPARATOR = new Comparator<Account>() {
        @Override
        public int compare(Account account1, Account account2) {
            int compare = 0;

            if((account1 != null) && (account2 != null)){

                switch (sortType) {
                    case KEY:
                        compare = compareStrings(account1.getKey(), account2.getKey());
                        break;
                    case NAME:
                        compare = compareStrings(account1.getName(), account2.getName());
                        break;
                    case LEAD:
                        compare = compareUsers(account1.getTempoLead(), account2.getTempoLead());
                        break;
                    case CONTACT:
                        compare = compareUsers(account1.getTempoContact(), account2.getTempoContact());
                        break;
                    case CATEGORY:
                        compare = compareAttributes(account1.getCategory(), account2.getCategory());
                        break;
                    case CUSTOMER:
                        compare = compareAttributes(account1.getCustomer(), account2.getCustomer());
                        break;
                    case CATEGORYTYPE:
                        // An account without a category counts as having no category type and so
                        // sorts after those that have one.
                        compare = compareCategoryType((account1.getCategory() != null ? account1.getCategory().getCategoryType() : null),
                                (account2.getCategory() != null ? account2.getCategory().getCategoryType() : null));
                        break;
                    case STATUS:
                        // Statuses compare by constant name, alphabetically, not by declaration
                        // order.
                        compare = compareStrings(account1.getStatus().name(), account2.getStatus().name());
                        break;
                }
            }
            else{
                if(account1 != null){
                    compare = -1;
                }
                else if(account2 != null){
                    compare = 1;
                }
            }
            return compare;
        }
    };

    private int compareStrings(String str1, String str2){
        int compare = 0;

        if((str1 != null) && (str2 != null)){
            // Both strings are lower-cased before collation so case never decides the order, e.g.
            // "apple" and "Apple" compare equal; a collator for the locale is obtained on every
            // comparison.
            compare = Collator.getInstance(locale).compare(StringUtils.lowerCase(str1), StringUtils.lowerCase(str2));
        }
        else{
            if(str1 != null){
                compare = -1;
            }
            else if(str2 != null){
                compare = 1;
            }
        }

        return compare;
    }

    /**
     * Users compare by display name, so two users with the same display name tie.
     */
    private int compareUsers(TempoUser user1, TempoUser user2){
        int compare = 0;
        if((user1 != null) && (user2 != null)){
            compare = compareStrings(user1.getDisplayName(), user2.getDisplayName());
        }
        else{
            if(user1 != null){
                compare = -1;
            }
            else if(user2 != null){
                compare = 1;
            }
        }

        return compare;
    }

    /**
     * Categories and customers compare by name only.
     */
    private int compareAttributes(Attribute attr1, Attribute attr2){
        int compare = 0;
        if((attr1 != null) && (attr2 != null)){
            compare = compareStrings(attr1.getName(), attr2.getName());
        }
        else{
            if(attr1 != null){
                compare = -1;
            }
            else if(attr2 != null){
                compare = 1;
            }
        }

        return compare;
    }

    private int compareCategoryType(CategoryType categoryType1, CategoryType categoryType2){
        int compare = 0;
        if((categoryType1 != null) && (categoryType2 != null)){
            compare = compareStrings(categoryType1.getName(), categoryType2.getName());
        }
        else{
            if(categoryType1 != null){
                compare = -1;
            }
            else if(categoryType2 != null){
                compare = 1;
            }
        }

        return compare;
    }
}
