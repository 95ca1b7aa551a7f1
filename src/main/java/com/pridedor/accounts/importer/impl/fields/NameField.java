/*
 * Checks that an account name is not blank. It adds one error, prefixed with the name label, when
 * the name is null, empty or whitespace only.
 */
package com.pridedor.accounts.importer.impl.fields;

import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.SimpleErrorCollection;
import com.pridedor.platform.api.i18n.I18nResources;
import com.pridedor.platform.api.user.UserAuthenticationContext;

import org.apache.commons.lang.StringUtils;

public class NameField extends Field {

    public NameField(UserAuthenticationContext authContext, I18nResources i18nResources) {
        super(authContext, i18nResources);
    }

    public ErrorCollection validate(String value, String errorPrefix) {
        ErrorCollection errors = new SimpleErrorCollection();
        if (StringUtils.isBlank(value)) {
            errors.addError("(" + i18nResources.getText("tempo-accounts.name.label") + ") " + errorPrefix, i18nResources.getText("tempo-accounts.error.account.name.blank"));
        }
        return errors;
    }
}
