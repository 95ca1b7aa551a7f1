/*
 * Higher-level account operations: open and default accounts per project, lookup by key, creation
 * together with a category, customer and links, and the customers, categories and leads visible to
 * the logged-in user. Each of the three deprecated overloads ignores its accounts argument and
 * delegates to the matching no-argument method.
 */
package com.pridedor.accounts.account.api;

import com.pridedor.accounts.attributes.api.Category;
import com.pridedor.accounts.attributes.api.Customer;
import com.pridedor.accounts.link.api.AccountLink;
import com.pridedor.platform.api.user.TempoUser;

import java.util.Collection;
import java.util.List;

public interface AccountManager {
    Collection<Account> getAllAccounts();

    Collection<Account> getOpenAccounts(long projectId, boolean includeGlobalAccounts);

    Account getDefaultAccount(long projectId);

    Account getAccountByKeyEvenWhenUnknown(String accountKey);

    Account createAccount(Account account, Category category, Customer customer, List<AccountLink> associatedLinks);


    /**
     * @return a collection of customers that the logged in user can 'see'
     */
    Collection<Customer> getViewableCustomersForLoggedInUser();

    /**
     * @return a collection of categories that the logged in user can 'see'
     */
    Collection<Category> getViewableCategoriesForLoggedInUser();


    Collection<TempoUser> getViewableTempoLeadsForLoggedInUser();

    /**
     * The accounts collection is never read, so any value, including null, gives the same result;
     * the two overloads below behave alike.
     */
    @Deprecated
    default Collection<Customer> getViewableCustomersForLoggedInUser(Collection<Account> accounts) {
        return getViewableCustomersForLoggedInUser();
    }

    @Deprecated
    default Collection<Category> getViewableCategoriesForLoggedInUser(Collection<Account> accounts) {
        return getViewableCategoriesForLoggedInUser();
    }

    @Deprecated
    default Collection<TempoUser> getViewableTempoLeadsForLoggedInUser(Collection<Account> accounts) {
        return getViewableTempoLeadsForLoggedInUser();
    }
}
