/*
 * Mutable tally for one import run. It holds account counters, the set of imported accounts,
 * separate statistics for customers and categories, and one error collection. Both the import loop
 * and the archiving step append to that error collection.
 */
package com.pridedor.accounts.importer.impl;

import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.SimpleErrorCollection;
import com.google.common.collect.Sets;
import com.pridedor.accounts.account.api.Account;
import com.pridedor.accounts.attributes.api.Attribute;
import com.pridedor.accounts.attributes.api.Category;
import com.pridedor.accounts.attributes.api.Customer;

import java.util.Collection;
import java.util.Set;

public class ImportStatistics {

    private int updatedAccounts;
    private int createdAccounts;
    private int archivedAccounts;
    private int closedAccounts;
    /**
     * A hash set, so equal accounts collapse into one entry. AccountsImporter uses contains on it
     * to decide whether an account counts as updated and whether it is archived.
     */
    private Collection<Account> importedAccounts = Sets.newHashSet();
    private AttributeStatistics<Customer> customerImportStatistics = new AttributeStatistics<Customer>();
    private AttributeStatistics<Category> categoryImportStatistics = new AttributeStatistics<Category>();
    private ErrorCollection importErrors = new SimpleErrorCollection();

    public void increaseUpdatedAccounts() {
        updatedAccounts++;
    }

    public void increaseCreatedAccounts() {
        createdAccounts++;
    }

    public void increaseArchivedAccounts() {
        archivedAccounts++;
    }

    public void increaseClosedAccounts() {
        closedAccounts++;
    }

    public void addImportedAccount(Account account) {
        importedAccounts.add(account);
    }

    public int getUpdatedAccounts() {
        return updatedAccounts;
    }

    public int getCreatedAccounts() {
        return createdAccounts;
    }

    public int getArchivedAccounts() {
        return archivedAccounts;
    }

    public int getClosedAccounts() {
        return closedAccounts;
    }

    public Collection<Account> getImportedAccounts() {
        return importedAccounts;
    }

    public AttributeStatistics<Customer> getCustomerImportStatistics() {
        return customerImportStatistics;
    }

    public AttributeStatistics<Category> getCategoryImportStatistics() {
        return categoryImportStatistics;
    }

    public ErrorCollection getImportErrors() {
        return importErrors;
    }

    /**
     * Created and updated counts plus the set of imported attributes, kept for one attribute type.
     */
    public static class AttributeStatistics<T extends Attribute> {

        private int updated;
        private int created;
        private Set<T> imported = Sets.newHashSet();

        /**
         * Copies both counters and takes the other object's imported set by reference. Later
         * additions through either object then show up in both.
         */
        public void updateStatistics(AttributeStatistics<T> attributeStatistics) {
            this.updated = attributeStatistics.getUpdated();
            this.created = attributeStatistics.getCreated();
            this.imported = attributeStatistics.getImported();
        }

        public int getUpdated() {
            return updated;
        }

        public void increaseUpdated() {
            updated++;
        }

        public int getCreated() {
            return created;
        }

        public void increaseCreated() {
            created++;
        }

        public Set<T> getImported() {
            return imported;
        }

        public void addImported(T attribute) {
            this.imported.add(attribute);
        }
    }
}
