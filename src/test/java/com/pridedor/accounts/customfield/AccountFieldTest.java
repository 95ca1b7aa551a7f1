/*
 * Checks the Account custom field end to end. A per-class setup creates three accounts, links
 * ACME1 to project 10000 and ACME2 to project 10002, makes GLOB global, gives a category a type
 * and sets the field on four issues. Each test then reads that fixed state back through the
 * field's REST resource, the host's issue search with the account query functions, the search form
 * and its input transformer, the statistics resource and the current-account resource. A test that
 * changes shared state, such as the stored field id, puts it back before it ends.
 */
package com.pridedor.accounts.customfield;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.search.searchers.transformer.SearchInputTransformer;
import com.atlassian.jira.jql.parser.DefaultJqlQueryParser;
import com.pridedor.accounts.HostTestCase;
import com.pridedor.accounts.configuration.AccountsConfigurationService;
import com.pridedor.accounts.customfield.api.AccountsCustomFieldService;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.HostContainer;

/** The Account field, the issue search with its query functions and field parts, and an issue's current account. */
class AccountFieldTest extends HostTestCase {

    /**
     * The host's own REST API, which edits and searches issues, while the inherited REST prefix
     * reaches the accounts resources.
     */
    static final String API = "/rest/api/2";
    /**
     * The custom field id, customfield_ followed by a number, read once in the setup and used both
     * as the JSON key of an issue edit and as a search parameter.
     */
    String field;

    @BeforeAll
    void threeAccountsOnFourIssues() throws Exception {
        field = get("admin", REST + "/field").json().get("id").getTextValue();
        // Created in this order the accounts take ids 1, 2 and 3: the links below name ids 1 and
        // 2, DEV-2 is set by id 2, and later queries treat 2 as ACME2.
        account("ACME1", "Acme Dev", "ACME", "BILL");
        account("ACME2", "Acme Ops", "ACME", "INT");
        account("GLOB", "Globex", "GLX", "INT");
        post("admin", REST + "/link", "{\"scopeType\":\"PROJECT\",\"scope\":10000,\"accountId\":1,\"linkType\":\"MANUAL\"}");
        post("admin", REST + "/link", "{\"scopeType\":\"PROJECT\",\"scope\":10002,\"accountId\":2,\"linkType\":\"MANUAL\"}");
        // Making GLOB global is what lets globalAccounts() select OPS-1 alone.
        put("admin", REST + "/account/3/global/true", null);
        // Gives category 1 a category type, so accountsByCategoryType("*") later matches only the
        // ACME1 issue.
        put("admin", REST + "/category/1", "{\"id\":1,\"key\":\"BILL\",\"name\":\"BILL\",\"categorytype\":{\"id\":1}}");
        // by key, by id and by name, as the field's index value converter reads them
        assertEquals(204, setAccount("DEV-1", "ACME1").status);
        assertEquals(204, setAccount("DEV-2", "2").status);
        assertEquals(204, setAccount("SUP-1", "ACME2").status);
        assertEquals(204, setAccount("OPS-1", "Globex").status);
    }

    /**
     * Values are spliced into the JSON unescaped, so they must hold no quote or backslash; ACME1
     * and ACME2 share the customer key ACME, so both belong to one customer.
     */
    void account(String key, String name, String customer, String category) throws Exception {
        assertEquals(200, post("admin", REST + "/account", "{\"key\":\"" + key + "\",\"name\":\"" + name + "\",\"lead\":{\"name\":\"lead\"},"
                + "\"customer\":{\"key\":\"" + customer + "\",\"name\":\"" + customer + "\"},\"category\":{\"key\":\"" + category
                + "\",\"name\":\"" + category + "\"},\"status\":\"OPEN\"}").status);
    }

    /**
     * Sends the value as text; the field turns it into an account and the host answers 204, or 400
     * with an error under the field id when no account matches.
     */
    Answer setAccount(String issueKey, String value) throws Exception {
        return put("admin", API + "/issue/" + issueKey, "{\"" + field + "\":\"" + value + "\"}");
    }

    Answer search(String user, String query) throws Exception {
        return get(user, API + "/search?" + query);
    }

    /**
     * Fails on any status but 200, with the body as message, and reads each entry of issues as
     * text; callers compare the resulting key order exactly.
     */
    List<String> keys(String jql) throws Exception {
        Answer answer = search("admin", "jql=" + URLEncoder.encode(jql, StandardCharsets.UTF_8));
        assertEquals(200, answer.status, answer.body);
        List<String> keys = new ArrayList<>();
        answer.json().get("issues").forEach(key -> keys.add(key.getTextValue()));
        return keys;
    }

    @Test
    void theFieldIsMadeOnceAndAnswersFromTheScreens() throws Exception {
        // Reading the field again as viewer gives the id the setup read, so the field exists once.
        JsonNode again = get("viewer", REST + "/field").json();
        assertEquals(field, again.get("id").getTextValue());
        assertEquals("com.pridedor.tempo-accounts:accounts.customfield", again.get("schema").get("custom").getTextValue());
        // Adding the field to the default screen turns the check true both overall and for project
        // 10000.
        assertEquals("false", get("viewer", REST + "/field/setOnScreen").body);
        assertEquals(200, post("admin", API + "/screens/addToDefault/" + field, null).status);
        assertEquals("true", get("viewer", REST + "/field/setOnScreen").body);
        assertEquals("true", get("viewer", REST + "/field/setOnScreen/project/10000").body);
        // a stored field id that names no field: the field is on no screen
        AccountsConfigurationService configuration = HostContainer.getComponent(AccountsConfigurationService.class);
        Long id = configuration.getAccountCustomFieldId();
        configuration.setAccountCustomFieldId(999L);
        try {
            assertEquals("200 false", get("viewer", REST + "/field/setOnScreen").toString());
            assertEquals("200 false", get("viewer", REST + "/field/setOnScreen/project/10000").toString());
        } finally {
            // Restored in finally so the other tests, which share this instance and host, still
            // find the real field even when an assertion above fails.
            configuration.setAccountCustomFieldId(id);
        }
    }

    @Test
    void eachQueryFunctionSelectsTheIssuesOfItsAccounts() throws Exception {
        // The clause name comes from stripping the prefix, so customfield_10100 would give
        // cf[10100]; in (1, 2) then matches account ids 1 and 2.
        String cf = "cf[" + field.substring("customfield_".length()) + "]";
        assertEquals(List.of("DEV-1"), keys("Account = ACME1"));
        assertEquals(List.of("DEV-1", "DEV-2", "SUP-1"), keys(cf + " in (1, 2)"));
        // The customer is matched regardless of case, so acme finds both ACME accounts.
        assertEquals(List.of("DEV-1", "DEV-2", "SUP-1"), keys("Account in accountsByCustomer(\"acme\")"));
        assertEquals(List.of("DEV-1"), keys("Account in accountsByCategory(\"BILL\")"));
        assertEquals(List.of("DEV-1"), keys("Account in accountsByCategoryType(\"*\")"));
        // The function selects the accounts linked to DEV, which is ACME1 alone, so DEV-2, an
        // issue of DEV holding ACME2, is left out.
        assertEquals(List.of("DEV-1"), keys("Account in accountsByProject(\"DEV\")"));
        assertEquals(List.of("DEV-1", "DEV-2", "OPS-1", "SUP-1"), keys("Account in accountsByStatus(\"OPEN\")"));
        assertEquals(List.of("OPS-1"), keys("Account in globalAccounts()"));
    }

    @Test
    void aFunctionGivenABadArgumentAnswersItsMessage() throws Exception {
        assertError("Account in accountsByCustomer(\"Nobody\")", "No customer matches Nobody.");
        // Unlike the customer, the project key is taken as given, so lowercase dev is refused; the
        // empty status leaves two spaces in the message.
        assertError("Account in accountsByProject(\"dev\")", "The project key dev is not valid.");
        assertError("Account in accountsByStatus(\"\")", "The status  is not valid.");
        assertError("Account in globalAccounts(\"x\")", "Function 'globalAccounts' expected 0 argument(s) but received 1.");
    }

    /**
     * Expects 400 and compares only the first entry of errorMessages.
     */
    void assertError(String jql, String message) throws Exception {
        Answer answer = search("admin", "jql=" + URLEncoder.encode(jql, StandardCharsets.UTF_8));
        assertEquals(400, answer.status);
        assertEquals(message, answer.json().get("errorMessages").get(0).getTextValue());
    }

    @Test
    void theFormShowsTheClauseAndItsParametersSelectTheSameIssues() throws Exception {
        String form = get("admin", API + "/search/form?jql=" + URLEncoder.encode("Account = ACME2", StandardCharsets.UTF_8)).body;
        // The key ACME2 shows up as the selected option for its id, 2.
        assertTrue(form.contains("value=\"2\" selected"), form);
        // the form holds a value only for one clause of one value
        String two = get("admin", API + "/search/form?jql=" + URLEncoder.encode("Account in (ACME1, ACME2)", StandardCharsets.UTF_8)).body;
        assertFalse(two.contains("selected"), two);
        // so only such a query fits the form
        CustomField account = HostContainer.getComponent(AccountsCustomFieldService.class).getAccountCustomField().getReturnedValue();
        SearchInputTransformer transformer = account.getCustomFieldSearcher().getSearchInputTransformer(account);
        DefaultJqlQueryParser parser = new DefaultJqlQueryParser();
        // A lone Account clause beside other clauses fits, as does a query without one; user and
        // search context are passed as null.
        assertTrue(transformer.doRelevantClausesFitFilterForm(null, parser.parseQuery("Account = ACME2 AND project = DEV"), null));
        assertTrue(transformer.doRelevantClausesFitFilterForm(null, parser.parseQuery("project = DEV"), null));
        assertFalse(transformer.doRelevantClausesFitFilterForm(null, parser.parseQuery("Account in (ACME1, ACME2)"), null));
        assertFalse(transformer.doRelevantClausesFitFilterForm(null, parser.parseQuery("Account = ACME1 AND Account = ACME2"), null));

        // The field id given as a request parameter builds the JQL from ids, and several values
        // keep their given order, 2 then 1.
        JsonNode one = search("admin", field + "=2").json();
        assertEquals("Account = 2", one.get("jql").getTextValue());
        assertEquals(keys("Account = ACME2").size(), one.get("total").getIntValue());
        JsonNode both = search("admin", field + "=2&" + field + "=1").json();
        assertEquals("Account in (2, 1)", both.get("jql").getTextValue());
        assertEquals(keys("Account in (ACME1, ACME2)").size(), both.get("total").getIntValue());
    }

    @Test
    void statisticsCountTheIssuesPerAccount() throws Exception {
        // Each row gives an account key, its issue count and a JQL that must select that many
        // issues.
        JsonNode stats = get("admin", API + "/search/statistics").json().get("stats");
        List<String> rows = new ArrayList<>();
        for (JsonNode stat : stats) {
            rows.add(stat.get("account").getTextValue() + "=" + stat.get("count").getIntValue());
            assertEquals(stat.get("count").getIntValue(), keys(stat.get("jql").getTextValue()).size());
        }
        // ACME2 holds DEV-2 and SUP-1, and the null row counts the one issue with no account.
        assertEquals(List.of("ACME1=1", "ACME2=2", "GLOB=1", "null=1"), rows);
    }

    @Test
    void anIssueAnswersItsCurrentAccount() throws Exception {
        assertEquals("ACME1", get("viewer", REST + "/account/issue/DEV-1/current").json().get("key").getTextValue());
        // An unknown issue answers 200 with an empty body, the same as DEV-3, which has no
        // account.
        Answer unknown = get("viewer", REST + "/account/issue/NOPE-1/current");
        assertEquals(200, unknown.status);
        assertEquals("", unknown.body);
        assertEquals("", get("viewer", REST + "/account/issue/DEV-3/current").body);
    }

    @Test
    void anUnknownAccountIsRefused() throws Exception {
        // The refusal leaves DEV-3 without an account, so the statistics and current-account tests
        // hold in any test order.
        Answer refused = setAccount("DEV-3", "NOPE");
        assertEquals(400, refused.status);
        assertEquals("The account is not valid.", refused.json().get("errors").get(field).getTextValue());
    }
}
