/*
 * Validates and then saves one account row at a time, turning an AccountImportData row into a
 * created or updated account plus its project links. The field validators built in the constructor
 * are shared by validate and importAccount. validate appends every problem to the row's own error
 * collection, and importAccount resolves lead, contact, category and customer through the import
 * context and field helpers before looking the account up by key. An existing account is rebuilt
 * from its stored state with the row's values and written only when something differs; otherwise a
 * new open account is created. After a successful save, the account's imported project links are
 * replaced with those named in the row.
 */
package com.pridedor.accounts.importer.impl;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.bc.ServiceOutcomeImpl;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.SimpleErrorCollection;
import com.google.common.collect.Maps;
import com.pridedor.accounts.account.api.Account;
import com.pridedor.accounts.account.api.AccountBuilderFactory;
import com.pridedor.accounts.account.api.AccountService;
import com.pridedor.accounts.account.api.DefaultAccountBuilderFactory;
import com.pridedor.accounts.attributes.api.Attribute;
import com.pridedor.accounts.attributes.api.Category;
import com.pridedor.accounts.attributes.api.CategoryService;
import com.pridedor.accounts.attributes.api.Customer;
import com.pridedor.accounts.attributes.api.CustomerService;
import com.pridedor.accounts.importer.impl.fields.CategoryField;
import com.pridedor.accounts.importer.impl.fields.CustomerField;
import com.pridedor.accounts.importer.impl.fields.KeyField;
import com.pridedor.accounts.importer.impl.fields.NameField;
import com.pridedor.accounts.importer.impl.fields.PositiveIntegerField;
import com.pridedor.accounts.importer.impl.fields.ProjectKeysField;
import com.pridedor.accounts.importer.impl.fields.UserField;
import com.pridedor.accounts.link.api.AccountLink;
import com.pridedor.accounts.link.api.AccountLinkService;
import com.pridedor.platform.api.i18n.I18nResources;
import com.pridedor.platform.api.user.TempoUser;
import com.pridedor.platform.api.user.UserAuthenticationContext;

import java.util.Collection;
import java.util.Map;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class AccountImporter {

	private final UserAuthenticationContext authContext;
	private final AccountBuilderFactory accountFactory;
	private final AccountService accountService;
	private final AccountLinkService accountLinkService;
	private final CategoryService categoryService;
	private final CustomerService customerService;
    private final I18nResources i18nResources;

	/**
	 * One validator per column, created once in the constructor and reused for every row this
	 * component handles; leadUsername and leadName are separate UserField instances because the
	 * lead is checked both by username and by display name.
	 */
	protected KeyField accountKey;
	protected NameField accountName;
	protected UserField leadUsername;
	protected UserField leadName;
	protected CategoryField category;
	protected CustomerField customer;
	protected UserField contact;
	protected PositiveIntegerField monthlyBudget;
	protected boolean global;
	protected ProjectKeysField jiraProjectKeys;

	@Autowired
	public AccountImporter(final UserAuthenticationContext authContext,
						   final AccountBuilderFactory accountFactory,
						   final AccountService accountService,
						   final AccountLinkService accountLinkService,
						   final CategoryService categoryService,
						   final CustomerService customerService,
                           final I18nResources i18nResources)
    {
		this.authContext = authContext;
		this.accountFactory = accountFactory;
		this.accountService = accountService;
		this.accountLinkService = accountLinkService;
		this.categoryService = categoryService;
		this.customerService = customerService;
        this.i18nResources = i18nResources;

		this.accountKey = new KeyField(this.authContext, this.i18nResources);
		this.accountName = new NameField(this.authContext, this.i18nResources);
		this.leadUsername = new UserField(this.authContext, this.i18nResources);
		this.leadName = new UserField(this.authContext, this.i18nResources);
		this.category = new CategoryField(this.authContext, this.i18nResources);
		this.customer = new CustomerField(this.authContext, this.i18nResources);
		this.contact = new UserField(this.authContext, this.i18nResources);
		this.monthlyBudget = new PositiveIntegerField(this.authContext, this.i18nResources);
		this.jiraProjectKeys = new ProjectKeysField(this.authContext, this.i18nResources);
	}

	public ErrorCollection validate(AccountImportData accountImportData, AccountsImporter.AccountImportContext accountImportContext)
    {
		Map<String, String> account = Maps.newHashMap();
		// Identifies the row in every error message, so key "ACC1" and name "Alpha" give "ACC1
		// Alpha"; string concatenation turns missing values into the text "null".
		String errorPrefix = accountImportData.getAccountKey() + " " + accountImportData.getAccountName();  

		if (account == null) {
            accountImportData.addError(errorPrefix, i18nResources.getText("tempo-accounts.error.account.invalid", new Object[0]));
            return accountImportData.getErrors();
		}

        // Each validator returns its own collection, which is merged into the row so the row ends
        // up holding every failure rather than only the first.
        accountImportData.addErrors(accountKey.validate(accountImportData.getAccountKey(), errorPrefix));
        accountImportData.addErrors(accountName.validate(accountImportData.getAccountName(), errorPrefix));
        ErrorCollection leadValidation = leadUsername.validate(accountImportData.getAccountLead(), errorPrefix, accountImportContext);

        // The lead is only invalid when neither the username nor the display name resolves
        if (!leadValidation.getErrors().isEmpty())
        {
        	ErrorCollection leadNameValidation = leadName.validateDisplayName(accountImportData.getAccountLeadName(), errorPrefix, accountImportContext);
        	
        	if (!leadNameValidation.getErrors().isEmpty())
        	{
        		// Only the username errors are recorded; the display-name errors are dropped even
        		// when both checks fail.
        		accountImportData.addErrors(leadValidation);
        	}
        }
        
		accountImportData.addErrors(monthlyBudget.validate(accountImportData.getMonthlyBudget(), errorPrefix));
		accountImportData.addErrors(category.validate(accountImportData.getCategoryKey(), accountImportData.getCategoryName(), errorPrefix));
		accountImportData.addErrors(customer.validate(accountImportData.getCustomerKey(), accountImportData.getCustomerName(), errorPrefix));
		// Unlike the other field checks, the project keys are checked together with the global
		// flag and the import context.
		accountImportData.addErrors(jiraProjectKeys.validate(accountImportData.getProjectKeys(), errorPrefix, accountImportData.isGlobal(), accountImportContext));

        // Returns the row's accumulated collection, which also contains any errors the row already
        // held before this call.
        return accountImportData.getErrors();
	}

	/**
	 * Creates or updates the account named by the row's key, then re-creates its imported project
	 * links. The returned pair holds the saved account (null if the save failed) and whether a
	 * create was attempted. Errors come back as a failed outcome that still carries that pair, so
	 * callers can report and count the row. stats is only passed on to the category and customer
	 * lookups.
	 */
	public ServiceOutcome<Pair<Account, Boolean>> importAccount(AccountImportData accountImportData,
                                                                AccountsImporter.AccountImportContext importContext,
                                                                ImportStatistics stats)
    {
		ServiceOutcome<Account> outcome;
		boolean isNewAccount = false;
		Account account = null;

		// The lead is first looked up by username. If that gives no user or a user without a key,
		// the display name is tried, and its result replaces the first only when it has a
		// non-blank username; otherwise the first result, possibly null or keyless, is kept.
		TempoUser leadUser = importContext.getUserByNameEvenWhenUnknown(accountImportData.getAccountLead());
        if (leadUser == null || leadUser.getKey() == null) {
            TempoUser leadUserFromDisplayName = importContext.getUserByDisplayName(accountImportData.getAccountLeadName());
            if (leadUserFromDisplayName != null && StringUtils.isNotBlank(leadUserFromDisplayName.getUsername())) {
                leadUser = leadUserFromDisplayName;
            }
        }
		TempoUser contactUser = importContext.getUserByNameEvenWhenUnknown(accountImportData.getContact());
		Category categoryAttribute = category.getAttribute(accountImportData.getCategoryKey(), accountImportData.getCategoryName(), categoryService, stats);
		Customer customerAttribute = customer.getAttribute(accountImportData.getCustomerKey(), accountImportData.getCustomerName(), customerService, stats);

		// A missing category or customer is sent to the builder as id -1.
		Integer categoryId = categoryAttribute == null ? -1 : categoryAttribute.getId();
		Integer customerId = customerAttribute == null ? -1 : customerAttribute.getId();

		ErrorCollection accountErrors = new SimpleErrorCollection();

        outcome = accountService.getAccountByKey(accountImportData.getAccountKey());
		if (outcome.isValid()) {
            // The builder is seeded with the stored account; a blank budget in the row keeps the
            // stored budget instead of clearing it, so a stored 500 with an empty cell stays 500.
            DefaultAccountBuilderFactory.Builder accountBuilder = accountFactory.createBuilder(outcome.getReturnedValue())
                    .name(accountImportData.getAccountName())
                    .lead(leadUser)
                    .contact(contactUser)
                    .monthlyBudget(accountImportData.getMonthlyBudgetAsNumber() != null ? accountImportData.getMonthlyBudgetAsNumber() : outcome.getReturnedValue().getMonthlyBudget())
                    .customerId(customerId)
                    .categoryId(categoryId)
                    .global(accountImportData.isGlobal());
            // Importing a row for an archived account reopens it.
            if(Account.Status.ARCHIVED.equals(outcome.getReturnedValue().getStatus())) {
                accountBuilder.status(Account.Status.OPEN);
            }

            // An unchanged row skips the write; outcome then still holds the successful lookup, so
            // links are refreshed below either way.
            if(!isAccountSame(outcome.getReturnedValue(), accountBuilder.build())) {
                outcome = accountService.updateAccount(accountBuilder.build());
            }
		} else {
            outcome = accountService.createAccount(accountFactory.createBuilder(accountImportData.getAccountKey(),
                                                            accountImportData.getAccountName(),
                                                            leadUser,
                                                            Account.Status.OPEN)
                    .contact(contactUser)
                    .monthlyBudget(accountImportData.getMonthlyBudgetAsNumber())
                    .customerId(customerId)
                    .categoryId(categoryId)
                    .global(accountImportData.isGlobal())
                    .build());
			// Set even when creation fails, so the flag tells that a create was attempted, not
			// that it succeeded.
			isNewAccount = true;
		}

		if (outcome.isValid()) {
			// Account successfully saved
			account = outcome.getReturnedValue();

            // Link failures are collected without the VALIDATION_FAILED reason and account stays
            // set, so a saved account with bad links still returns its account in the pair.
            ServiceOutcome linkOutcome = importLinks(outcome.getReturnedValue(), accountImportData, importContext);
            if (!linkOutcome.isValid()) {
                accountErrors.addErrorCollection(linkOutcome.getErrorCollection());
            }
		} else {
			accountErrors.addErrorCollection(outcome.getErrorCollection());
			// A failed save leaves account null and marks the outcome as a validation failure.
			accountErrors.addReason(ErrorCollection.Reason.VALIDATION_FAILED);
		}

        if (accountErrors.hasAnyErrors()) {
            return ServiceOutcomeImpl.from(accountErrors, Pair.of(account, isNewAccount));
        }

        return ServiceOutcomeImpl.ok(Pair.of(account, isNewAccount));
    }

    /**
     * Compares the fields the import can change, plus key and status; users and attributes are
     * matched by identity rather than by object equality.
     */
    private boolean isAccountSame(Account currentAccount, Account importedAccount) {
        return ObjectUtils.equals(currentAccount.getKey(),      importedAccount.getKey()) &&
               ObjectUtils.equals(currentAccount.getName(),     importedAccount.getName()) &&
               equalsAttribute(currentAccount.getCategory(),    importedAccount.getCategory()) &&
               equalsAttribute(currentAccount.getCustomer(),    importedAccount.getCustomer()) &&
               equalsUsers(currentAccount.getTempoContact(),    importedAccount.getTempoContact()) &&
               equalsUsers(currentAccount.getTempoLead(),       importedAccount.getTempoLead()) &&
               ObjectUtils.equals(currentAccount.getStatus(),   importedAccount.getStatus()) &&
               ObjectUtils.equals(currentAccount.getMonthlyBudget(), importedAccount.getMonthlyBudget()) &&
               currentAccount.isGlobal() == importedAccount.isGlobal();
    }

    private boolean equalsUsers(TempoUser user1, TempoUser user2) {
        // Users match by case-insensitive key, and null users and keyless users both count as the
        // empty key, so "JSmith" equals "jsmith" and null equals a keyless user.
        String user1Key = user1 == null || user1.getKey() == null ? "" : user1.getKey().toLowerCase();
        String user2Key = user2 == null || user2.getKey() == null ? "" : user2.getKey().toLowerCase();
        return user1Key.equals(user2Key);
    }

    private boolean equalsAttribute(Attribute attribute1, Attribute attribute2) {
        // Attributes match by id, with null treated as id 0.
        int id1 = attribute1 == null ? 0 : attribute1.getId();
        int id2 = attribute2 == null ? 0 : attribute2.getId();
        return id1 == id2;
    }

    private ServiceOutcome importLinks(Account account, AccountImportData accountImportData, AccountsImporter.AccountImportContext accountImportContext) {
        ErrorCollection errors = new SimpleErrorCollection();

        // All links of type IMPORTED are deleted before re-adding, so links of other types survive
        // and a project dropped from the row loses its imported link; a null project-keys cell
        // still clears the imported links.
        removeImportedLinks(account);

        if (accountImportData.getProjectKeys() != null)
        {
            // Splits on commas with empty tokens dropped, so "PRJ,,ABC" gives "PRJ" and "ABC";
            // keys the context does not know are skipped silently here.
            String[] projectKeys = StringUtils.split(accountImportData.getProjectKeys(), ",");
            for (String projectKey : projectKeys) {
                if (StringUtils.isNotBlank(projectKey)) {
                    if (!accountImportContext.isProjectUnknown(projectKey)) {
                        errors.addErrorCollection(addProjectLink(accountImportContext.getProject(projectKey).getId(), account).getErrorCollection());
                    }
                }
            }
        }

        // Errors from every addLink call are merged, so one failing link does not stop the rest
        // from being added.
        return ServiceOutcomeImpl.from(errors, null);
    }

    private ServiceOutcome<AccountLink> addProjectLink(long projectId, Account account) {
        return accountLinkService.addLink(new AccountLink.Builder(AccountLink.ScopeType.PROJECT, projectId, account.getId(), AccountLink.LinkType.IMPORTED).build(), account);
    }

    private void removeImportedLinks(Account account) {
        ServiceOutcome<Collection<AccountLink>> linksFromService = accountLinkService.getLinksByType(account, AccountLink.LinkType.IMPORTED);

        // If the existing links cannot be read, none are deleted and the new links are still added
        // afterwards.
        if (linksFromService.isValid()) {
            Collection<AccountLink> links = linksFromService.getReturnedValue();
            for (AccountLink link : links) {
                accountLinkService.deleteLink(link.getId(), account);
            }
        }
    }

}
