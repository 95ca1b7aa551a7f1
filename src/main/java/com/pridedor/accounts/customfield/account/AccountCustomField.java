/*
 * Custom field type whose values are accounts. A submitted value is resolved either to a marker
 * account built with only an id, or through the index value converter and the account service.
 * Anything it cannot resolve fails validation with a translated message. The module descriptor
 * arrives through init and supplies the field's key.
 */
package com.pridedor.accounts.customfield.account;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.issue.customfields.CustomFieldType;
import com.atlassian.jira.issue.customfields.impl.FieldValidationException;
import com.atlassian.jira.issue.customfields.view.CustomFieldParams;
import com.atlassian.jira.jql.operand.QueryLiteral;
import com.atlassian.jira.plugin.customfield.CustomFieldTypeModuleDescriptor;
import com.atlassian.query.operand.SingleValueOperand;
import com.pridedor.accounts.AccountConstants;
import com.pridedor.accounts.account.api.Account;
import com.pridedor.accounts.account.api.AccountBuilderFactory;
import com.pridedor.accounts.account.api.AccountService;
import com.pridedor.platform.api.i18n.I18nResources;

import java.util.Comparator;

/**
 * The account custom field's type: its values are accounts, in their natural order.
 */
public class AccountCustomField implements CustomFieldType {
    /**
     * Accounts in their natural order; issues without an account sort last.
     */
    public static final Comparator<Account> ACCOUNT_COMPARATOR = Comparator.nullsLast(Comparator.<Account>naturalOrder());

    private final AccountService accountService;
    private final AccountBuilderFactory accountBuilderFactory;
    private final AccountIndexValueConverter accountIndexValueConverter;
    private final I18nResources i18nResources;
    /**
     * Set by init; getKey dereferences it, so init must run first.
     */
    private CustomFieldTypeModuleDescriptor descriptor;

    public AccountCustomField(AccountService accountService, AccountBuilderFactory accountBuilderFactory,
                              AccountIndexValueConverter accountIndexValueConverter, I18nResources i18nResources) {
        this.accountService = accountService;
        this.accountBuilderFactory = accountBuilderFactory;
        this.accountIndexValueConverter = accountIndexValueConverter;
        this.i18nResources = i18nResources;
    }

    @Override
    public void init(CustomFieldTypeModuleDescriptor descriptor) {
        this.descriptor = descriptor;
    }

    @Override
    public String getKey() {
        return descriptor.getCompleteKey();
    }

    /**
     * A submitted account key, id or name gives its account, a blank value none. The field's
     * markers (0 inherit, -1 none) stand as accounts of that id.
     */
    @Override
    public Account getValueFromCustomFieldParams(CustomFieldParams params) throws FieldValidationException {
        // Null here means nothing was submitted, and the field then holds no account.
        String value = new AccountCustomFieldValueProvider().getValueFromCustomFieldParams(params);
        if (value == null) {
            return null;
        }
        if (value.equals(AccountConstants.ACCOUNT_CUSTOMFIELD_INHERITANCE.toString()) || value.equals(AccountConstants.ACCOUNT_CUSTOMFIELD_NONE.toString())) {
            // Marker values become an account carrying only the parsed id; key, name and the other
            // builder arguments stay null, and the service is not consulted.
            return accountBuilderFactory.createBuilder(null, null, null, null).id(Integer.parseInt(value)).build();
        }
        // The converter resolves the raw text to an account id string through a query literal, as
        // a search value would be; null means no account matched.
        String id = accountIndexValueConverter.convertToIndexValue(new QueryLiteral(new SingleValueOperand(value), value));
        ServiceOutcome<Account> account = id == null ? null : accountService.getAccountById(Integer.parseInt(id));
        // A missing id and an invalid service outcome both end here, so the caller sees one error
        // message for either.
        if (account == null || !account.isValid()) {
            throw new FieldValidationException(i18nResources.getText("tempo-accounts.error.account.invalid"));
        }
        return account.getReturnedValue();
    }
}
