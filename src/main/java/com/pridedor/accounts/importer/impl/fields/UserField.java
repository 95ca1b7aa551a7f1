/*
 * Validates the account lead, either by username or by display name, against the users known to
 * the import context. Both paths share validateName. It reports a blank value as an invalid lead
 * and a value with no matching user as an invalid lead user, so at most one error is returned.
 */
package com.pridedor.accounts.importer.impl.fields;

import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.SimpleErrorCollection;
import com.google.common.base.Predicate;
import com.pridedor.accounts.importer.impl.AccountsImporter;
import com.pridedor.platform.api.i18n.I18nResources;
import com.pridedor.platform.api.user.UserAuthenticationContext;

import org.apache.commons.lang.StringUtils;

public class UserField extends Field{

    public UserField(UserAuthenticationContext authContext, I18nResources i18nResources) {
        super(authContext, i18nResources);
    }

    @Override
    public ErrorCollection validate(String value, String errorPrefix) {
        // Looks the username up in the default import context.
        return validate(value, errorPrefix, AccountsImporter.AccountImportContext.defaultContext());
    }

    public ErrorCollection validate(String username, String errorPrefix, final AccountsImporter.AccountImportContext accountImportContext) {
        // The predicate returns true when no user has this username, and that result triggers the
        // not-found error.
        return validateName(username, errorPrefix, new Predicate<String>() {
            @Override
            public boolean apply(String name) {
                return accountImportContext.getUserByName(name) == null;
            }
        });
    }

    /**
     * Same check as validate, but the lookup is by display name through getUserByDisplayName.
     */
    public ErrorCollection validateDisplayName(String displayName, String errorPrefix, final AccountsImporter.AccountImportContext accountImportContext) {
        return validateName(displayName, errorPrefix, new Predicate<String>() {
            @Override
            public boolean apply(String name) {
                return accountImportContext.getUserByDisplayName(name) == null;
            }
        });
    }

    private ErrorCollection validateName(String name, String errorPrefix, Predicate<String> userByNamePredicate) {
        ErrorCollection errors = new SimpleErrorCollection();

        // Null, empty or whitespace-only text is reported here, and the lookup predicate runs only
        // for non-blank names.
        if (StringUtils.isBlank(name)) {
            // Both errors use the lead label as their prefix. Only the message key differs, and it
            // tells a blank value apart from an unknown user.
            errors.addError("(" + i18nResources.getText("tempo-accounts.lead") + ") " + errorPrefix, i18nResources.getText("tempo-accounts.error.lead.invalid"));
        } else if (userByNamePredicate.apply(name)) {
            errors.addError("(" + i18nResources.getText("tempo-accounts.lead") + ") " + errorPrefix, i18nResources.getText("tempo-accounts.error.lead.invalid.user"));
        }
        return errors;
    }
}
