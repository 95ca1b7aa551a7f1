/*
 * Build 101 upgrade: asks the accounts custom field service for the account custom field and logs
 * its name and description when the outcome is valid, or the outcome's error collection otherwise,
 * then returns null instead of messages.
 */
package com.pridedor.accounts.upgrade;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.sal.api.message.Message;
import com.pridedor.accounts.customfield.api.AccountsCustomFieldService;

import java.util.Collection;

public class UpgradeTask01AccountsCustomField extends UpgradeAccounts {

    private final AccountsCustomFieldService accountsCustomFieldService;

    public UpgradeTask01AccountsCustomField(AccountsCustomFieldService accountsCustomFieldService) {
        this.accountsCustomFieldService = accountsCustomFieldService;
    }

    @Override
    protected int getMinorBuildNumber() {
        return 1;
    }

    @Override
    public String getShortDescription() {
        return "Add Account Customfield by default and restore after our own rules";
    }

    @Override
    public Collection<Message> doUpgrade() {
        logNotification();

        // Create Account Customfield if it does not exist yet, or restore it if needed
        ServiceOutcome<CustomField> accountCustomField = accountsCustomFieldService.getAccountCustomField();
        // Only a valid outcome is read for its returned value; an invalid one is reported through
        // its error collection, and the upgrade still completes without throwing.
        if (accountCustomField.isValid()) {
            log.info("Account customfield successfully installed: " + accountCustomField.getReturnedValue().getName() + " " +
                    "(" + accountCustomField.getReturnedValue().getDescription() + ")");
        } else {
            log.error(accountCustomField.getErrorCollection());
        }
        return null;
    }
}
