/*
 * Checks that an account key is present and contains only letters, digits, underscore, dot or
 * hyphen. It reports at most one error, with the error name prefixed by the key label.
 */
package com.pridedor.accounts.importer.impl.fields;

import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.SimpleErrorCollection;
import com.pridedor.platform.api.i18n.I18nResources;
import com.pridedor.platform.api.user.UserAuthenticationContext;

import org.apache.commons.lang.StringUtils;

public class KeyField extends Field {

    public KeyField(UserAuthenticationContext authContext, I18nResources i18nResources) {
        super(authContext, i18nResources);
    }

    @Override
    public ErrorCollection validate(String value, String errorPrefix) {
        ErrorCollection errors = new SimpleErrorCollection();
        // A blank key returns right away, so the format check never runs on a null value.
        if (StringUtils.isBlank(value)) {
            addImportErrorMessage(errors, errorPrefix, i18nResources.getText("tempo-accounts.error.account.key.blank"));
            return errors;
        }
        // Deletes every allowed character, so whatever remains is the set of offending characters.
        // For example, "AB 1#" leaves " #", and that text is passed into the message.
        String illegalKeyChars = value.replaceAll("[a-zA-Z0-9_.-]", "");
        if (StringUtils.isNotEmpty(illegalKeyChars)) {
            addImportErrorMessage(errors, errorPrefix, i18nResources.getText("tempo-accounts.error.account.key.wrong.format", value, illegalKeyChars));
            return errors;
        }
        return errors;
    }

    private void addImportErrorMessage(ErrorCollection errorCollection, String errorPrefix, String errorMsg) {
        errorCollection.addError("(" + i18nResources.getText("tempo-accounts.key.label") + ") " + errorPrefix, errorMsg);
    }
}
