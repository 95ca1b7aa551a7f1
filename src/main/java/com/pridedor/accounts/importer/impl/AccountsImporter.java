/*
 * Validates and imports a batch of account rows, and can then archive every stored account that
 * the batch did not import. validate runs the single-row importer's checks on each row, then adds
 * checks across the batch: repeated account keys, and a category or customer key that appears with
 * different names. Each such error is written both to the returned collection and onto the row
 * itself. importAccounts passes every row, one shared AccountImportContext and one shared
 * ImportStatistics to the single-row importer, and tallies created and updated accounts.
 * AccountImportContext loads projects and users lazily and caches them for the length of one call.
 */
package com.pridedor.accounts.importer.impl;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.bc.ServiceOutcomeImpl;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.SimpleErrorCollection;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.pridedor.accounts.account.ao.AccountAOService;
import com.pridedor.accounts.account.api.Account;
import com.pridedor.accounts.account.api.AccountBuilderFactory;
import com.pridedor.accounts.account.api.AccountService;
import com.pridedor.platform.api.i18n.I18nResources;
import com.pridedor.platform.api.project.ProjectRepository;
import com.pridedor.platform.api.project.TempoProject;
import com.pridedor.platform.api.user.TempoUser;
import com.pridedor.platform.api.user.UserRepository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class AccountsImporter {

    private final AccountAOService accountAOService;
    private final AccountBuilderFactory accountFactory;
    private final AccountService accountService;
    private final I18nResources i18nResources;
    /**
     * Does the work for a single row; both validate and importAccounts delegate each row to it.
     */
    private final AccountImporter accountImporter;
    private final ProjectRepository projectRepository;
    private final UserRepository userRepository;


    @Autowired
    public AccountsImporter(AccountAOService accountAOService, AccountBuilderFactory accountFactory, AccountService accountService,
                            I18nResources i18nResources, AccountImporter accountImporter, ProjectRepository projectRepository,
                            UserRepository userRepository) {
        this.accountAOService = accountAOService;
        this.accountFactory = accountFactory;
        this.accountService = accountService;
        this.i18nResources = i18nResources;
        this.accountImporter = accountImporter;
        this.projectRepository = projectRepository;
        this.userRepository = userRepository;
    }

    /**
     * Checks the whole batch without changing stored data. Per-row errors from the single-row
     * importer come first, then the checks across rows. Every row is visited, so one call reports
     * all problems instead of stopping at the first one.
     */
    public ErrorCollection validate(Collection<AccountImportData> accounts) {
        ErrorCollection errors = new SimpleErrorCollection();
        // Each call builds its own context, so the caches filled during validation are not reused
        // by a later importAccounts call.
        AccountImportContext accountImportContext = new AccountImportContext(projectRepository, userRepository, accounts);
        // These collections keep state across loop iterations: account keys already seen, and the
        // first name recorded for each category key and customer key.
        Set<String> keys = Sets.newHashSet();
        Map<String, String> categories = Maps.newHashMap();
        Map<String, String> customers = Maps.newHashMap();

        for (AccountImportData account : accounts) {
            // Used as the error field key. String concatenation turns a null key or name into the
            // text "null".
            String errorPrefix = account.getAccountKey() + " " + account.getAccountName();
            errors.addErrorCollection(accountImporter.validate(account, accountImportContext));

            // Set.add returns false only for a key seen before, so the first row with a key passes
            // and each later row with that key is flagged. Blank keys are never recorded, so
            // several rows without a key are not reported here.
            if (StringUtils.isNotBlank(account.getAccountKey()) && !keys.add(account.getAccountKey())) {
                errors.addError(errorPrefix, i18nResources.getText("tempo-accounts.error.account.key.duplicate"));
                account.addError(errorPrefix, i18nResources.getText("tempo-accounts.error.account.key.duplicate"));
            }
            if (StringUtils.isNotBlank(account.getCategoryKey())) {
                String previousName = getAttributeName(account.getCategoryKey(), account.getCategoryName(), categories);
                // Example: category key C1 is named Alpha in row 1 and Beta in row 3. Row 1 stores
                // Alpha and gets Alpha back, so no error. Row 3 gets Alpha, which differs from
                // Beta, so only row 3 is flagged.
                if (previousName != null && !previousName.equals(account.getCategoryName())) {
                    String categoryPrefix = "(" + i18nResources.getText("tempo-accounts.category.name") + ") " + errorPrefix;
                    errors.addError(categoryPrefix, i18nResources.getText("tempo-accounts.error.category.name.inconsistent"));
                    account.addError(categoryPrefix, i18nResources.getText("tempo-accounts.error.category.name.inconsistent"));
                }
            }
            if (StringUtils.isNotBlank(account.getCustomerKey())) {
                String previousName = getAttributeName(account.getCustomerKey(), account.getCustomerName(), customers);
                if (previousName != null && !previousName.equals(account.getCustomerName())) {
                    String customerPrefix = "(" + i18nResources.getText("tempo-accounts.customer.name") + ") " + errorPrefix;
                    errors.addError(customerPrefix, i18nResources.getText("tempo-accounts.error.customer.name.inconsistent"));
                    account.addError(customerPrefix, i18nResources.getText("tempo-accounts.error.customer.name.inconsistent"));
                }
            }
        }

        return errors;
    }


    /**
     * Imports the rows in the given order and collects counts and errors in one ImportStatistics.
     * A failing row does not stop the loop.
     */
    public ServiceOutcome<ImportStatistics> importAccounts(Collection<AccountImportData> accounts, boolean cleanupAccountsNotImported) {
        ImportStatistics statistics = new ImportStatistics();
        AccountImportContext accountImportContext = new AccountImportContext(projectRepository, userRepository, accounts);
        for (AccountImportData account : accounts) {
            // The single-row importer also receives the shared statistics object. The pair holds
            // the account and whether it was newly created.
            ServiceOutcome<Pair<Account, Boolean>> importAccountResult = accountImporter.importAccount(account, accountImportContext, statistics);

            if (importAccountResult.isValid()) {
                Account acc = importAccountResult.getReturnedValue().getLeft();
                boolean isNewAccount = importAccountResult.getReturnedValue().getRight();

                // A valid outcome that carries a null account adds nothing to any count or to the
                // imported set.
                if (acc != null) {
                    if (isNewAccount) {
                        statistics.increaseCreatedAccounts();
                    } else if (!statistics.getImportedAccounts().contains(acc)) {
                        statistics.increaseUpdatedAccounts();
                    }
                    statistics.addImportedAccount(acc);
                }
            } else {
                // Errors from a failed row are merged into the shared collection. The account
                // stays out of the imported set, which matters for archiving below.
                statistics.getImportErrors().addErrorCollection(importAccountResult.getErrorCollection());
            }
        }
        // Archiving compares against the imported set, so a stored account whose row failed to
        // import is archived as well.
        if (cleanupAccountsNotImported) {
            // The returned outcome is ignored. Any archiving errors are already in
            // statistics.getImportErrors().
            archiveAccountsNotImported(statistics);
        }

        // Only errors whose reason is VALIDATION_FAILED make the outcome carry errors. Other
        // failures still return ok, with the errors kept inside the statistics.
        if (statistics.getImportErrors().getReasons().contains(ErrorCollection.Reason.VALIDATION_FAILED)) {
            return ServiceOutcomeImpl.from(statistics.getImportErrors(), statistics);
        }

        return ServiceOutcomeImpl.ok(statistics);
    }

    /**
     * Returns the first non-blank name recorded for the key, and records the given name when there
     * is none yet. A stored blank name is replaced by the next one offered, so it never causes a
     * mismatch.
     */
    private String getAttributeName(String attributeKey, String attributeName, Map<String, String> attributeMap) {
        if (attributeKey == null) {
            return null;
        }
        String previousName = attributeMap.get(attributeKey);
        if (StringUtils.isBlank(previousName)) {
            attributeMap.put(attributeKey, attributeName);
            return attributeName;
        }
        return previousName;
    }

    /**
     * Every stored account that is not in the imported set is rebuilt with ARCHIVED status and
     * saved. Set membership depends on Account equality. Status is not checked first, so an
     * account that is already archived is saved and counted again.
     */
    private ServiceOutcome<ImportStatistics> archiveAccountsNotImported(ImportStatistics statistics) {
        // Archive accounts in Tempo which are not part of the import file
        Collection<Account> allAccounts = accountAOService.getAllAccounts();
        for (Account account : allAccounts) {
            if (!statistics.getImportedAccounts().contains(account)) {
                Account archivedAccount = accountFactory.createBuilder(account)
                        .status(Account.Status.ARCHIVED)
                        .build();
                ServiceOutcome<Account> updateResult = accountService.updateAccount(archivedAccount);
                if (updateResult.isValid()) {
                    statistics.increaseArchivedAccounts();
                } else {
                    statistics.getImportErrors().addErrorCollection(updateResult.getErrorCollection());
                }
            }
        }

        // The errors checked here include the ones gathered during import, because both steps
        // share one collection.
        if (statistics.getImportErrors().hasAnyErrors()) {
            return ServiceOutcomeImpl.from(statistics.getImportErrors(), null);
        } else {
            return ServiceOutcomeImpl.ok(statistics);
        }
    }

    /**
     * Lookup helper shared by all rows of one validate or import call. Projects and the full user
     * list are fetched at most once each and then reused.
     */
    public static class AccountImportContext {
        /**
         * Only this many distinct account leads are fetched ahead of time in the constructor.
         */
        private static final int SINGLE_USER_CACHE_VALIDATION_LIMIT = 1;

        private final ProjectRepository projectRepository;
        private final UserRepository userRepository;
        /**
         * These stay null until first use. getAllProjects and getAllUsers fill them on demand.
         */
        private List<TempoProject> allProjects;
        private Map<String, TempoUser> allUsers;
        private List<TempoUser> validatedUsers;

        public AccountImportContext(ProjectRepository projectRepository, UserRepository userRepository, Collection<AccountImportData> accounts) {
            this.projectRepository = projectRepository;
            this.userRepository = userRepository;
            // Runs a user query while the object is being built. defaultContext passes an empty
            // set, so its null repository is never reached here.
            this.validatedUsers = loadPreValidatedUsers(accounts);
        }

        /**
         * Scans the cached project list on every call.
         */
        public boolean isProjectUnknown(String projectKey) {
            // Returns true when no project has the key.
            return !Iterables.any(getAllProjects(), withKey(projectKey));
        }

        public static Predicate<TempoProject> withKey(final String key) {
            return new Predicate<TempoProject>() {
                @Override
                public boolean apply(TempoProject project) {
                    // Uses null-safe equality, so a null key matches a project whose key is also
                    // null.
                    return org.apache.commons.lang.StringUtils.equals(project.getKey(), key);
                }
            };
        }

        private List<TempoProject> getAllProjects() {
            // If the outcome is invalid, an empty list is cached. From then on every key counts as
            // unknown for this context, and the fetch is not retried.
            if (allProjects == null) {
                ServiceOutcome<List<TempoProject>> projects = projectRepository.getProjects();
                allProjects = projects.isValid() ? projects.get() : new ArrayList<>();
            }

            return allProjects;
        }

        /**
         * Loads all users once and caches them by username.
         *
         * @return the cached users keyed by username
         */
        private Map<String, TempoUser> getAllUsers() {
            // If two users share a username, the one loaded later replaces the earlier entry.
            if (allUsers == null) {
                allUsers = Maps.newHashMap();
                Collection<TempoUser> users = userRepository.getAllUsers();
                for (TempoUser user : users) {
                    allUsers.put(user.getUsername(), user);
                }
            }
            return allUsers;
        }


        /**
         * Answers the three overridden lookups with fixed results and without touching the
         * repositories, which are null here.
         */
        public static AccountImportContext defaultContext() {
            return new AccountImportContext(null, null, Sets.newHashSet()) {
                @Override
                public boolean isProjectUnknown(String projectKey) {
                    return false;
                }

                @Override
                public TempoProject getProject(String key) {
                    return null;
                }

                @Override
                public TempoUser getUserByNameEvenWhenUnknown(String username) {
                    return null;
                }
            };
        }

        public TempoProject getProject(String key) {
            return Iterables.find(getAllProjects(), withKey(key), null);
        }

        /**
         * Get a user by its username. If not in the system add the user to the collection of users
         *
         * @param username the name of the user
         * @return the user if one exists, else null
         */
        public TempoUser getUserByNameEvenWhenUnknown(String username) {
            // The repository result is stored even when it is null. containsKey then returns true,
            // so the same unknown username is not queried a second time.
            if (!getAllUsers().containsKey(username)) {
                getAllUsers().put(username, userRepository.getUserByNameEvenWhenUnknown(username));
            }
            return getUserByName(username);
        }

        /**
         * Get a user by its username.
         *
         * @param username the name of the user
         * @return the user if one exists, else null
         */
        public TempoUser getUserByName(String username) {
            // orElse evaluates its argument right away, so the full user list is loaded even when
            // the pre-fetched list already has a match.
            return getUserFromValidatedUserList(username)
                    .orElse(getAllUsers().get(username));
        }

        public TempoUser getUserByDisplayName(final String displayName) {
            return Iterables.find(getAllUsers().values(), new Predicate<TempoUser>() {
                @Override
                public boolean apply(TempoUser user) {
                    // Values in the map can be null because of getUserByNameEvenWhenUnknown, so
                    // each value is checked before it is read.
                    return user != null && StringUtils.equals(user.getDisplayName(), displayName);
                }
            }, null);
        }

        /**
         * Example: leads a, b, a become a, b after distinct, and the limit keeps only a. Users the
         * repository does not find are dropped.
         */
        private List<TempoUser> loadPreValidatedUsers(Collection<AccountImportData> accounts) {
            return accounts.stream()
                    .map(AccountImportData::getAccountLead)
                    .distinct()
                    .limit(SINGLE_USER_CACHE_VALIDATION_LIMIT)
                    .map(username -> userRepository.getUserByName(username))
                    .filter(user -> user != null)
                    .collect(Collectors.toList());
        }

        private Optional<TempoUser> getUserFromValidatedUserList(String username) {
            // Compares usernames with case-sensitive equals.
            return validatedUsers.stream().filter(
                    user -> user.getUsername().equals(username)).findFirst();
        }
    }
}
