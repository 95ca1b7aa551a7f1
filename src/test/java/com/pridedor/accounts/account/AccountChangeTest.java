/*
 * Drives the account REST endpoints as the admin, lead and viewer users and checks the answers. It
 * covers creation with nested customer and category data, field checks and permission refusals,
 * updates, the global switch, deletion, and how an issue's shown account follows account changes.
 * All tests share one host and database, so each uses its own account keys and puts back any issue
 * value it changes.
 */
package com.pridedor.accounts.account;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.codehaus.jackson.JsonNode;
import org.junit.jupiter.api.Test;

import com.pridedor.accounts.HostTestCase;

/** Creates, changes, makes global and deletes accounts. */
class AccountChangeTest extends HostTestCase {

    private static String json(String text) {
        // Lets bodies be written with single quotes; every single quote is swapped, so a value
        // containing an apostrophe cannot be written this way.
        return text.replace('\'', '"');
    }

    private JsonNode create(String key, String more) throws Exception {
        // Every account made here has lead "lead" and name "Name of <key>". more is spliced in
        // before the closing brace, so when not empty it must start with a comma.
        Answer answer = post("admin", REST + "/account", json("{'key':'" + key + "','name':'Name of " + key + "','lead':{'name':'lead'}" + more + "}"));
        assertEquals(200, answer.status, answer.body);
        return answer.json();
    }

    private void link(int account, long project) throws Exception {
        assertEquals(200, post("admin", REST + "/link", "{\"scopeType\":\"PROJECT\",\"scope\":" + project + ",\"accountId\":" + account
                + ",\"linkType\":\"MANUAL\"}").status);
    }

    /** Sets the Account field of the issue through the host's edit endpoint; null clears it. */
    private void setAccountOfIssue(String issueKey, Integer accountId) throws Exception {
        // The plug-in's field endpoint supplies the host id of the account field, used as the JSON
        // property name.
        String field = get("admin", REST + "/field").json().get("id").getTextValue();
        // Sending an empty string clears the field; the host's edit endpoint answers 204 on
        // success.
        assertEquals(204, put("admin", "/rest/api/2/issue/" + issueKey, "{\"" + field + "\":\"" + (accountId == null ? "" : accountId) + "\"}").status);
    }

    @Test
    void createsAnAccountWithANewCustomerAndCategory() throws Exception {
        JsonNode account = create("NEW-1", ",'contact':{'username':'viewer'},'monthlybudget':50,'customer':{'key':'NC','name':'New customer'},"
                + "'category':{'key':'NCAT','name':'New category','categorytype':{'id':2}}");
        // The contact was given by username but comes back under name.
        assertEquals("viewer", account.get("contact").get("name").getTextValue());
        assertEquals("New customer", account.get("customer").get("name").getTextValue());
        // Category type id 2 is expected to be Capitalized in the data the program starts with.
        assertEquals("Capitalized", account.get("category").get("categorytype").get("name").getTextValue());
        assertEquals("OPEN", account.get("status").getTextValue());
        assertFalse(account.get("global").getBooleanValue());
        // Customer NC is named only by key here, so the existing customer is reused with the same
        // id. Giving category NCAT a new name renames the category that NEW-1 also shows.
        JsonNode again = create("NEW-2", ",'customer':{'key':'NC'},'category':{'key':'NCAT','name':'Renamed category'}");
        assertEquals(account.get("customer").get("id"), again.get("customer").get("id"));
        assertEquals("Renamed category", get("admin", REST + "/account/key/NEW-1").json().get("category").get("name").getTextValue());
    }

    @Test
    void refusesAnAccountThatFailsTheChecks() throws Exception {
        Answer blank = post("admin", REST + "/account", json("{'key':' ','name':'','monthlybudget':-1}"));
        assertEquals(400, blank.status);
        // The whole error object is compared as text, so both the messages and their order matter;
        // the lead error appears because the body has no lead.
        assertEquals(json("{'key':'The account key is blank.','name':'The account name is blank.','lead':'The account lead is blank.',"
                + "'monthlybudget':'The monthly budget must be a whole number of zero or more.'}"), blank.json().get("errors").toString());
        Answer space = post("admin", REST + "/account", json("{'key':'A B','name':'x','lead':{'name':'lead'}}"));
        // The message ends with the rejected characters, here a single space.
        assertEquals("The account key A B contains characters that are not allowed:  ", space.json().get("errors").get("key").getTextValue());
        create("TWICE", "");
        Answer twice = post("admin", REST + "/account", json("{'key':'TWICE','name':'x','lead':{'name':'lead'}}"));
        assertEquals("An account with this key already exists.", twice.json().get("errors").get("key").getTextValue());
        assertEquals("The customer is not valid.", post("admin", REST + "/account",
                json("{'key':'C1','name':'x','lead':{'name':'lead'},'customer':{'id':999}}")).json().get("errors").get("customer").getTextValue());
        assertEquals("The category is not valid.", post("admin", REST + "/account",
                json("{'key':'C1','name':'x','lead':{'name':'lead'},'category':{'id':999}}")).json().get("errors").get("category").getTextValue());
        Answer refused = post("lead", REST + "/account", json("{'key':'C1','name':'x','lead':{'name':'lead'}}"));
        assertEquals(403, refused.status);
        // A permission refusal is reported under the empty field name.
        assertEquals("You do not have permission to manage accounts.", refused.json().get("errors").get("").getTextValue());
        // None of the refused attempts with key C1 created an account.
        assertEquals(404, get("admin", REST + "/account/key/C1").status);
    }

    @Test
    void changesAnAccountAndClearsWhatTheBodyLeavesOut() throws Exception {
        int id = create("UPD", ",'contact':{'name':'viewer'},'monthlybudget':70,'customer':{'key':'UC','name':'U'},'category':{'key':'UCAT','name':'U'}")
                .get("id").getIntValue();
        JsonNode changed = put("admin", REST + "/account/" + id, json("{'key':'UPD','name':'Changed','lead':{'name':'lead'},'contact':{'name':'admin'},"
                + "'status':'CLOSED','monthlybudget':80,'customer':{'key':'UC2','name':'U2'},'category':{'key':'UCAT'}}")).json();
        // The six changed values are joined into one string, so a single assertion shows every
        // difference at once.
        assertEquals("Changed|admin|CLOSED|80|UC2|UCAT", changed.get("name").getTextValue() + "|" + changed.get("contact").get("name").getTextValue() + "|"
                + changed.get("status").getTextValue() + "|" + changed.get("monthlybudget") + "|" + changed.get("customer").get("key").getTextValue()
                + "|" + changed.get("category").get("key").getTextValue());
        JsonNode bare = put("lead", REST + "/account/" + id, json("{'key':'UPD','name':'Bare','lead':{'name':'lead'}}")).json();
        // The lead's bare update puts the status back to OPEN, but the monthly budget of 80 is
        // kept.
        assertEquals("OPEN|80", bare.get("status").getTextValue() + "|" + bare.get("monthlybudget"));
        // A cleared contact comes back as a JSON null, while cleared customer and category are
        // left out of the answer entirely.
        assertTrue(bare.get("contact").isNull() && bare.path("customer").isMissingNode() && bare.path("category").isMissingNode(), bare.toString());
        // The viewer may not update, even when naming itself as lead.
        assertEquals(403, put("viewer", REST + "/account/" + id, json("{'key':'UPD','name':'Taken','lead':{'name':'viewer'}}")).status);
        assertEquals("The account name is blank.", put("admin", REST + "/account/" + id, json("{'key':'UPD','name':' ','lead':{'name':'lead'}}"))
                .json().get("errors").get("name").getTextValue());
        Answer unknown = put("admin", REST + "/account/999", json("{'key':'ZZ','name':'Z','lead':{'name':'admin'}}"));
        assertEquals("The account was not found.", unknown.json().get("errors").get("id").getTextValue());
    }

    @Test
    void makesAnAccountGlobalAndBack() throws Exception {
        int id = create("GLOB", "").get("id").getIntValue();
        // Project 10000 comes from the host data; the link lets the test see that making the
        // account global removes it.
        link(id, 10000);
        Answer refused = put("lead", REST + "/account/" + id + "/global/true", null);
        assertEquals(403, refused.status);
        assertEquals(1, get("admin", REST + "/account/" + id + "/link").json().size());
        assertTrue(put("admin", REST + "/account/" + id + "/global/true", null).json().get("global").getBooleanValue());
        assertEquals(0, get("admin", REST + "/account/" + id + "/link").json().size());
        // Once global, the account appears to the viewer under the global list in the picker of
        // another project, 10001.
        assertEquals("GLOB", get("viewer", REST + "/account/project/10001/picker").json().get("global").get(0).get("key").getTextValue());
        // Here the lead turns global off, though only the admin was allowed to turn it on.
        assertFalse(put("lead", REST + "/account/" + id + "/global/false", null).json().get("global").getBooleanValue());
        assertEquals(404, put("admin", REST + "/account/999/global/true", null).status);
    }

    @Test
    void deletesAnAccountThatNoIssueUsesAndThatHasNoLinks() throws Exception {
        int id = create("DEL", "").get("id").getIntValue();
        assertEquals(403, delete("viewer", REST + "/account/" + id).status);
        Answer deleted = delete("admin", REST + "/account/" + id);
        // Comparing status and body as one string checks both the 200 and the literal body true.
        assertEquals("200 true", deleted.toString());
        assertEquals(404, get("admin", REST + "/account/" + id).status);
        assertEquals(404, delete("admin", REST + "/account/" + id).status);
    }

    @Test
    void refusesToDeleteAnAccountThatIssuesUseOrThatHasLinks() throws Exception {
        int id = create("USED", "").get("id").getIntValue();
        link(id, 10000);
        // Both blockers are set up at once, so the answer must carry both errors, under issues and
        // links.
        setAccountOfIssue("DEV-1", id);
        try {
            Answer refused = delete("admin", REST + "/account/" + id);
            assertEquals(400, refused.status);
            assertEquals(json("{'issues':'The account cannot be deleted because issues use it.',"
                    + "'links':'The account cannot be deleted because it is linked to projects.'}"), refused.json().get("errors").toString());
        } finally {
            // Clearing the issue in finally keeps DEV-1 free for the other tests even when an
            // assertion fails, since they share the host.
            setAccountOfIssue("DEV-1", null);
        }
        assertEquals(200, get("admin", REST + "/account/" + id).status);
    }

    @Test
    void changingOrDeletingAnAccountRefreshesTheAccountTheIssuesShow() throws Exception {
        int id = create("EVT", "").get("id").getIntValue();
        setAccountOfIssue("DEV-2", id);
        // The issue's current-account endpoint shows the account's present data, so a rename made
        // after the field was set shows up here.
        String current = REST + "/account/issue/DEV-2/current";
        assertEquals("Name of EVT", get("lead", current).json().get("name").getTextValue());
        put("admin", REST + "/account/" + id, json("{'key':'EVT','name':'Renamed','lead':{'name':'lead'}}"));
        assertEquals("Renamed", get("lead", current).json().get("name").getTextValue());
        setAccountOfIssue("DEV-2", null);
        // With the field cleared, the answer is 200 with an empty body.
        assertEquals("200 ", get("lead", current).toString());
        // The delete succeeds because the issue no longer uses the account and it was never
        // linked.
        assertEquals(200, delete("admin", REST + "/account/" + id).status);
    }
}
