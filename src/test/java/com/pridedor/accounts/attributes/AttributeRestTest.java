package com.pridedor.accounts.attributes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pridedor.accounts.HostTestCase;

import org.codehaus.jackson.JsonNode;
import org.junit.jupiter.api.Test;

class AttributeRestTest extends HostTestCase {

    private int create(String type, String json) throws Exception {
        Answer answer = post("admin", REST + "/" + type, json);
        assertEquals(200, answer.status, answer.body);
        return answer.json().get("id").getIntValue();
    }

    private int account(String key, int customerId, int categoryId, String status) throws Exception {
        Answer answer = post("admin", REST + "/account", "{\"key\":\"" + key + "\",\"name\":\"" + key + "\",\"lead\":{\"name\":\"lead\"},"
                + (customerId > 0 ? "\"customer\":{\"id\":" + customerId + "}," : "")
                + (categoryId > 0 ? "\"category\":{\"id\":" + categoryId + "}," : "") + "\"status\":\"" + status + "\"}");
        assertEquals(200, answer.status, answer.body);
        return answer.json().get("id").getIntValue();
    }

    private JsonNode byKey(JsonNode list, String key) {
        for (JsonNode node : list) {
            if (key.equals(node.get("key").getTextValue())) {
                return node;
            }
        }
        return null;
    }

    @Test
    void customersAreMadeRenamedListedWithCountsAndDeletedOnceUnused() throws Exception {
        int acme = create("customer", "{\"key\":\"ACME\",\"name\":\"Acme\"}");
        int globex = create("customer", "{\"key\":\"GLOBEX\",\"name\":\"Globex\"}");
        Answer renamed = put("admin", REST + "/customer/" + acme, "{\"key\":\"ACME\",\"name\":\"Acme Corporation\"}");
        assertEquals("Acme Corporation", renamed.json().get("name").getTextValue(), renamed.body);
        assertEquals("Acme Corporation", get("admin", REST + "/customer/" + acme).json().get("name").getTextValue());
        int open = account("CU1", acme, 0, "OPEN");
        int archived = account("CU2", acme, 0, "ARCHIVED");

        JsonNode listed = byKey(get("admin", REST + "/customer?countAccounts=true").json(), "ACME");
        assertEquals(1, listed.get("accountCount").getIntValue());
        assertEquals(1, listed.get("archivedAccountCount").getIntValue());
        JsonNode found = get("admin", REST + "/customer?query=lobe").json();
        assertEquals(1, found.size());
        assertEquals("GLOBEX", found.get(0).get("key").getTextValue());

        assertEquals(acme, get("admin", REST + "/account/key/CU2").json().get("customer").get("id").getIntValue());
        Answer refused = delete("admin", REST + "/customer/" + acme);
        assertEquals(400, refused.status);
        assertEquals("The customer is used by accounts.", refused.json().get("errors").get("key").getTextValue());
        assertEquals(null, get("admin", REST + "/account/" + archived).json().get("customer"), "unset on the archived account at once");
        assertEquals(null, get("admin", REST + "/account/key/CU2").json().get("customer"));
        assertEquals(200, delete("admin", REST + "/account/" + open).status);
        Answer deleted = delete("admin", REST + "/customer/" + acme);
        assertEquals("200 true", deleted.toString());
        assertEquals(404, get("admin", REST + "/customer/" + acme).status);
        assertEquals(null, get("admin", REST + "/account/" + archived).json().get("customer"), "unset on the archived account");
        assertEquals(200, delete("admin", REST + "/customer/" + globex).status);
    }

    @Test
    void categoriesCarryTheirTypeThroughCreateRenameAndDelete() throws Exception {
        int dev = create("category", "{\"key\":\"CDEV\",\"name\":\"Dev\",\"categorytype\":{\"id\":1}}");
        create("category", "{\"key\":\"COPS\",\"name\":\"Ops\"}");
        Answer renamed = put("admin", REST + "/category/" + dev, "{\"key\":\"CDEV\",\"name\":\"Development\",\"categorytype\":{\"id\":3}}");
        assertEquals(200, renamed.status, renamed.body);
        JsonNode type = get("admin", REST + "/category/" + dev).json().get("categorytype");
        assertEquals("Internal", type.get("name").getTextValue());
        assertEquals("#eb9111", type.get("color").getTextValue());
        account("CA1", 0, dev, "OPEN");
        int archived = account("CA2", 0, dev, "ARCHIVED");
        assertEquals(dev, get("admin", REST + "/account/key/CA2").json().get("category").get("id").getIntValue());

        JsonNode listed = get("admin", REST + "/category?countAccounts=true").json();
        assertEquals(1, byKey(listed, "CDEV").get("accountCount").getIntValue());
        assertEquals(0, byKey(listed, "COPS").get("accountCount").getIntValue());
        assertEquals(null, byKey(listed, "COPS").get("categorytype"));
        assertEquals("The category is used by accounts.",
                delete("admin", REST + "/category/" + dev).json().get("errors").get("key").getTextValue());
        assertEquals(null, get("admin", REST + "/account/" + archived).json().get("category"), "unset on the archived account");
        assertEquals(null, get("admin", REST + "/account/key/CA2").json().get("category"));
    }

    @Test
    void theCustomerHeaderLinksToTheCustomerPagesAndRefusesAnUnknownId() throws Exception {
        int id = create("customer", "{\"key\":\"HEAD\",\"name\":\"Header\"}");
        Answer answer = get("admin", REST + "/customer/" + id + "/header");
        assertEquals(200, answer.status, answer.body);
        JsonNode header = answer.json();
        assertEquals("HEAD", header.get("customer").get("key").getTextValue());
        assertTrue(header.get("modeLinks").get(0).get("href").getTextValue().contains("id=" + id), answer.body);
        assertEquals(404, get("admin", REST + "/customer/999/header").status);
    }

    @Test
    void blankDuplicateAndUnknownAnswerTheirMessages() throws Exception {
        JsonNode blank = post("admin", REST + "/customer", "{\"key\":\" \",\"name\":\"\"}").json().get("errors");
        assertEquals("The customer key is blank.", blank.get("key").getTextValue());
        assertEquals("The customer name is blank.", blank.get("name").getTextValue());
        int id = create("customer", "{\"key\":\"DUP\",\"name\":\"Dup\"}");
        Answer duplicate = post("admin", REST + "/customer", "{\"key\":\"DUP\",\"name\":\"Other\"}");
        assertEquals(400, duplicate.status);
        assertEquals("A customer with this key already exists.", duplicate.json().get("errors").get("key").getTextValue());
        Answer blankRename = put("admin", REST + "/customer/" + id, "{\"key\":\"DUP\",\"name\":\" \"}");
        assertEquals("The customer name is blank.", blankRename.json().get("errors").get("name").getTextValue());

        Answer unknown = get("admin", REST + "/customer/999");
        assertEquals(404, unknown.status);
        assertEquals("The customer is not valid.", unknown.json().get("errors").get("id").getTextValue());
        Answer unknownRename = put("admin", REST + "/customer/999", "{\"key\":\"X\",\"name\":\"X\"}");
        assertEquals("400 {\"errorMessages\":[],\"errors\":{\"key\":\"The customer key is not valid.\"}}", unknownRename.toString());
        assertEquals(404, delete("admin", REST + "/customer/999").status);
        // an id asked for before it exists is found once made
        assertEquals(404, get("admin", REST + "/customer/" + (id + 1)).status);
        assertEquals(id + 1, create("customer", "{\"key\":\"NEXT\",\"name\":\"Next\"}"));
        assertEquals(200, get("admin", REST + "/customer/" + (id + 1)).status);
    }

    @Test
    void viewerMayNotChangeAndListsOnlyTheAttributesOfAccountsItMayBrowse() throws Exception {
        int seen = create("customer", "{\"key\":\"SEEN\",\"name\":\"Seen\"}");
        int hidden = create("customer", "{\"key\":\"HIDDEN\",\"name\":\"Hidden\"}");
        int seenCat = create("category", "{\"key\":\"SEENC\",\"name\":\"Seen category\"}");
        int hiddenCat = create("category", "{\"key\":\"HIDDENC\",\"name\":\"Hidden category\"}");
        int onDev = account("VDEV", seen, seenCat, "OPEN");
        int onOps = account("VOPS", hidden, hiddenCat, "OPEN");
        post("admin", REST + "/link", "{\"scopeType\":\"PROJECT\",\"scope\":10000,\"accountId\":" + onDev + ",\"linkType\":\"MANUAL\"}");
        post("admin", REST + "/link", "{\"scopeType\":\"PROJECT\",\"scope\":10001,\"accountId\":" + onOps + ",\"linkType\":\"MANUAL\"}");

        JsonNode customers = get("viewer", REST + "/customer").json();
        assertEquals(1, customers.size(), customers.toString());
        assertEquals("SEEN", customers.get(0).get("key").getTextValue());
        JsonNode categories = get("viewer", REST + "/category").json();
        assertEquals(1, categories.size(), categories.toString());
        assertEquals("SEENC", categories.get(0).get("key").getTextValue());

        String refusal = "400 {\"errorMessages\":[],\"errors\":{\"key\":\"You do not have permission to manage accounts.\"}}";
        assertEquals(refusal, post("viewer", REST + "/customer", "{\"key\":\"V\",\"name\":\"V\"}").toString());
        assertEquals(refusal, put("viewer", REST + "/category/" + seenCat, "{\"key\":\"V\",\"name\":\"V\"}").toString());
        assertEquals(refusal, delete("viewer", REST + "/customer/" + hidden).toString());
    }
}
