/*
 * Tests the customer-permission REST endpoints as admin, lead and viewer. The endpoints list a
 * customer's declared permissions with their holders, set holders by user name, user key or group,
 * and report the caller's own grants through myPermissions. The tests also check that deleting a
 * customer removes its grants, and the status and message of every refusal. Each test makes its
 * own customers with the helper, so no test sees another's grants.
 */
package com.pridedor.accounts.permission;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pridedor.accounts.HostTestCase;

import org.codehaus.jackson.JsonNode;
import org.junit.jupiter.api.Test;

class CustomerPermissionRestTest extends HostTestCase {

    /**
     * The only permission declared for customers, as the listing test shows with its size of one.
     */
    private static final String BUDGET = "tempo.books.customer.browse.budget";
    /**
     * Append the customer id to list a customer's permissions; append the id, "/" and a permission
     * key to set that permission's holders.
     */
    private static final String PERMISSION = REST + "/permission/customer/";

    private int customer(String key) throws Exception {
        // Customers are created by admin with the same key and name; the returned id is the number
        // used in the paths and in the myPermissions keys.
        Answer answer = post("admin", REST + "/customer", "{\"key\":\"" + key + "\",\"name\":\"" + key + "\"}");
        assertEquals(200, answer.status, answer.body);
        return answer.json().get("id").getIntValue();
    }

    private String error(Answer answer, String field) throws Exception {
        // Joins status and message into one string so a single assert checks both. Example: "400 A
        // user was not found.".
        return answer.status + " " + answer.json().get("errors").get(field).getTextValue();
    }

    @Test
    void listsTheDeclaredPermissionsOfACustomerWithTheirHolders() throws Exception {
        int id = customer("LIST");
        Answer answer = get("admin", PERMISSION + id);
        assertEquals(200, answer.status, answer.body);
        JsonNode permission = answer.json().get(0);
        assertEquals(1, answer.json().size());
        assertEquals(BUDGET, permission.get("id").getTextValue());
        assertEquals("Browse Budgets", permission.get("name").getTextValue());
        assertEquals(10, permission.get("weight").getIntValue());
        assertEquals(0, permission.get("users").size());
        assertEquals(0, permission.get("groups").size());
    }

    @Test
    void grantsToTheUserAndToItsGroupShowInItsOwnPermissions() throws Exception {
        int byUser = customer("BYUSER");
        int byGroup = customer("BYGROUP");
        // The response shows user holders as objects with a key and group holders as plain names.
        Answer user = put("admin", PERMISSION + byUser + "/" + BUDGET, "{\"userNames\":[\"lead\"]}");
        assertEquals("lead", user.json().get("users").get(0).get("key").getTextValue(), user.body);
        Answer group = put("admin", PERMISSION + byGroup + "/" + BUDGET, "{\"groups\":[\"team-leads\"]}");
        assertEquals("team-leads", group.json().get("groups").get(0).getTextValue(), group.body);

        // myPermissions maps each customer id, as a string, to the permission keys the caller
        // holds; lead holds byUser directly and byGroup through team-leads.
        JsonNode mine = get("lead", PERMISSION + "myPermissions").json();
        assertEquals(BUDGET, mine.get(String.valueOf(byUser)).get(0).getTextValue(), mine.toString());
        assertEquals(BUDGET, mine.get(String.valueOf(byGroup)).get(0).getTextValue(), mine.toString());
        // viewer is not in team-leads, so the group grant gives viewer nothing.
        assertFalse(get("viewer", PERMISSION + "myPermissions").json().has(String.valueOf(byGroup)));

        // user keys win over user names; an empty list clears the holders of its kind only
        JsonNode both = put("admin", PERMISSION + byGroup + "/" + BUDGET,
                "{\"userNames\":[\"lead\"],\"userKeys\":[\"admin\"]}").json();
        assertEquals(1, both.get("users").size());
        assertEquals("admin", both.get("users").get(0).get("key").getTextValue());
        // The body carried no groups field, so team-leads is kept.
        assertEquals(1, both.get("groups").size());
        put("admin", PERMISSION + byGroup + "/" + BUDGET, "{\"groups\":[]}");
        // Users had already been replaced by admin alone, so clearing the groups leaves lead with
        // no grant on byGroup at all.
        assertFalse(get("lead", PERMISSION + "myPermissions").json().has(String.valueOf(byGroup)));
    }

    @Test
    void deletingACustomerDropsItsGrantsAndACategoryWithItsIdDoesNot() throws Exception {
        int id = customer("GONE");
        put("admin", PERMISSION + id + "/" + BUDGET, "{\"userNames\":[\"lead\"]}");
        assertEquals(200, delete("admin", REST + "/customer/" + id).status);
        assertFalse(get("lead", PERMISSION + "myPermissions").json().has(String.valueOf(id)));

        int kept = customer("KEPT");
        put("admin", PERMISSION + kept + "/" + BUDGET, "{\"userNames\":[\"lead\"]}");
        // Creates categories until one has an id of at least kept; this relies on category ids
        // rising by one, so that a category whose id equals the customer's exists. Each key uses
        // the previous id, which keeps the keys unique.
        for (int category = 0; category < kept; ) {
            category = post("admin", REST + "/category", "{\"key\":\"C" + category + "\",\"name\":\"C\"}").json().get("id").getIntValue();
        }
        assertEquals(200, delete("admin", REST + "/category/" + kept).status);
        // The grants survive, so deleting a category does not remove grants made on a customer
        // with the same id.
        assertTrue(get("lead", PERMISSION + "myPermissions").json().has(String.valueOf(kept)));
    }

    @Test
    void unknownUsersGroupsCustomersAndKeysAreRefusedWithTheirMessages() throws Exception {
        int id = customer("ERR");
        String path = PERMISSION + id + "/" + BUDGET;
        assertEquals("400 A user was not found.", error(put("admin", path, "{\"userNames\":[\"nobody\"]}"), "users"));
        assertEquals("400 A user was not found.", error(put("admin", path, "{\"userKeys\":[\"nobody\"]}"), "users"));
        assertEquals("400 The group nogroup was not found.", error(put("admin", path, "{\"groups\":[\"nogroup\"]}"), "groups"));
        // 999 is taken to be an id that no customer has.
        assertEquals("404 No customer has the id 999.", error(get("admin", PERMISSION + "999"), "customer"));
        assertEquals("404 No customer has the id 999.", error(put("admin", PERMISSION + "999/" + BUDGET, "{\"groups\":[]}"), "customer"));
        assertEquals("404 The permission other.key was not found.", error(put("admin", PERMISSION + id + "/other.key", "{}"), "permission"));
        // %20 decodes to a space, so the key is blank and is refused before any lookup.
        assertEquals("400 The permission key is blank.", error(put("admin", PERMISSION + id + "/%20", "{}"), "key"));
    }

    @Test
    void viewerIsRefusedOnTheAdministratorCalls() throws Exception {
        int id = customer("VIEW");
        assertEquals("403 You are not an account administrator.", error(get("viewer", PERMISSION + id), "user"));
        assertEquals("403 You are not an account administrator.",
                error(put("viewer", PERMISSION + id + "/" + BUDGET, "{\"userNames\":[\"viewer\"]}"), "user"));
        // The refused PUT changed nothing.
        assertEquals(0, get("admin", PERMISSION + id).json().get(0).get("users").size());
    }
}
