/*
 * Wraps account storage in a permission-checked, validated service whose every method returns a
 * ServiceOutcome, with errors keyed by field name and carrying localized messages from
 * i18nResources. Writes run in a fixed order: permission check, validation, persistence through
 * AccountAOService, then an event from AccountEventManager. Most collection reads pass their
 * results through the validation service's browse filter. Single-account reads go through
 * sanitizeAccount, which strips an account down to key, name, lead, status and id when the current
 * user may not browse it. The class keeps no mutable state of its own; all state lives behind the
 * injected services.
 */
package com.pridedor.accounts.account.impl;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.bc.ServiceOutcomeImpl;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.ErrorCollection.Reason;
import com.atlassian.jira.util.SimpleErrorCollection;
import com.google.common.collect.Sets;
import com.pridedor.accounts.account.ao.AccountAOService;
import com.pridedor.accounts.account.api.Account;
import com.pridedor.accounts.account.api.AccountBuilderFactory;
import com.pridedor.accounts.account.api.AccountSearchModel;
import com.pridedor.accounts.account.api.AccountService;
import com.pridedor.accounts.attributes.api.Category;
import com.pridedor.accounts.attributes.api.CategoryType;
import com.pridedor.accounts.attributes.api.Customer;
import com.pridedor.accounts.event.AccountEventManager;
import com.pridedor.accounts.link.ao.AccountLinkAOService;
import com.pridedor.accounts.link.api.AccountLink;
import com.pridedor.accounts.link.api.AccountLink.ScopeType;
import com.pridedor.accounts.permission.api.AccountsAccessManager;
import com.pridedor.accounts.query.AccountsQueryParser;
import com.pridedor.core.permission.api.TempoPermissionManager;
import com.pridedor.platform.api.i18n.I18nResources;
import com.pridedor.platform.api.project.ProjectRepository;
import com.pridedor.platform.api.project.TempoProject;
import com.pridedor.platform.api.user.TempoUser;
import com.pridedor.platform.api.user.UserAuthenticationContext;
import com.pridedor.platform.api.user.UserRepository;

import java.util.Collection;
import java.util.Set;
import java.util.function.Predicate;

import org.apache.commons.lang3.math.NumberUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import static com.atlassian.jira.permission.ProjectPermissions.BROWSE_PROJECTS;
import static com.google.common.collect.Iterables.limit;
import static com.google.common.collect.Iterables.partition;
import static com.google.common.collect.Iterables.skip;
import static com.google.common.collect.Sets.newLinkedHashSet;
import static java.lang.Boolean.FALSE;
import static org.apache.commons.lang3.StringUtils.isBlank;

@Component
public class AccountServiceImpl implements AccountService {

    /**
     * Used only by sanitizeAccount, to log at debug level the key of each account it strips down.
     */
    private final Logger log = Logger.getLogger(getClass());

    /**
     * Every account read and write goes through this store; the methods here add checks and
     * filtering around its results.
     */
    private final AccountAOService accountAOService;
    /**
     * Used only by deleteAccount, which removes an account's links one by one before deleting the
     * account itself.
     */
    private final AccountLinkAOService accountLinkAOService;
    /**
     * Used only by sanitizeAccount to build the reduced copy of an account the user may not
     * browse.
     */
    private final AccountBuilderFactory accountBuilderFactory;
    /**
     * Gives the per-account checks: manage permission in updateAccount and browse permission in
     * sanitizeAccount.
     */
    private final AccountsAccessManager accountsAccessManager;
    /**
     * Does three jobs here: validates account contents on create and update, validates deletions,
     * and filters collections by the browse condition.
     */
    private final AccountValidationService validationService;
    private final UserAuthenticationContext authContext;
    private final UserRepository userRepository;
    /**
     * Maps issues to their current account, by issue key as an id outcome or by issue id as an
     * account outcome.
     */
    private final IssueAccountCache issueAccountCache;
    private final ProjectRepository projectRepository;

    /**
     * Gives the global administrator check used by create and delete, and the project browse check
     * in getAccountsByProject.
     */
    private final TempoPermissionManager tempoPermissionManager;
    /**
     * Read only in searchAccounts, for the cap on page size.
     */
    private final ApplicationProperties applicationProperties;
    private final AccountEventManager accountEventManager;
    /**
     * Used only in searchAccounts, to reject an invalid TQL query before any accounts are fetched.
     */
    private final AccountsQueryParser accountsQueryParser;
    /**
     * Supplies every error message text and also the locale passed to the account search.
     */
    private final I18nResources i18nResources;

    /**
     * Spring injects every dependency through this constructor, which only stores them.
     */
    @Autowired
    public AccountServiceImpl(AccountAOService accountAOService, AccountLinkAOService accountLinkAOService,
            AccountBuilderFactory accountBuilderFactory, AccountsAccessManager accountsAccessManager,
            AccountValidationService validationService, UserAuthenticationContext authContext,
            UserRepository userRepository, IssueAccountCache issueAccountCache,
            ProjectRepository projectRepository, TempoPermissionManager tempoPermissionManager,
            ApplicationProperties applicationProperties, AccountEventManager accountEventManager,
            AccountsQueryParser accountsQueryParser, I18nResources i18nResources) {
        this.accountAOService = accountAOService;
        this.accountLinkAOService = accountLinkAOService;
        this.accountBuilderFactory = accountBuilderFactory;
        this.accountsAccessManager = accountsAccessManager;
        this.validationService = validationService;
        this.authContext = authContext;
        this.userRepository = userRepository;
        this.issueAccountCache = issueAccountCache;
        this.tempoPermissionManager = tempoPermissionManager;
        this.projectRepository = projectRepository;
        this.applicationProperties = applicationProperties;
        this.accountEventManager = accountEventManager;
        this.accountsQueryParser = accountsQueryParser;
        this.i18nResources = i18nResources;
    }

    /**
     * Needs the global account administrator permission. A forbidden caller gets only the
     * FORBIDDEN error, because validation runs after the permission check returns. The created
     * event carries the account returned by the store, not the argument.
     */
    @Override
    public ServiceOutcome<Account> createAccount(Account account) {
        ErrorCollection errors = checkManageAccountsPermission();
        if (errors.hasAnyErrors()) {
            return ServiceOutcomeImpl.from(errors, null);
        }
        errors.addErrorCollection(validationService.validateAccount(account));
        if (errors.hasAnyErrors()) {
            return ServiceOutcomeImpl.from(errors, null);
        }
        // Key uniqueness is checked here, after field validation, so a duplicate key is reported
        // under "key" with Reason.VALIDATION_FAILED and nothing is written.
        if (accountAOService.getAccountByKey(account.getKey()) != null) {
            errors.addError("key", i18nResources.getText("tempo-accounts.error.account.key.alreadyexists"), Reason.VALIDATION_FAILED);
            return ServiceOutcomeImpl.from(errors, null);
        }
        Account createdAccount = accountAOService.createAccount(account);
        accountEventManager.dispatchAccountCreatedEvent(createdAccount);
        return ServiceOutcomeImpl.ok(createdAccount);
    }

    @Override
    public ServiceOutcome<Collection<Account>> getAccountsByLead(TempoUser lead) {
        // A null lead returns an error on "lead" with no value, and the store is not queried.
        if (lead == null) {
            ErrorCollection errors = new SimpleErrorCollection();
            errors.addError("lead", i18nResources.getText("tempo-accounts.error.lead.invalid"));
            return ServiceOutcomeImpl.from(errors, null);
        }
        Collection<Account> accounts = accountAOService.getAccountsByLead(lead);
        return ServiceOutcomeImpl.ok(filterByBrowseCondition(accounts));
    }

    /**
     * Leads are stored as strings. Each one is tried first as a user key and then through
     * getUserByNameEvenWhenUnknown. The set keeps one entry for users that compare equal.
     */
    @Override
    public ServiceOutcome<Collection<TempoUser>> getTempoLeads() {
        Collection<TempoUser> leads = Sets.newHashSet();
        for (String lead : accountAOService.getLeads()) {
            TempoUser user = userRepository.getUserByKey(lead);
            if (user == null) {
                user = userRepository.getUserByNameEvenWhenUnknown(lead);
            }
            leads.add(user);
        }
        return ServiceOutcomeImpl.ok(leads);
    }

    @Override
    public ServiceOutcome<Boolean> isUserAccountLead(TempoUser user) {
        // Unlike most methods here, the error outcome carries FALSE rather than null as its value.
        if (user == null) {
            ErrorCollection errorCollection = new SimpleErrorCollection();
            errorCollection.addError("user", i18nResources.getText("tempo-accounts.error.user.invalid"));
            return ServiceOutcomeImpl.from(errorCollection, FALSE);
        }
        return ServiceOutcomeImpl.ok(accountAOService.isUserAccountLead(user));
    }

    /**
     * Validates the query, fixes the page size, fetches every match, filters it by browse
     * permission, and only then cuts out the requested page. Example: limit 20, offset 40 and a
     * property value of 1000 give searchLimit 20 and chunks of 60. Every chunk is filtered, so
     * totalRecords counts all browsable matches, and the page holds browsable items 41 to 60. With
     * a null limit, pageSize reports the cap, but the full browsable set is returned without
     * paging.
     */
    @Override
    public ServiceOutcome<AccountSearchModel> searchAccounts(String tqlQuery, String query, Integer limit, Integer offset) {
        ErrorCollection errorCollection = accountsQueryParser.validateQuery(tqlQuery);
        if (errorCollection.hasAnyErrors()) {
            return ServiceOutcomeImpl.from(errorCollection, null);
        }
        int searchLimit = (limit != null) ? limit : 0;
        // NumberUtils.toInt returns 0 when the property is missing or not a number, so the cap
        // used here would then be 0.
        int defaultMaxResults = NumberUtils.toInt(applicationProperties.getDefaultBackedString("jira.search.stable.max.results"));
        // A null or zero limit means "use the default", and anything larger than the property
        // value is cut down to it.
        if (searchLimit == 0 || searchLimit > defaultMaxResults) {
            searchLimit = defaultMaxResults;
        }

        Collection<Account> accountsByQuery = accountAOService.searchAccounts(tqlQuery, query, i18nResources.getLocale());
        // A linked set keeps the order the store returned and drops duplicates, so totalRecords
        // counts distinct accounts.
        final Collection<Account> browsableAccounts = newLinkedHashSet();
        int searchOffset = (offset != null) ? offset : 0;

        // limit and filter Accounts before sending to UI
        for (Collection<Account> accountChunks : partition(accountsByQuery, searchOffset + searchLimit)) {
            browsableAccounts.addAll(filterByBrowseCondition(accountChunks));
        }

        // archivedRecords counts ARCHIVED accounts across all browsable matches, not just the
        // returned page.
        AccountSearchModel accountSearchModel = new AccountSearchModel.Builder()
                .pageSize(searchLimit)
                .offset(searchOffset)
                .totalRecords(browsableAccounts.size())
                .archivedRecords(browsableAccounts.stream().filter(archivedAccounts()).count())
                .tqlQuery(tqlQuery)
                .query(query)
                .accounts((limit == null) ? browsableAccounts :
                        newLinkedHashSet(limit(skip(browsableAccounts, searchOffset), searchLimit)))
                .build();
        return ServiceOutcomeImpl.ok(accountSearchModel);
    }

    /**
     * Compares with ==, which works because Status is an enum constant.
     */
    private static Predicate<Account> archivedAccounts() {
        return ac -> ac.getStatus() == Account.Status.ARCHIVED;
    }

    /**
     * A null or empty id set returns an empty set without querying. The ids are copied into a new
     * set before they go to the store, and the result is returned without the browse filter.
     */
    @Override
    public ServiceOutcome<Collection<Account>> getAccountsByCustomers(Set<Integer> customerIds) {
        Collection<Account> accountsByCustomer = Sets.newHashSet();
        if (customerIds != null && !customerIds.isEmpty()) {
            accountsByCustomer = accountAOService.getAccountsByCustomers(Sets.newHashSet(customerIds));
            return ServiceOutcomeImpl.ok(accountsByCustomer);
        }
        return ServiceOutcomeImpl.ok(accountsByCustomer);
    }

    /**
     * Same shape as getAccountsByCustomers: a null or empty set gives an empty result, and the
     * stored result is not browse-filtered.
     */
    @Override
    public ServiceOutcome<Collection<Account>> getAccountsByCategories(Set<Integer> categoryIds) {
        Collection<Account> accountsByCategory = Sets.newHashSet();
        if (categoryIds != null && !categoryIds.isEmpty()) {
            accountsByCategory = accountAOService.getAccountsByCategories(Sets.newHashSet(categoryIds));
            return ServiceOutcomeImpl.ok(accountsByCategory);
        }
        return ServiceOutcomeImpl.ok(accountsByCategory);
    }

    /**
     * Differs from the two methods above in that the stored result is passed through the browse
     * filter.
     */
    @Override
    public ServiceOutcome<Collection<Account>> getAccountsByCategoryTypes(Set<Integer> categoryTypeIds) {
        Collection<Account> accountsByCategoryType = Sets.newHashSet();
        if (categoryTypeIds != null && !categoryTypeIds.isEmpty()) {
            accountsByCategoryType = filterByBrowseCondition(accountAOService.getAccountsByCategoryTypes(Sets.newHashSet(categoryTypeIds)));
            return ServiceOutcomeImpl.ok(accountsByCategoryType);
        }
        return ServiceOutcomeImpl.ok(accountsByCategoryType);
    }

    /**
     * Both the scope id and the scope type are required, and the open linked accounts are then
     * browse-filtered.
     */
    @Override
    public ServiceOutcome<Collection<Account>> getOpenLinkedAccounts(Long scopeId, AccountLink.ScopeType scopeType) {
        ErrorCollection errors = validateScopeAndScopeType(scopeId, scopeType);
        if (errors.hasAnyErrors()) {
            return ServiceOutcomeImpl.from(errors, null);
        }
        return ServiceOutcomeImpl.ok(filterByBrowseCondition(accountAOService.getOpenLinkedAccounts(scopeId, scopeType)));
    }

    /**
     * The count comes straight from the store, so it can include accounts that
     * getOpenLinkedAccounts would filter out for this user.
     */
    @Override
    public ServiceOutcome<Integer> getNumberOfOpenLinkedAccounts(Long scopeId, AccountLink.ScopeType scopeType) {
        ErrorCollection errors = validateScopeAndScopeType(scopeId, scopeType);
        if (errors.hasAnyErrors()) {
            return ServiceOutcomeImpl.from(errors, null);
        }
        return ServiceOutcomeImpl.ok(accountAOService.getNumberOfOpenLinkedAccounts(scopeId, scopeType));
    }

    /**
     * When both arguments are null, only "scopeId" is reported, because the field name is picked
     * by checking scopeId first.
     */
    private ErrorCollection validateScopeAndScopeType(Long scopeId, AccountLink.ScopeType scopeType) {
        ErrorCollection errors = new SimpleErrorCollection();
        if (scopeId == null || scopeType == null) {
            errors.addError((scopeId == null) ? "scopeId" : "scopeType", i18nResources.
                    getText("tempo-accounts.error.link.scope.invalid"));
        }
        return errors;
    }

    /**
     * Counts come unfiltered from the store, with no permission check.
     */
    @Override
    public ServiceOutcome<Integer> getNumberOfOpenGlobalAccounts() {
        return ServiceOutcomeImpl.ok(accountAOService.getNumberOfOpenGlobalAccounts());
    }

    @Override
    public ServiceOutcome<Integer> getNumberOfAccountsWithStatus(Account.Status accountStatus) {
        return ServiceOutcomeImpl.ok(accountAOService.getNumberOfAccountsWithStatus(accountStatus));
    }

    /**
     * Repeats the scope checks of validateScopeAndScopeType inline. When there is no default
     * account, sanitizeAccount passes the null through, and the outcome is ok with a null value.
     */
    @Override
    public ServiceOutcome<Account> getDefaultAccount(Long scopeId, AccountLink.ScopeType scopeType) {
        if (scopeId == null || scopeType == null) {
            ErrorCollection errors = new SimpleErrorCollection();
            errors.addError((scopeId == null) ? "scopeId" : "scopeType", i18nResources.
                    getText("tempo-accounts.error.link.scope.invalid"));
            return ServiceOutcomeImpl.from(errors, null);
        }
        return ServiceOutcomeImpl.ok(sanitizeAccount(accountAOService.getDefaultAccount(scopeId, scopeType)));
    }

    /**
     * Each of the plain listing methods below fetches from the store and returns only what passes
     * the browse filter.
     */
    @Override
    public ServiceOutcome<Collection<Account>> getGlobalAccounts() {
        return ServiceOutcomeImpl.ok(filterByBrowseCondition(accountAOService.getGlobalAccounts()));
    }

    @Override
    public ServiceOutcome<Collection<Account>> getOpenGlobalAccounts() {
        return ServiceOutcomeImpl.ok(filterByBrowseCondition(accountAOService.getOpenGlobalAccounts()));
    }

    @Override
    public ServiceOutcome<Collection<Account>> getAllAccounts() {
        return ServiceOutcomeImpl.ok(filterByBrowseCondition(accountAOService.getAllAccounts()));
    }

    /**
     * skipArchivedAccounts is passed unchanged to the store; only browse filtering happens here.
     */
    @Override
    public ServiceOutcome<Collection<Account>> getAccounts(boolean skipArchivedAccounts) {
        return ServiceOutcomeImpl.ok(filterByBrowseCondition(accountAOService.getAccounts(skipArchivedAccounts)));
    }

    /**
     * A blank key is rejected before the cache is consulted. A valid key yields an account id,
     * which getAccountForIssue resolves, checks and sanitizes.
     */
    @Deprecated
    @Override
    public ServiceOutcome<Account> getCurrentAccountForIssue(String issueKey) {
        ErrorCollection errors = new SimpleErrorCollection();
        if (isBlank(issueKey)) {
            errors.addError("issueKey", i18nResources.getText("tempo-accounts.error.issue.key.blank"));
            return ServiceOutcomeImpl.from(errors, null);
        }

        ServiceOutcome<Integer> accountIdResult = issueAccountCache.getCurrentAccountForIssue(issueKey);
        return getAccountForIssue(errors, accountIdResult);
    }

    /**
     * The cache returns the account object directly. On failure, the "customFieldValue" error is
     * added to the cache's own error collection, which is then returned. A valid outcome holding
     * null becomes ok(null) through sanitizeAccount.
     */
    @Override
    public ServiceOutcome<Account> getCurrentAccountForIssue(long issueId) {
        ServiceOutcome<Account> currentAccount = issueAccountCache.getCurrentAccountObjectForIssue(issueId);
        if (!currentAccount.isValid()) {
            ErrorCollection errorCollection = currentAccount.getErrorCollection();
            errorCollection.addError("customFieldValue", i18nResources.getText("tempo-accounts.error.customfield.value.nan"));
            return ServiceOutcomeImpl.from(errorCollection, null);
        }

        return ServiceOutcomeImpl.ok(sanitizeAccount(currentAccount.get()));
    }

    /**
     * Adds to the caller's error collection, so any earlier errors are returned too. An invalid id
     * outcome and an id with no stored account both report under "customFieldValue"; the second
     * passes the id as a message argument.
     */
    private ServiceOutcome<Account> getAccountForIssue(ErrorCollection errors, ServiceOutcome<Integer> accountIdResult) {
        if (!accountIdResult.isValid()) {
            errors.addError("customFieldValue", i18nResources.getText("tempo-accounts.error.customfield.value.nan"));
            return ServiceOutcomeImpl.from(errors, null);
        }

        Account account = accountAOService.getAccountById(accountIdResult.getReturnedValue());
        if (account == null) {
            errors.addError("customFieldValue", i18nResources.getText("tempo-accounts.error.account.id.notfound", accountIdResult.getReturnedValue()));
            return ServiceOutcomeImpl.from(errors, null);
        }
        return ServiceOutcomeImpl.ok(sanitizeAccount(account));
    }

    /**
     * The category is checked for null, and skipArchived is passed through to the store.
     */
    @Override
    public ServiceOutcome<Collection<Account>> getAccountsByCategory(Category category, boolean skipArchived) {
        if (category == null) {
            ErrorCollection errors = new SimpleErrorCollection();
            errors.addError("category", i18nResources.getText("tempo-accounts.error.category.invalid"));
            return ServiceOutcomeImpl.from(errors, null);
        }
        return ServiceOutcomeImpl.ok(filterByBrowseCondition(accountAOService.getAccountsByCategory(category, skipArchived)));
    }

    @Override
    public ServiceOutcome<Collection<Account>> getAccountsByCategoryType(CategoryType categoryType) {
        if (categoryType == null) {
            ErrorCollection errors = new SimpleErrorCollection();
            errors.addError("categoryType", i18nResources.getText("tempo-accounts.error.category.type.invalid"));
            return ServiceOutcomeImpl.from(errors, null);
        }
        return ServiceOutcomeImpl.ok(filterByBrowseCondition(accountAOService.getAccountsByCategoryType(categoryType)));
    }

    @Override
    public ServiceOutcome<Collection<Account>> getAccountsByCustomer(Customer customer, boolean skipArchived) {
        if (customer == null) {
            ErrorCollection errors = new SimpleErrorCollection();
            errors.addError("customer", i18nResources.getText("tempo-accounts.error.customer.invalid"));
            return ServiceOutcomeImpl.from(errors, null);
        }
        return ServiceOutcomeImpl.ok(filterByBrowseCondition(accountAOService.getAccountsByCustomer(customer, skipArchived)));
    }

    /**
     * The customer is checked before the status, so when both are null only the "customer" error
     * is returned.
     */
    @Override
    public ServiceOutcome<Collection<Account>> getAccountsByCustomer(Customer customer, Account.Status status) {
        ErrorCollection errors = new SimpleErrorCollection();
        if (customer == null) {
            errors.addError("customer", i18nResources.getText("tempo-accounts.error.customer.invalid"));
            return ServiceOutcomeImpl.from(errors, null);
        }
        if (status == null) {
            errors.addError("status", i18nResources.getText("tempo-accounts.error.account.status.invalid"));
            return ServiceOutcomeImpl.from(errors, null);
        }
        return ServiceOutcomeImpl.ok(filterByBrowseCondition(accountAOService.getAccountsByCustomer(customer, status)));
    }

    @Override
    public ServiceOutcome<Collection<Account>> getAccountsByStatus(Account.Status status) {
        if (status == null) {
            ErrorCollection errors = new SimpleErrorCollection();
            errors.addError("status", i18nResources.getText("tempo-accounts.error.account.status.invalid"));
            return ServiceOutcomeImpl.from(errors, null);
        }
        return ServiceOutcomeImpl.ok(filterByBrowseCondition(accountAOService.getAccountsByStatus(status)));
    }

    /**
     * Access is decided by the project, not by each account. The project must resolve to a valid
     * outcome, and the current user needs BROWSE_PROJECTS on it. The accounts for the PROJECT
     * scope are then returned without the browse filter or sanitizing.
     */
    @Override
    public ServiceOutcome<Collection<Account>> getAccountsByProject(long projectId) {
        ErrorCollection errorCollection = new SimpleErrorCollection();
        ServiceOutcome<TempoProject> project = projectRepository.getProject(projectId);

        if ((project == null) || !project.isValid()) {
            errorCollection.addError("project", i18nResources.getText("tempo-accounts.error.project.notfound"));
            return ServiceOutcomeImpl.from(errorCollection, null);
        }
        if (!tempoPermissionManager.hasUserProjectPermission(BROWSE_PROJECTS.permissionKey(), project.get(), authContext.getAuthenticatedUser())) {
            errorCollection.addError("project", i18nResources.getText("tempo-accounts.error.permission.noBrowseProjectPermission"));
            return ServiceOutcomeImpl.from(errorCollection, null);
        }
        return ServiceOutcomeImpl.ok(accountAOService.getAccountsByScope(projectId, ScopeType.PROJECT));
    }


    /**
     * Shares its lookup with getAccountId, then sanitizes the result. A failed lookup returns its
     * errors unchanged.
     */
    @Override
    public ServiceOutcome<Account> getAccountByKey(String accountKey) {
        ServiceOutcome<Account> accountByKeyWithoutSanitizing = getAccountByKeyWithoutSanitizing(accountKey);
        if (!accountByKeyWithoutSanitizing.isValid()) {
            return ServiceOutcomeImpl.from(accountByKeyWithoutSanitizing.getErrorCollection());
        }
        return ServiceOutcomeImpl.ok(sanitizeAccount(accountByKeyWithoutSanitizing.get()));
    }

    /**
     * The id comes from the unsanitized account; sanitizing would keep the id anyway.
     */
    @Override
    public ServiceOutcome<Integer> getAccountId(String accountKey) {
        ServiceOutcome<Account> accountByKeyWithoutSanitizing = getAccountByKeyWithoutSanitizing(accountKey);
        if (!accountByKeyWithoutSanitizing.isValid()) {
            return ServiceOutcomeImpl.from(accountByKeyWithoutSanitizing.getErrorCollection());
        }
        return ServiceOutcomeImpl.ok(accountByKeyWithoutSanitizing.get().getId());
    }

    /**
     * A blank key fails with no reason set. A key with no stored account fails with
     * Reason.NOT_FOUND, which callers can tell apart from validation errors.
     */
    private ServiceOutcome<Account> getAccountByKeyWithoutSanitizing(String key) {
        ErrorCollection errors = new SimpleErrorCollection();
        if (isBlank(key)) {
            errors.addError("key", i18nResources.getText("tempo-accounts.error.account.key.blank"));
            return ServiceOutcomeImpl.from(errors, null);
        }
        Account account = accountAOService.getAccountByKey(key);
        if (account == null) {
            errors.addError("key", i18nResources.getText("tempo-accounts.error.account.notfound"), Reason.NOT_FOUND);
            return ServiceOutcomeImpl.from(errors, null);
        }
        return ServiceOutcomeImpl.ok(account);
    }

    /**
     * There is no range check on the id; an unknown id simply comes back from the store as null
     * and is reported as NOT_FOUND.
     */
    @Override
    public ServiceOutcome<Account> getAccountById(int id) {
        ErrorCollection errors = new SimpleErrorCollection();
        Account account = accountAOService.getAccountById(id);
        if (account == null) {
            errors.addError("id", i18nResources.getText("tempo-accounts.error.account.invalid"), Reason.NOT_FOUND);
            return ServiceOutcomeImpl.from(errors, null);
        }
        return ServiceOutcomeImpl.ok(sanitizeAccount(account));
    }

    /**
     * Same pattern as the key lookup: a blank name gives a plain error, and an unknown name gives
     * Reason.NOT_FOUND.
     */
    @Override
    public ServiceOutcome<Account> getAccountByName(String name) {
        ErrorCollection errors = new SimpleErrorCollection();
        if (isBlank(name)) {
            errors.addError("name", i18nResources.getText("tempo-accounts.error.account.name.blank"));
            return ServiceOutcomeImpl.from(errors, null);
        }
        Account account = accountAOService.getAccountByName(name);
        if (account == null) {
            errors.addError("name", i18nResources.getText("tempo-accounts.error.account.name.invalid"), Reason.NOT_FOUND);
            return ServiceOutcomeImpl.from(errors, null);
        }
        return ServiceOutcomeImpl.ok(sanitizeAccount(account));
    }

    /**
     * Order: global administrator permission, existence, deletion validation, link removal,
     * account deletion. Each failure returns FALSE with its errors. The deleted event fires only
     * when the store reports success, and that boolean is the outcome value.
     */
    @Override
    public ServiceOutcome<Boolean> deleteAccount(int id) {
        ErrorCollection errors = checkManageAccountsPermission();
        if (errors.hasAnyErrors()) {
            return ServiceOutcomeImpl.from(errors, FALSE);
        }

        Account account = accountAOService.getAccountById(id);
        if (account == null) {
            errors.addError("account", i18nResources.getText("tempo-accounts.error.account.invalid"), Reason.NOT_FOUND);
            return ServiceOutcomeImpl.from(errors, FALSE);
        }
        // The validation result replaces the collection, which is empty at this point because
        // every earlier error returned.
        errors = validationService.validateDeletionOf(account);
        if (errors.hasAnyErrors()) {
            return ServiceOutcomeImpl.from(errors, FALSE);
        }
        for (AccountLink link : accountLinkAOService.getLinks(id)) {
            accountLinkAOService.deleteLink(link.getId());
        }
        boolean deleteAccount = accountAOService.deleteAccount(id);
        if (deleteAccount) {
            accountEventManager.dispatchAccountDeletedEvent(account);
        }
        return ServiceOutcomeImpl.ok(deleteAccount);
    }

    @Override
    public ServiceOutcome<Account> updateAccount(Account account) {
        // The old account is read before the update: the caller must be allowed to manage it, and
        // its category is compared with the new one.
        Account oldAccount = accountAOService.getAccountById(account.getId());
        // Uses the per-account manage permission rather than the global one. A null old account
        // yields no error here, so the flow continues to validation and the store update before
        // being reported as not found under "id".
        ErrorCollection errors = checkManageAccountPermission(oldAccount);
        if (errors.hasAnyErrors()) {
            return ServiceOutcomeImpl.from(errors, null);
        }
        errors.addErrorCollection(validationService.validateAccount(account));
        if (errors.hasAnyErrors()) {
            return ServiceOutcomeImpl.from(errors, null);
        }
        Account updatedAccount = accountAOService.updateAccount(account);
        // A category-changed event fires when a category is added, removed or replaced. Example:
        // old category id 3 and new id 5 fire it; both null, or both id 3, do not. The updated
        // event is always sent after it.
        if (updatedAccount != null && oldAccount != null) {
            if (oldAccount.getCategory() != null) {
                if (updatedAccount.getCategory() == null || (updatedAccount.getCategory().getId() != oldAccount.getCategory().getId())) {
                    accountEventManager.dispatchAccountCategoryChangedEvent(updatedAccount);
                }
            } else if (updatedAccount.getCategory() != null) {
                accountEventManager.dispatchAccountCategoryChangedEvent(updatedAccount);
            }
        } else {
            errors.addError("id", i18nResources.getText("tempo-accounts.error.account.notfound"));
            return ServiceOutcomeImpl.from(errors, null);
        }
        accountEventManager.dispatchAccountUpdatedEvent(updatedAccount);
        return ServiceOutcomeImpl.ok(updatedAccount);
    }

    /**
     * A null account yields an empty collection, so the check passes; updateAccount depends on
     * this and handles the missing account later.
     */
    private ErrorCollection checkManageAccountPermission(Account account) {
        ErrorCollection errors = new SimpleErrorCollection();
        if (account != null && !accountsAccessManager.hasManageAccountPermission(authContext.getAuthenticatedUser(), account)) {
            errors.addError("", i18nResources.getText("tempo-accounts.error.permission.noManageAccountsPermission"), Reason.FORBIDDEN);
        }
        return errors;
    }

    /**
     * The empty field name leaves the FORBIDDEN error unattached to any input field.
     */
    private ErrorCollection checkManageAccountsPermission() {
        ErrorCollection errors = new SimpleErrorCollection();
        if (!tempoPermissionManager.hasUserGlobalPermission("GLOBAL_TEMPO_ACCOUNT_ADMINISTRATOR", authContext.getAuthenticatedUser())) {
            errors.addError("", i18nResources.getText("tempo-accounts.error.permission.noManageAccountsPermission"), Reason.FORBIDDEN);
        }
        return errors;
    }

    /**
     * All browse filtering in this class goes through this one method, so the filter rule lives in
     * the validation service.
     */
    private Collection<Account> filterByBrowseCondition(Collection<Account> unfilteredAccounts) {
        return validationService.filterByBrowseCondition(unfilteredAccounts);
    }


    /**
     * Uses findAuthenticatedUser, so an anonymous caller reaches the access manager as null
     * instead of failing here. A browsable account is returned as the same object. Otherwise a new
     * account is built from key, name, lead, status and id only, so every other field is left at
     * whatever the builder gives by default.
     */
    private Account sanitizeAccount(Account unsanitizedAccount) {
        if (unsanitizedAccount == null) {
            return null;
        }
        if (accountsAccessManager.hasBrowseAccountPermission(authContext.findAuthenticatedUser().orNull(), unsanitizedAccount)) {
            return unsanitizedAccount;
        }
        log.debug("Sanitizing account: " + unsanitizedAccount.getKey());
        return accountBuilderFactory.createBuilder(unsanitizedAccount.getKey(), unsanitizedAccount.getName(), unsanitizedAccount.getTempoLead(),
                unsanitizedAccount.getStatus())
                .id(unsanitizedAccount.getId())
                .build();
    }


}
