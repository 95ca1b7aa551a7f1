/*
 * Drives the budget REST resource: creating a money budget scoped to an account, reading it,
 * changing its value, and listing an account's budgets. It also checks the refusals for
 * duplicates, an unknown account or budget, a missing scope or type, and a viewer without access.
 * The account helper creates an OPEN account with the given lead, budget builds the request body,
 * and error reads one field of the errors object.
 */
package com.pridedor.accounts.budget;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.codehaus.jackson.JsonNode;
import org.junit.jupiter.api.Test;

import com.pridedor.accounts.HostTestCase;

class BudgetRestTest extends HostTestCase {

    /**
     * Every account here names customer CU and category CA by key, so the requests share those
     * attributes.
     */
    private int account(String key, String lead) throws Exception {
        Answer answer = post("admin", REST + "/account", "{\"key\":\"" + key + "\",\"name\":\"" + key + "\",\"lead\":{\"name\":\"" + lead
                + "\"},\"customer\":{\"key\":\"CU\",\"name\":\"Cu\"},\"category\":{\"key\":\"CA\",\"name\":\"Ca\"},\"status\":\"OPEN\"}");
        assertEquals(200, answer.status, answer.body);
        return answer.json().get("id").getIntValue();
    }

    /**
     * Builds a MONEY budget scoped to one account; the int passed in becomes a double, so
     * budget(1000, 7) sends "value":1000.0 and "scopeId":7.
     */
    private static String budget(double value, int accountId) {
        return "{\"value\":" + value + ",\"valueType\":\"MONEY\",\"scopeType\":\"ACCOUNT\",\"scopeId\":" + accountId + "}";
    }

    private static String error(Answer answer, String field) throws Exception {
        return answer.json().get("errors").get(field).getTextValue();
    }

    @Test
    void makesReadsChangesAndListsAnAccountsBudgets() throws Exception {
        int account = account("BUD1", "lead");
        Answer made = post("admin", REST + "/budget", budget(1000, account));
        assertEquals(200, made.status, made.body);
        int id = made.json().get("id").getIntValue();
        JsonNode read = get("admin", REST + "/budget/" + id).json();
        assertEquals(1000.0, read.get("value").getDoubleValue());
        assertEquals("MONEY", read.get("valueType").getTextValue());
        assertEquals(account, read.get("scopeId").getIntValue());

        int other = account("BUD1B", "lead");
        // The body names a different account, but the answer keeps the original scopeId and only
        // the value changes.
        Answer changed = put("admin", REST + "/budget/" + id, budget(2500, other));
        assertEquals(200, changed.status, changed.body);
        assertEquals(2500.0, changed.json().get("value").getDoubleValue());
        assertEquals(account, changed.json().get("scopeId").getIntValue(), "only the value is changed");

        // The listing gives the same single budget with no filter, with MONEY and with an unknown
        // value type.
        for (String query : new String[] {"", "?valueType=MONEY", "?valueType=UNKNOWN"}) {
            JsonNode list = get("admin", REST + "/budget/account/" + account + query).json();
            assertEquals(1, list.size(), query);
            assertEquals(2500.0, list.get(0).get("value").getDoubleValue());
        }
        // The other account has no budget, since the PUT did not move the budget there.
        assertEquals("[]", get("admin", REST + "/budget/account/" + other).body);
    }

    @Test
    void refusesDuplicatesUnknownAccountsAndOtherUsers() throws Exception {
        // This account's lead is admin; its one budget is the target of the duplicate and viewer
        // checks below.
        int account = account("BUD2", "admin");
        int id = post("admin", REST + "/budget", budget(10, account)).json().get("id").getIntValue();

        // A second budget for the same account scope is refused under the scope field.
        Answer duplicate = post("admin", REST + "/budget", budget(20, account));
        assertEquals(400, duplicate.status);
        assertEquals("A budget for this scope already exists.", error(duplicate, "scope"));
        // An unknown scope account answers 404 with the account error under id.
        Answer unknown = post("admin", REST + "/budget", budget(20, 9999));
        assertEquals(404, unknown.status);
        assertEquals("The account is not valid.", error(unknown, "id"));
        // Without scopeType, the scope error is given.
        Answer noScope = post("admin", REST + "/budget", "{\"value\":1,\"valueType\":\"MONEY\",\"scopeId\":" + account + "}");
        assertEquals("The budget scope is not valid.", error(noScope, "scope"));
        // Without valueType, or with a null body as on the next line, the error goes under target.
        assertEquals("The budget is not valid.", error(post("admin", REST + "/budget", "{\"value\":1,\"scopeType\":\"ACCOUNT\",\"scopeId\":" + account + "}"), "target"));
        assertEquals("The budget is not valid.", error(post("admin", REST + "/budget", "null"), "target"));

        // The account is made by admin inside the argument; the viewer's create is then refused
        // with 403.
        Answer viewerMakes = post("viewer", REST + "/budget", budget(5, account("BUD3", "lead")));
        assertEquals(403, viewerMakes.status);
        assertEquals("You do not have permission to manage accounts.", error(viewerMakes, "key"));
        assertEquals(403, put("viewer", REST + "/budget/" + id, budget(5, account)).status);
        Answer viewerReads = get("viewer", REST + "/budget/" + id);
        // The viewer is refused the single budget and the account listing until a link exists.
        assertEquals(403, viewerReads.status, "viewer may not browse an account without links");
        assertEquals("You do not have permission to browse this account.", error(viewerReads, "key"));
        assertEquals(403, get("viewer", REST + "/budget/account/" + account).status);
        // Linking the account to project 10000 is what lets the viewer read the budget afterwards.
        post("admin", REST + "/link", "{\"scopeType\":\"PROJECT\",\"scope\":10000,\"accountId\":" + account + ",\"linkType\":\"MANUAL\"}");
        assertEquals(200, get("viewer", REST + "/budget/" + id).status, "a link to a project viewer browses lets viewer read it");

        // An unknown budget id gives the not-found error under target, for both read and change.
        assertEquals("The budget was not found.", error(get("admin", REST + "/budget/9999"), "target"));
        assertEquals("The budget was not found.", error(put("admin", REST + "/budget/9999", budget(5, account)), "target"));
        // Listing for an unknown account answers 404.
        assertEquals(404, get("admin", REST + "/budget/account/9999").status);
    }
}
