/*
 * Checks an optional monthly budget. A blank value passes, zero passes, and any other value must
 * parse to a non-negative int.
 */
package com.pridedor.accounts.importer.impl.fields;

import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.SimpleErrorCollection;
import com.pridedor.platform.api.i18n.I18nResources;
import com.pridedor.platform.api.user.UserAuthenticationContext;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

public class PositiveIntegerField extends Field {

    public PositiveIntegerField(UserAuthenticationContext authContext, I18nResources i18nResources) {
        super(authContext, i18nResources);
    }

    @Override
    public ErrorCollection validate(String value, String errorPrefix) {
        ErrorCollection errors = new SimpleErrorCollection();
        // Stays 0 when the value is blank, so a missing budget passes the final check.
        int budget = 0;
        if (StringUtils.isNotBlank(value)) {
            // isNumber also accepts forms such as "1.5" or "1e3". A non-number adds its error here
            // while budget stays 0, so only one error is reported.
            if (!NumberUtils.isNumber(value)) {
                errors.addError("(" + i18nResources.getText("tempo-accounts.monthlyBudget.label") + ") " + errorPrefix,
                    i18nResources.getText("tempo-accounts.error.account.monthlybudget.invalid"));
            } else {
                // Any text that does not parse as an int, such as "1.5" or a value out of int
                // range, becomes -1, and the check below reports it.
                budget = NumberUtils.toInt(value, -1);
            }
        }

        // Reports negative input such as "-5", as well as the -1 produced by a failed int parse.
        if (budget < 0) {
            errors.addError("(" + i18nResources.getText("tempo-accounts.monthlyBudget.label") + ") " + errorPrefix,
                i18nResources.getText("tempo-accounts.error.account.monthlybudget.invalid"));
        }
        return errors;
    }
}
