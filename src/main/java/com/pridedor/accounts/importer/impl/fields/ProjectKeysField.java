/*
 * Checks a comma-separated list of project keys for an account. A global account may not list any
 * keys at all. For other accounts, each key the import context reports as unknown adds its own
 * error. Every error name is prefixed with the project-keys label.
 */
package com.pridedor.accounts.importer.impl.fields;

import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.SimpleErrorCollection;
import com.pridedor.accounts.importer.impl.AccountsImporter;
import com.pridedor.platform.api.i18n.I18nResources;
import com.pridedor.platform.api.user.UserAuthenticationContext;

import org.apache.commons.lang.StringUtils;

public class ProjectKeysField extends Field {

    public ProjectKeysField(UserAuthenticationContext authContext, I18nResources i18nResources) {
        super(authContext, i18nResources);
    }

    public ErrorCollection validate(String value, String errorPrefix, boolean global, AccountsImporter.AccountImportContext accountImportContext) {
        ErrorCollection errors = new SimpleErrorCollection();
        // Removes every space before checking, so "A, B" is treated as "A,B".
        value = StringUtils.replace(value, " ", "");
        if (StringUtils.isNotBlank(value)) {
            if (global) {
                // Adds one error for the whole list, and the individual keys are not checked.
                addImportErrorMessage(errors, errorPrefix, i18nResources.getText("tempo-accounts.error.link.account.unknown.or.global"));
            } else {
                // Commons Lang split treats adjacent commas as one separator, so "A,,B" gives
                // ["A","B"].
                String[] projectKeys = StringUtils.split(value, ",");
                for (String key : projectKeys) {
                    // Blank entries from consecutive commas are skipped. An error is added when
                    // isProjectUnknown returns true for the key.
                    if (StringUtils.isNotBlank(key) && accountImportContext.isProjectUnknown(key)) {
                        addImportErrorMessage(errors, errorPrefix, i18nResources.getText("tempo-accounts.import.error.projectkey.invalid", key));
                    }
                }
            }
        }
        return errors;

    }

    @Override
    public ErrorCollection validate(String value, String errorPrefix) {
        // Checks the keys as for a non-global account against the default import context.
        return validate(value, errorPrefix, false, AccountsImporter.AccountImportContext.defaultContext());
    }

    private void addImportErrorMessage(ErrorCollection errorCollection, String errorPrefix, String errorMsg) {
        errorCollection.addError("(" + i18nResources.getText("tempo-accounts.jira.project.keys") + ") " + errorPrefix, errorMsg);
    }
}
