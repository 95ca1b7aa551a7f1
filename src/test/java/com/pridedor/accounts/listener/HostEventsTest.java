/*
 * Tests the accounts listeners end to end by calling the host's REST endpoints, which fire the
 * host's events. Setup creates five open accounts, links four of them to projects and puts the
 * account field on the default screen. Each test then creates, moves, edits or deletes an issue,
 * project, user or account, and reads back what the listeners left. The accounts, links and issues
 * persist from one test to the next, and the field id is read once and kept for building issue
 * bodies.
 */
package com.pridedor.accounts.listener;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.pridedor.accounts.HostTestCase;
import com.pridedor.accounts.configuration.AccountsConfigurationService;
import com.pridedor.accounts.rates.ao.RateAOService;
import com.pridedor.accounts.rates.api.RateTable;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.HostContainer;

/** The listeners, driven through the host's endpoints, which fire the host's events. */
class HostEventsTest extends HostTestCase {

    /**
     * Base path of the host's own REST API; REST is the base path of the endpoints under test.
     */
    static final String API = "/rest/api/2";
    /**
     * Id of the account custom field, read once in setup; issue bodies use it as the JSON key that
     * carries an account key.
     */
    String field;

    @BeforeAll
    void accountsLinkedToProjectsAndTheFieldOnTheScreen() throws Exception {
        // The accounts are created in this order, and the links below and the later reads of
        // account 5 as SPARE depend on their ids being 1 to 5.
        field = get("admin", REST + "/field").json().get("id").getTextValue();
        for (String key : new String[] {"DEVONLY", "SUPA", "SUPDEFAULT", "OPSA", "SPARE"}) {
            assertEquals(200, post("admin", REST + "/account", "{\"key\":\"" + key + "\",\"name\":\"" + key + "\",\"lead\":{\"name\":\"lead\"},"
                    + "\"customer\":{\"key\":\"C\",\"name\":\"C\"},\"category\":{\"key\":\"K\",\"name\":\"K\"},\"status\":\"OPEN\"}").status);
        }
        // DEVONLY goes alone to project 10000 (DEV), SUPA and SUPDEFAULT both go to 10002 (SUP)
        // with SUPDEFAULT marked default, and OPSA goes to 10001 (OPS); SPARE is left unlinked.
        link(1, 10000, false);
        link(2, 10002, false);
        link(3, 10002, true);
        link(4, 10001, false);
        // Puts the field on the default screen so that the issue create and edit calls below can
        // set it.
        assertEquals(200, post("admin", API + "/screens/addToDefault/" + field, null).status);
    }

    /**
     * Makes a manual, project-scoped link; byDefault marks the account the project falls back to
     * when it has several.
     */
    void link(int account, long project, boolean byDefault) throws Exception {
        assertEquals(200, post("admin", REST + "/link", "{\"scopeType\":\"PROJECT\",\"scope\":" + project + ",\"accountId\":" + account
                + ",\"linkType\":\"MANUAL\",\"defaultAccount\":" + byDefault + "}").status);
    }

    /**
     * The extra fields are pasted inside the JSON object as given, so they must start with a
     * comma. Example: ",\"<field>\":\"SUPA\"". Returns the new issue key, and a status other than
     * 201 fails with the body as the message.
     */
    String create(String project, String more) throws Exception {
        Answer answer = post("lead", API + "/issue", "{\"project\":\"" + project + "\",\"issuetype\":\"Task\",\"summary\":\"s\"" + more + "}");
        assertEquals(201, answer.status, answer.body);
        return answer.json().get("key").getTextValue();
    }

    String current(String issueKey) throws Exception {
        Answer answer = get("admin", REST + "/account/issue/" + issueKey + "/current");
        // An empty body means the issue has no current account, which is returned as null.
        return answer.body.isEmpty() ? null : answer.json().get("key").getTextValue();
    }

    void setAccount(String issueKey, String value) throws Exception {
        // The value is an account key; the tests also send "0" to leave the issue with no account.
        assertEquals(204, put("admin", API + "/issue/" + issueKey, "{\"" + field + "\":\"" + value + "\"}").status);
    }

    @Test
    void aCreatedIssueGetsItsProjectsOnlyOpenAccountElseTheDefaultOne() throws Exception {
        // DEV has one linked account, so it is used. SUP has two, so the one linked as default is
        // used.
        assertEquals("DEVONLY", current(create("DEV", "")));
        assertEquals("SUPDEFAULT", current(create("SUP", "")));
        // a value given wins; the none marker stays empty
        assertEquals("SUPA", current(create("SUP", ",\"" + field + "\":\"SUPA\"")));
        assertNull(current(create("SUP", ",\"" + field + "\":\"-1\"")));
    }

    @Test
    void aMovedIssueLosesItsAccountWhenTheSettingSaysSo() throws Exception {
        String key = create("DEV", "");
        // The move setting starts off false, so the moved issue keeps DEVONLY.
        String moved = post("admin", API + "/issue/" + key + "/move", "{\"project\":\"SUP\"}").json().get("key").getTextValue();
        assertEquals("DEVONLY", current(moved));
        // Switched on through the configuration bean, and switched back in finally so that later
        // tests see the default.
        HostContainer.getComponent(AccountsConfigurationService.class).setClearAccountOnMoveIssue(true);
        try {
            String again = post("admin", API + "/issue/" + moved + "/move", "{\"project\":\"DEV\"}").json().get("key").getTextValue();
            assertNull(current(again));
        } finally {
            HostContainer.getComponent(AccountsConfigurationService.class).setClearAccountOnMoveIssue(false);
        }
    }

    @Test
    void aSubTaskMadeAnIssueGetsItsFormerParentsAccount() throws Exception {
        // DEV-3 is DEV-1's sub-task here; clearing DEV-3's own account means the SUPA it ends up
        // with can only come from its former parent.
        setAccount("DEV-1", "SUPA");
        setAccount("DEV-3", "0");
        assertNull(current("DEV-3"));
        assertEquals(204, put("admin", API + "/issue/DEV-3", "{\"issuetype\":\"Task\",\"parent\":null}").status);
        assertEquals("SUPA", current("DEV-3"));
    }

    @Test
    void aDeletedProjectLosesItsLinks() throws Exception {
        // OPS (10001) holds only the OPSA link, and the check looks from both sides: the project's
        // links and account 4's links.
        assertEquals(1, get("admin", REST + "/link/project/10001").json().size());
        assertEquals(204, delete("admin", API + "/project/OPS").status);
        assertEquals(0, get("admin", REST + "/link/project/10001").json().size());
        assertEquals(0, get("admin", REST + "/account/4/link").json().size());
    }

    @Test
    void anUpdatedProfileShowsInTheAccountsTheUserLeads() throws Exception {
        // Account 5 is SPARE and is led by "lead"; the name is read again by key and by id after
        // the profile change.
        assertEquals("Lee Lead", get("admin", REST + "/account/5").json().get("lead").get("displayname").getTextValue());
        assertEquals(204, put("lead", API + "/user?username=lead", "{\"displayName\":\"Lena Lead\"}").status);
        assertEquals("Lena Lead", get("admin", REST + "/account/key/SPARE").json().get("lead").get("displayname").getTextValue());
        assertEquals("Lena Lead", get("admin", REST + "/account/5").json().get("lead").get("displayname").getTextValue());
    }

    @Test
    void aDeletedAccountTakesItsRateTableAlong() throws Exception {
        RateAOService rates = HostContainer.getComponent(RateAOService.class);
        Answer spare = post("admin", REST + "/account", "{\"key\":\"GONE\",\"name\":\"GONE\",\"lead\":{\"name\":\"lead\"},\"status\":\"OPEN\","
                + "\"customer\":{\"key\":\"C\",\"name\":\"C\"},\"category\":{\"key\":\"K\",\"name\":\"K\"}}");
        int id = spare.json().get("id").getIntValue();
        // A table scoped to the new account, with the default table as its parent, so that there
        // is something for the delete to take along.
        assertNotNull(rates.createRateTable(new RateTable.Builder("EUR").parent(rates.getDefaultRateTable())
                .scopeType(RateTable.ScopeType.ACCOUNT).scopeId(id).build()));
        assertEquals(200, delete("admin", REST + "/account/" + id).status);
        assertNull(rates.getRateTableByScope(RateTable.ScopeType.ACCOUNT, id));
    }

    @Test
    void anIssuesCurrentAccountFollowsItsChanges() throws Exception {
        // Two changes in a row check that the current account follows the latest value and not
        // only the first.
        setAccount("DEV-2", "DEVONLY");
        assertEquals("DEVONLY", current("DEV-2"));
        setAccount("DEV-2", "SPARE");
        assertEquals("SPARE", current("DEV-2"));
    }
}
