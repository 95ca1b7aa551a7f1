/*
 * Tests the links between accounts and projects through the REST resource: creating, changing and
 * deleting a link, listing links and linkable projects by the caller's browse permission, moving a
 * project's default account, and refusing global accounts, users without rights and unknown ids.
 * Each test makes its own account under a fresh key, led by lead or admin, and links it through
 * linkId, which insists on status 200.
 */
package com.pridedor.accounts.link;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.codehaus.jackson.JsonNode;
import org.junit.jupiter.api.Test;

import com.pridedor.accounts.HostTestCase;

class LinkRestTest extends HostTestCase {

    /**
     * Ids of the host's DEV, OPS and SUP projects, used as link scopes.
     */
    private static final long DEV = 10000, OPS = 10001, SUP = 10002;

    /**
     * Every account shares customer CU and category CA; its lead may then manage its links, as the
     * tests posting as lead show.
     */
    private int account(String key, String lead) throws Exception {
        Answer answer = post("admin", REST + "/account", "{\"key\":\"" + key + "\",\"name\":\"" + key + "\",\"lead\":{\"name\":\"" + lead
                + "\"},\"customer\":{\"key\":\"CU\",\"name\":\"Cu\"},\"category\":{\"key\":\"CA\",\"name\":\"Ca\"},\"status\":\"OPEN\"}");
        assertEquals(200, answer.status, answer.body);
        return answer.json().get("id").getIntValue();
    }

    /**
     * A manual project link; isDefault asks for the account to be the project's default.
     */
    private static String link(int accountId, long project, boolean isDefault) {
        return "{\"scopeType\":\"PROJECT\",\"scope\":" + project + ",\"accountId\":" + accountId + ",\"linkType\":\"MANUAL\",\"defaultAccount\":"
                + isDefault + "}";
    }

    private int linkId(String user, int accountId, long project, boolean isDefault) throws Exception {
        Answer answer = post(user, REST + "/link", link(accountId, project, isDefault));
        assertEquals(200, answer.status, answer.body);
        return answer.json().get("id").getIntValue();
    }

    @Test
    void linksSetsTheDefaultAndUnlinks() throws Exception {
        int account = account("LNK1", "lead");
        Answer added = post("lead", REST + "/link", link(account, OPS, false));
        assertEquals(200, added.status, added.body);
        assertEquals("OPS", added.json().get("key").getTextValue());
        int id = added.json().get("id").getIntValue();
        assertEquals(id, linkId("lead", account, OPS, false), "a second add gives the same link");

        // The default is set as admin, since a lead is refused that change further down.
        Answer changed = put("admin", REST + "/link/" + id, link(account, OPS, true));
        assertEquals(200, changed.status, changed.body);
        assertTrue(changed.json().get("defaultAccount").getBooleanValue());

        // Deleting answers true; after that both reading and deleting the link again answer 404.
        Answer removed = delete("lead", REST + "/link/" + id);
        assertEquals("true", removed.body);
        assertEquals(404, get("lead", REST + "/link/" + id).status);
        assertEquals(404, delete("lead", REST + "/link/" + id).status);
    }

    @Test
    void showsLinksAndLinkableProjectsByBrowsePermission() throws Exception {
        int account = account("LNK2", "lead");
        linkId("lead", account, DEV, false);
        int ops = linkId("lead", account, OPS, false);

        JsonNode asLead = get("lead", REST + "/account/" + account + "/link").json();
        assertEquals(2, asLead.size());
        assertEquals("OPS", asLead.get(1).get("key").getTextValue());
        assertEquals("Operations", asLead.get(1).get("name").getTextValue());
        // Where the viewer cannot browse, the link shows a null key and the project id as text in
        // place of the name, in the list and alone, while the lead sees the key.
        JsonNode asViewer = get("viewer", REST + "/account/" + account + "/link").json();
        assertEquals("DEV", asViewer.get(0).get("key").getTextValue());
        assertTrue(asViewer.get(1).get("key").isNull(), "viewer may not browse OPS");
        assertEquals("10001", asViewer.get(1).get("name").getTextValue());
        JsonNode one = get("viewer", REST + "/link/" + ops).json();
        assertTrue(one.get("key").isNull());
        assertEquals("10001", one.get("name").getTextValue());
        assertEquals("OPS", get("lead", REST + "/link/" + ops).json().get("key").getTextValue());

        // The project's list may hold links of other accounts, so the test only checks this link
        // is among them.
        boolean listed = false;
        for (JsonNode node : get("lead", REST + "/link/project/" + OPS).json()) {
            listed |= node.get("id").getIntValue() == ops;
        }
        assertTrue(listed);

        // The picker offers one manual link per project the caller may browse: no OPS for the
        // viewer, all three for the lead.
        assertEquals("[10000,10002]", scopes(get("viewer", REST + "/link/picker").json()));
        assertEquals("[10000,10001,10002]", scopes(get("lead", REST + "/link/picker").json()));
    }

    /**
     * Joins the scopes as [a,b], asserting each entry is manual; an empty picker gives just ].
     */
    private static String scopes(JsonNode picker) {
        StringBuilder text = new StringBuilder();
        for (JsonNode node : picker) {
            assertEquals("MANUAL", node.get("linkType").getTextValue());
            text.append(text.length() == 0 ? "[" : ",").append(node.get("scope").getLongValue());
        }
        return text.append("]").toString();
    }

    @Test
    void aNewDefaultTakesTheProjectsDefaultFromTheOldOne() throws Exception {
        int first = account("DEF1", "lead");
        int second = account("DEF2", "admin");
        int firstSup = linkId("lead", first, SUP, true);
        int firstDev = linkId("lead", first, DEV, true);
        // A project has one default: firstSup holds SUP until second claims it, which clears
        // firstSup but leaves firstDev on DEV; setting firstSup again takes SUP back.
        assertEquals(firstSup, get("lead", REST + "/link/project/" + SUP + "/default").json().get("id").getIntValue());

        int secondSup = linkId("admin", second, SUP, true);
        assertEquals(secondSup, get("lead", REST + "/link/project/" + SUP + "/default").json().get("id").getIntValue());
        assertFalse(get("lead", REST + "/link/" + firstSup).json().get("defaultAccount").getBooleanValue());
        assertTrue(get("lead", REST + "/link/" + firstDev).json().get("defaultAccount").getBooleanValue(), "other projects keep theirs");

        assertEquals(200, put("admin", REST + "/link/" + firstSup, link(first, SUP, true)).status);
        assertEquals(firstSup, get("lead", REST + "/link/project/" + SUP + "/default").json().get("id").getIntValue());
        assertFalse(get("lead", REST + "/link/" + secondSup).json().get("defaultAccount").getBooleanValue());
    }

    @Test
    void refusesGlobalAccountsOtherUsersAndUnknownIds() throws Exception {
        int global = account("GLB", "admin");
        assertEquals(200, put("admin", REST + "/account/" + global + "/global/true", null).status);
        // A global account cannot be linked, and the refusal leaves it with no links.
        Answer refused = post("admin", REST + "/link", link(global, DEV, false));
        assertEquals(400, refused.status);
        assertEquals("The account is unknown or global, so it cannot be linked to projects.", refused.json().get("errors").get("link").getTextValue());
        assertEquals("[]", get("admin", REST + "/account/" + global + "/link").body);

        int account = account("LNK3", "lead");
        // Only managing is refused: the viewer can neither add nor delete, the lead can add but
        // not set the default, and the viewer can still read the link.
        Answer forbidden = post("viewer", REST + "/link", link(account, DEV, false));
        assertEquals(403, forbidden.status);
        assertEquals("You do not have permission to manage accounts.", forbidden.json().get("errors").get("").getTextValue());
        int id = linkId("lead", account, DEV, false);
        assertEquals(403, delete("viewer", REST + "/link/" + id).status);
        assertEquals(403, put("lead", REST + "/link/" + id, link(account, DEV, true)).status, "the default flag needs an accounts administrator");
        assertEquals(200, get("viewer", REST + "/link/" + id).status);

        // An unknown account id answers 404 on adding, and an unknown link id 404 with its message
        // on reading.
        assertEquals(404, post("lead", REST + "/link", link(9999, DEV, false)).status);
        Answer unknown = get("lead", REST + "/link/9999");
        assertEquals(404, unknown.status);
        assertEquals("The link was not found.", unknown.json().get("errors").get("link").getTextValue());
    }
}
