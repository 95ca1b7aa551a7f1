/*
 * Calls each action page under /secure, both as plain execute and as !default. A signed-in admin
 * must get the invalid-licence page and an anonymous request must get a 401 permission violation.
 * A second test covers pages whose own checks answer before those base checks. Both tests use the
 * account and customer made once beforehand.
 */
package com.pridedor.accounts.account.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import com.pridedor.accounts.HostTestCase;

class PagesTest extends HostTestCase {

    /**
     * Set once before all tests; it fills the id parameter of every page except CustomerView.
     */
    private int accountId;
    private int customerId;

    @BeforeAll
    void createAnAccount() throws Exception {
        Answer account = post("admin", REST + "/account", "{\"key\":\"PG\",\"name\":\"Pages\",\"lead\":{\"name\":\"lead\"},"
                + "\"customer\":{\"key\":\"PGC\",\"name\":\"Pages customer\"},\"category\":{\"key\":\"PGK\",\"name\":\"Pages category\"}}");
        assertEquals(200, account.status, account.body);
        accountId = account.json().get("id").getIntValue();
        customerId = account.json().get("customer").get("id").getIntValue();
    }

    @ParameterizedTest
    @ValueSource(strings = {"TempoAccounts", "TempoAccount", "CustomerView", "ManageCategoriesView", "ManageCustomersView",
            "ManageImportExportView", "AccountsConfigurationView", "LinkedAccountsView", "ManageRatesView", "PriceTable",
            "TempoExpenseCategories"})
    void pageAnswersTheInvalidLicenceToAdminAndThePermissionViolationWithoutSignIn(String alias) throws Exception {
        // CustomerView takes the customer id; every other page takes the account id, and all get
        // projectKey=OPS.
        String query = "?id=" + ("CustomerView".equals(alias) ? customerId : accountId) + "&projectKey=OPS";
        // "" runs the action's execute and "!default" its doDefault, so both entry points are
        // checked.
        for (String command : new String[] {"", "!default"}) {
            Answer admin = get("admin", "/secure/" + alias + command + ".jspa" + query);
            assertEquals(200, admin.status, alias + command);
            assertTrue(admin.body.contains("<h1>Invalid Licence</h1>"), admin.body);
            Answer anonymous = get(null, "/secure/" + alias + command + ".jspa" + query);
            assertEquals(401, anonymous.status, alias + command);
            assertTrue(anonymous.body.contains("Permission violation"), anonymous.body);
        }
    }

    @Test
    void checksBeforeTheBaseChecksAnswerTheirOwnResults() throws Exception {
        // the configuration page's admin check is on doDefault only
        assertEquals(403, get("viewer", "/secure/AccountsConfigurationView!default.jspa").status);
        // Without !default the admin check is skipped, so the viewer reaches the base checks and
        // sees the licence page.
        assertTrue(get("viewer", "/secure/AccountsConfigurationView.jspa").body.contains("Invalid Licence"));
        // an unknown customer: the result "none", nothing rendered, even without sign-in
        Answer unknown = get(null, "/secure/CustomerView.jspa?id=999");
        // Status 200 with an empty body: the "none" result, reached before the sign-in check.
        assertEquals(200, unknown.status);
        assertEquals("", unknown.body);
        // linked accounts need project administration and account administration after the base checks
        assertEquals(403, get("admin", "/secure/LinkedAccountsView.jspa").status);
        // The lead with a project key is still refused.
        assertEquals(403, get("lead", "/secure/LinkedAccountsView.jspa?projectKey=DEV").status);
        // Admin with a project key passes both checks and reaches the licence page.
        assertTrue(get("admin", "/secure/LinkedAccountsView.jspa?projectKey=DEV").body.contains("Invalid Licence"));
    }
}
