/*
 * Seeds a database the way an older version left it, then checks what the upgrade tasks carried
 * over. The checks cover the old settings and the newest billing URL, project links that still
 * name a project, the old price tables with their rates, and the old permission grants.
 * prepareDatabase writes the seed through the host's settings, OfBiz, permission and ActiveObjects
 * classes and plain JDBC, and the tests only read the result. rows is shared with
 * NewInstallUpgradeTest.
 */
package com.pridedor.accounts.upgrade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.atlassian.jira.permission.GlobalPermissionKey;
import com.atlassian.jira.security.GlobalPermissionManager;
import com.atlassian.jira.security.GlobalPermissionManagerImpl;
import com.atlassian.sal.api.pluginsettings.PluginSettings;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.google.common.collect.ImmutableMap;
import com.pridedor.accounts.HostTestCase;
import com.pridedor.accounts.account.ao.AccountEntity;
import com.pridedor.accounts.account.api.Account;
import com.pridedor.accounts.configuration.AccountsConfigurationService;
import com.pridedor.accounts.link.ao.AccountLinkEntity;
import com.pridedor.accounts.link.api.AccountLink;

import net.java.ao.DBParam;
import standin.HostActiveObjects;
import standin.HostContainer;
import standin.HostData;
import standin.HostDatabase;
import standin.HostLauncher;
import standin.HostOfBizStore;
import standin.HostPluginSettingsFactory;

/** The upgrade tasks on a database that an older version left: old settings, price tables, links and permissions. */
class UpgradeTasksTest extends HostTestCase {

    /**
     * The billing URL stored under the higher property id, 8 against 3, and the one the
     * configuration must end up with.
     */
    private static final String NEWEST_URL = "http://billing.example.com/accounts.xml";

    @Override
    protected void prepareDatabase(String jdbcUrl) throws Exception {
        HostDatabase.configure(jdbcUrl, "sa", "");
        try (InputStream in = HostLauncher.class.getResourceAsStream("/host-data.json")) {
            HostData.load(in);
        }
        PluginSettingsFactory settingsFactory = new HostPluginSettingsFactory();
        // The older key holds false and the newer one holds "TRUE" in upper case, so the result
        // shows both which key wins and that the value is read regardless of case.
        settingsFactory.createSettingsForKey("Tempo.Config").put("Tempo.ClearAccountOnMoveIssue", "false");
        PluginSettings accountsConfig = settingsFactory.createSettingsForKey("TempoAccounts.Config");
        accountsConfig.put("TempoAccounts.AccountCustomFieldId", "10100");
        accountsConfig.put("TempoAccounts.clearAccountOnMoveIssue", "TRUE");
        for (Object[] property : new Object[][] {{3L, "http://old.example.com/billing.xml"}, {8L, NEWEST_URL}}) {
            // Both properties share an entity name and key; each entry row is paired, by the same
            // id, with a text row that holds the URL.
            HostOfBizStore.create("OSPropertyEntry", ImmutableMap.of("id", property[0], "entityName", "Tempo.Billing",
                    "entityId", 1L, "propertyKey", "billingFileURL", "type", 6));
            HostOfBizStore.create("OSPropertyText", ImmutableMap.of("id", property[0], "value", property[1]));
        }
        GlobalPermissionManager permissions = new GlobalPermissionManagerImpl();
        // Grants the old permission keys to team-leads; the tests expect them moved to the new
        // global permissions.
        permissions.addPermission(GlobalPermissionKey.of("tempo.accounts.manage"), "team-leads");
        permissions.addPermission(GlobalPermissionKey.of("tempo.books.manage.rates"), "team-leads");

        // Opens ActiveObjects for only the account and link entities, to write rows in their
        // current layout.
        HostActiveObjects ao = HostActiveObjects.open(jdbcUrl, "sa", "", AccountEntity.class, AccountLinkEntity.class);
        AccountEntity account = ao.create(AccountEntity.class, new DBParam("KEY", "OLD"), new DBParam("NAME", "Old"),
                new DBParam("LEAD", "lead"), new DBParam("STATUS", Account.Status.OPEN));
        // 99999 names no project, so the upgrade is expected to drop that link and keep the one to
        // 10000.
        for (long project : new long[] {10000L, 99999L}) {
            ao.create(AccountLinkEntity.class, new DBParam("ACCOUNT_ID", account), new DBParam("SCOPE", project),
                    new DBParam("SCOPE_TYPE", AccountLink.ScopeType.PROJECT), new DBParam("LINK_TYPE", AccountLink.LinkType.MANUAL));
        }

        // The old tables under their former prefix are made by hand, with the old lower-case type
        // values.
        update("CREATE TABLE AO_C52AAA_RATETABLE (ID INT PRIMARY KEY, NAME VARCHAR(255), EFFECTIVE_DATE DATE, "
                + "CURRENCY_CODE VARCHAR(3), PARENT_ID INT, SCOPE_ID INT, SCOPE_TYPE VARCHAR(63), DISCOUNT DOUBLE)");
        update("CREATE TABLE AO_C52AAA_RATE (ID INT PRIMARY KEY, RATE_TABLE_ID INT, LINK_TYPE VARCHAR(63), LINK_ID INT, AMOUNT DOUBLE)");
        String table = "INSERT INTO AO_C52AAA_RATETABLE (ID, NAME, EFFECTIVE_DATE, CURRENCY_CODE, PARENT_ID, SCOPE_ID, SCOPE_TYPE, DISCOUNT) "
                + "VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
        // Table 4 is global, with no parent or scope. Table 9 is scoped to account 7 under table
        // 4, with a 12.5 discount.
        update(table, 4, "Books", Date.valueOf("2010-05-01"), "EUR", null, null, null, null);
        update(table, 9, null, Date.valueOf("2011-01-01"), "EUR", 4, 7, "account", 12.5);
        String rate = "INSERT INTO AO_C52AAA_RATE (ID, RATE_TABLE_ID, LINK_TYPE, LINK_ID, AMOUNT) VALUES (?, ?, ?, ?, ?)";
        // The default rate has a null link id; both tables hold a teamrole rate for link 3.
        update(rate, 1, 4, "defaultrate", null, 50.0);
        update(rate, 2, 4, "teamrole", 3, 80.0);
        update(rate, 3, 9, "teamrole", 3, 70.0);
    }

    @Test
    void movesTheOldSettingsAndTheNewestBillingUrlIntoTheConfiguration() {
        AccountsConfigurationService configuration = HostContainer.getComponent(AccountsConfigurationService.class);
        // 102 wrote Tempo.Config's false first; 111 then wrote TempoAccounts.Config's "TRUE"
        assertTrue(configuration.isClearAccountOnMoveIssue());
        assertEquals(Long.valueOf(10100L), configuration.getAccountCustomFieldId());
        assertEquals(NEWEST_URL, configuration.getStoredXMLImportUrl());
    }

    @Test
    void dropsTheLinkToTheMissingProject() throws Exception {
        // Only the link to the existing project is left.
        assertEquals(List.of(List.of(10000L)), rows("SELECT SCOPE FROM AO_ACCT_LINK_V1"));
    }

    @Test
    void copiesTheOldPriceTablesAndTheirRatesAndMarksTheGlobalOneDefault() throws Exception {
        // Old table 4 becomes id 1 and is marked default; table 9 points to parent 1, with its
        // scope type in upper case. rows turns SQL NULL into "null".
        assertEquals(List.of(
                        List.of("Books", Date.valueOf("2010-05-01"), "EUR", "null", "null", "null", "null", true),
                        List.of("null", Date.valueOf("2011-01-01"), "EUR", 1, "ACCOUNT", 7, 12.5, false)),
                rows("SELECT NAME, EFFECTIVE_DATE, CURRENCY_CODE, PARENT_ID, SCOPE_TYPE, SCOPE_ID, DISCOUNT, DEFAULT_TABLE "
                        + "FROM AO_ACCT_RATE_TABLE ORDER BY ID"));
        // only the global table's rates are copied; the default rate's missing link id becomes 0
        assertEquals(List.of(List.of(1, "DEFAULT_RATE", 0, 50.0), List.of(1, "TEAM_ROLE", 3, 80.0)),
                rows("SELECT RATE_TABLE_ID, LINK_TYPE, LINK_ID, AMOUNT FROM AO_ACCT_RATE ORDER BY ID"));
    }

    @Test
    void givesTheOldPermissionHoldersTheGlobalOnes() throws Exception {
        GlobalPermissionManager permissions = HostContainer.getComponent(GlobalPermissionManager.class);
        // team-leads now holds both new global permissions.
        assertTrue(permissions.getGroupNamesWithPermission(GlobalPermissionKey.of("GLOBAL_TEMPO_ACCOUNT_ADMINISTRATOR")).contains("team-leads"));
        assertTrue(permissions.getGroupNamesWithPermission(GlobalPermissionKey.of("GLOBAL_TEMPO_RATE_ADMINISTRATOR")).contains("team-leads"));
        // 109 takes the old permission away, 110 leaves it
        assertFalse(permissions.getGroupNamesWithPermission(GlobalPermissionKey.of("tempo.accounts.manage")).contains("team-leads"));
        assertTrue(permissions.getGroupNamesWithPermission(GlobalPermissionKey.of("tempo.books.manage.rates")).contains("team-leads"));
        // lead, through team-leads, may now create an account, so the new permission takes effect.
        Answer created = post("lead", REST + "/account", "{\"key\":\"NEW\",\"name\":\"New\",\"lead\":{\"username\":\"lead\"},\"status\":\"OPEN\"}");
        assertEquals(200, created.status, created.body);
    }

    /**
     * Reads every row as a list of column values. SQL NULL becomes the string "null" because
     * List.of, used for the expected rows, cannot hold null, and CLOB columns are read as strings
     * so they compare by text.
     */
    static List<List<Object>> rows(String sql) throws Exception {
        List<List<Object>> rows = new ArrayList<>();
        // Each call opens its own connection and closes it together with the result set.
        try (Connection connection = HostDatabase.getConnection();
             ResultSet result = connection.createStatement().executeQuery(sql)) {
            while (result.next()) {
                List<Object> row = new ArrayList<>();
                for (int i = 1; i <= result.getMetaData().getColumnCount(); i++) {
                    Object value = result.getObject(i);
                    row.add(value == null ? "null" : value instanceof java.sql.Clob ? result.getString(i) : value);
                }
                rows.add(row);
            }
        }
        return rows;
    }

    private static void update(String sql, Object... params) throws Exception {
        try (Connection connection = HostDatabase.getConnection();
             PreparedStatement statement = connection.prepareStatement(sql)) {
            // JDBC parameters start at 1, so params[0] binds to the first placeholder.
            for (int i = 0; i < params.length; i++) {
                statement.setObject(i + 1, params[i]);
            }
            statement.executeUpdate();
        }
    }
}
