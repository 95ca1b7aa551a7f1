/*
 * Checks what the upgrade tasks leave on a fresh database: one default price table joined to one
 * default rate of zero, read through UpgradeTasksTest.rows. It also checks for a managed custom
 * field named Account whose id the configuration stores, with clear-on-move false and no billing
 * URL.
 */
package com.pridedor.accounts.upgrade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.atlassian.jira.config.managedconfiguration.ManagedConfigurationItemService;
import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.fields.CustomField;
import com.pridedor.accounts.HostTestCase;
import com.pridedor.accounts.configuration.AccountsConfigurationService;

import standin.HostContainer;

/** The upgrade tasks on a new database, with no old data. */
class NewInstallUpgradeTest extends HostTestCase {

    @Test
    void createsTheDefaultRateTableAndStoresTheNewAccountField() throws Exception {
        // A single expected row means the join finds exactly one table-rate pair.
        assertEquals(List.of(List.of("Tempo Default Price Table", "USD", Date.valueOf("2003-01-01"), true, "DEFAULT_RATE", 0.0)),
                UpgradeTasksTest.rows("SELECT T.NAME, T.CURRENCY_CODE, T.EFFECTIVE_DATE, T.DEFAULT_TABLE, R.LINK_TYPE, R.AMOUNT "
                        + "FROM AO_ACCT_RATE_TABLE T JOIN AO_ACCT_RATE R ON R.RATE_TABLE_ID = T.ID"));
        AccountsConfigurationService configuration = HostContainer.getComponent(AccountsConfigurationService.class);
        CustomFieldManager fields = HostContainer.getComponent(CustomFieldManager.class);
        CustomField field = fields.getCustomFieldObject(configuration.getAccountCustomFieldId());
        assertEquals("Account", field.getName());
        // The field is registered as managed with the host's managed configuration service.
        assertTrue(HostContainer.getComponent(ManagedConfigurationItemService.class).getManagedCustomField(field).isManaged());
        assertFalse(configuration.isClearAccountOnMoveIssue());
        assertEquals(null, configuration.getStoredXMLImportUrl());
    }

}
