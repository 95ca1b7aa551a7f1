package com.pridedor.accounts.account;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.codehaus.jackson.JsonNode;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.google.common.collect.ImmutableSet;
import com.pridedor.accounts.HostTestCase;
import com.pridedor.accounts.account.api.AccountService;
import com.pridedor.accounts.attributes.api.CategoryService;
import com.pridedor.accounts.query.AccountsQueryParser;

import standin.HostContainer;
import standin.HostData;

/**
 * Lists, views and searches a fixed set of accounts: two customers, two categories (types Billable
 * and Internal), one global, one archived, two leads, linked to the projects DEV (10000) and OPS (10001).
 */
class AccountSearchTest extends HostTestCase {

    /**
     * Maps each account key to the id the server gave it. create fills it, and link and the tests
     * read it, so a key must be created before it is linked or looked up.
     */
    private final Map<String, Integer> ids = new HashMap<>();
    private int acme;
    private int globex;
    private int billable;
    private int internal;

    /**
     * Runs once for the class, and every test reads these same accounts. A test that changed them
     * would shift the expected key lists of the others.
     */
    @BeforeAll
    void createAccounts() throws Exception {
        // This creates customer ACME and category BILL (type 1). Later accounts refer to them by
        // key alone and reuse them.
        JsonNode dev = create("{'key':'ACME-DEV','name':'Acme development','lead':{'name':'lead'},'contact':{'name':'viewer'},"
                + "'customer':{'key':'ACME','name':'Acme Corp'},'category':{'key':'BILL','name':'Billable work','categorytype':{'id':1}},'monthlybudget':100}");
        acme = dev.get("customer").get("id").getIntValue();
        billable = dev.get("category").get("id").getIntValue();
        // Creates category INT with type 3, which listsByCategoryType asks for.
        JsonNode ops = create("{'key':'ACME-OPS','name':'Acme operations','lead':{'name':'admin'},'customer':{'key':'ACME'},"
                + "'category':{'key':'INT','name':'Internal work','categorytype':{'id':3}}}");
        internal = ops.get("category").get("id").getIntValue();
        globex = create("{'key':'GLOBEX','name':'Globex support','lead':{'name':'lead'},'customer':{'key':'GLX','name':'Globex'},"
                + "'category':{'key':'BILL'}}").get("customer").get("id").getIntValue();
        // OLD is the only archived account. Plain listings leave it out, but searches, key lookups
        // and project lists still include it.
        create("{'key':'OLD','name':'Old stuff','lead':{'name':'admin'},'customer':{'key':'GLX'},'category':{'key':'INT'},'status':'ARCHIVED'}");
        create("{'key':'SHARED','name':'Shared pool','lead':{'name':'admin'},'customer':{'key':'ACME'},'category':{'key':'INT'}}");
        // SHARED is made global and gets no project link. That is why "project IS EMPTY" and
        // "project = GLOBAL" both find only SHARED.
        assertEquals(200, put("admin", REST + "/account/" + ids.get("SHARED") + "/global/true", null).status);
        // ACME-DEV becomes the default account of project 10000, which the picker answers under
        // "default".
        link("ACME-DEV", 10000, true);
        link("GLOBEX", 10000, false);
        link("OLD", 10000, false);
        link("ACME-OPS", 10001, false);
    }

    private JsonNode create(String json) throws Exception {
        // Single quotes become double quotes so the JSON literals above stay readable. As a
        // result, no value in them may contain an apostrophe.
        Answer answer = post("admin", REST + "/account", json.replace('\'', '"'));
        assertEquals(200, answer.status, answer.body);
        // Records the key as the server echoes it, not the one sent.
        ids.put(answer.json().get("key").getTextValue(), answer.json().get("id").getIntValue());
        return answer.json();
    }

    private void link(String key, long project, boolean isDefault) throws Exception {
        Answer answer = post("admin", REST + "/link", "{\"scopeType\":\"PROJECT\",\"scope\":" + project + ",\"accountId\":" + ids.get(key)
                + ",\"linkType\":\"MANUAL\",\"defaultAccount\":" + isDefault + "}");
        assertEquals(200, answer.status, answer.body);
    }

    /**
     * Keeps the order the server answered in. An empty array gives "".
     */
    private static String keys(JsonNode accounts) {
        List<String> keys = new ArrayList<>();
        for (JsonNode account : accounts) {
            keys.add(account.get("key").getTextValue());
        }
        return String.join(",", keys);
    }

    /**
     * UTF-8 form encoding, so spaces, quotes, parentheses and "=" reach the server as part of one
     * parameter value.
     */
    private static String q(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    /**
     * more is appended as is, so it must start with "&" and already be encoded.
     */
    private Answer search(String user, String tql, String orderBy, String more) throws Exception {
        return get(user, REST + "/account/search?tqlQuery=" + q(tql) + "&orderBy=" + q(orderBy) + more);
    }

    /** The keys the search finds, in its order (sorted by key unless the query orders). */
    private String found(String tql) throws Exception {
        // Always runs as admin and sorted by key, so the expected strings below are in key order.
        Answer answer = search("admin", tql, "key ASC", "");
        assertEquals(200, answer.status, tql + ": " + answer.body);
        return keys(answer.json().get("accounts"));
    }

    @Test
    void listsTheAccounts() throws Exception {
        // The default listing skips the archived OLD.
        assertEquals("ACME-DEV,ACME-OPS,GLOBEX,SHARED", keys(get("admin", REST + "/account").json()));
        JsonNode all = get("admin", REST + "/account?skipArchived=false&expand=true").json();
        assertEquals("ACME-DEV,ACME-OPS,GLOBEX,OLD,SHARED", keys(all));
        // Index 1 is ACME-OPS in key order. Its only link is to project 10001.
        assertEquals(10001, all.get(1).get("links").get(0).get("scope").getIntValue());
        // The viewer sees the accounts of project 10000, the one they are contact of, and the
        // global SHARED, but not ACME-OPS of 10001.
        assertEquals("ACME-DEV,GLOBEX,SHARED", keys(get("viewer", REST + "/account").json()));
    }

    @Test
    void searchesWithTheQueryLanguageFreeTextAndPages() throws Exception {
        String tql = "status = OPEN AND customer IN (" + acme + "," + globex + ")";
        assertEquals("SHARED,GLOBEX,ACME-OPS,ACME-DEV", keys(search("admin", tql, "key DESC", "").json().get("accounts")));
        // SHARED matches "acme" only through its customer Acme Corp, so free text also reaches the
        // customer.
        assertEquals("SHARED,ACME-OPS,ACME-DEV", keys(search("admin", tql, "key DESC", "&query=acme").json().get("accounts")));
        // An empty query still includes OLD. With offset 2 and limit 2 of 5 records, this is page
        // 2 of ceil(5 / 2) = 3.
        JsonNode page = search("admin", "", "key ASC", "&limit=2&offset=2").json();
        assertEquals("GLOBEX,OLD", keys(page.get("accounts")));
        assertEquals("[5, 2, 3]", List.of(page.get("totalRecords").getIntValue(), page.get("currentPage").getIntValue(),
                page.get("totalPages").getIntValue()).toString());
        // The echoed query is the empty clause followed by the order, hence the leading space.
        assertEquals(" ORDER BY key ASC", page.get("tqlQuery").getTextValue());
    }

    @Test
    void viewsOneAccountByIdByKeyAndItsHeader() throws Exception {
        JsonNode byId = get("admin", REST + "/account/" + ids.get("ACME-DEV")).json();
        assertEquals("Vic Viewer", byId.get("contact").get("displayname").getTextValue());
        assertEquals(100, byId.get("monthlybudget").getIntValue());
        // Lookup by key also finds archived accounts.
        assertEquals(ids.get("OLD").intValue(), get("admin", REST + "/account/key/OLD").json().get("id").getIntValue());
        JsonNode header = get("admin", REST + "/account/" + ids.get("GLOBEX") + "/header").json();
        assertEquals("GLOBEX", header.get("account").get("key").getTextValue());
        assertEquals("/secure/TempoAccount.jspa?id=" + ids.get("GLOBEX") + "&section=overview",
                header.get("modeLinks").get(0).get("href").getTextValue());
        assertEquals("[{\"id\":\"browse_accounts\",\"label\":\"Accounts\",\"title\":\"Accounts\",\"href\":\"/secure/TempoAccounts.jspa\"}]",
                get("viewer", REST + "/account/" + ids.get("GLOBEX") + "/header").json().get("browseLinks").toString());
    }

    @Test
    void showsOnlyIdKeyNameLeadAndStatusOfAnAccountTheUserMayNotBrowse() throws Exception {
        // The viewer may not browse ACME-OPS, yet gets a reduced view instead of an error.
        JsonNode hidden = get("viewer", REST + "/account/" + ids.get("ACME-OPS")).json();
        assertEquals("ACME-OPS", hidden.get("key").getTextValue());
        assertEquals("admin", hidden.get("lead").get("name").getTextValue());
        assertEquals("OPEN", hidden.get("status").getTextValue());
        assertTrue(hidden.path("customer").isMissingNode() && hidden.path("category").isMissingNode(), hidden.toString());
        assertEquals("ACME", get("lead", REST + "/account/" + ids.get("ACME-OPS")).json().get("customer").get("key").getTextValue());
        assertTrue(get("viewer", REST + "/account/key/ACME-OPS").json().path("category").isMissingNode());
    }

    @Test
    void answersUnknownAccountsWithNotFound() throws Exception {
        assertEquals(404, get("admin", REST + "/account/999").status);
        assertEquals(404, get("admin", REST + "/account/999/header").status);
        assertEquals(404, get("admin", REST + "/account/key/NOPE").status);
        // A blank key is refused with 400 rather than looked up and answered with 404.
        assertEquals(400, get("admin", REST + "/account/key/%20").status);
    }

    @Test
    void listsAccountsByLeadCustomerCategoryStatusAndProject() throws Exception {
        assertEquals("ACME-DEV,GLOBEX", keys(get("lead", REST + "/account/lead").json()));
        assertEquals("GLOBEX", keys(get("admin", REST + "/account/customer/" + globex).json()));
        assertEquals(404, get("admin", REST + "/account/customer/999").status);
        assertEquals("ACME-OPS,SHARED", keys(get("admin", REST + "/account/category/" + internal).json()));
        assertEquals(404, get("admin", REST + "/account/category/999").status);
        // The status in the path is accepted in lower case.
        assertEquals("OLD", keys(get("admin", REST + "/account/status/archived").json()));
        Answer bad = get("admin", REST + "/account/status/bogus");
        assertEquals(400, bad.status);
        assertEquals("The account status is not valid.", bad.json().get("errors").get("status").getTextValue());
        assertEquals("ACME-DEV,GLOBEX,OLD", keys(get("admin", REST + "/account/project/10000").json()));
        assertEquals("You do not have permission to browse this project.",
                get("viewer", REST + "/account/project/10001").json().get("errors").get("project").getTextValue());
        assertEquals("The project was not found.", get("admin", REST + "/account/project/99999").json().get("errors").get("project").getTextValue());
    }

    @Test
    void offersTheAccountsOfAProjectToTheIssuePickers() throws Exception {
        JsonNode picker = get("lead", REST + "/account/project/10000/picker").json();
        // Three parts: the project's default, its other linked accounts, and the global ones. The
        // archived OLD is offered in none of them.
        assertEquals("ACME-DEV|GLOBEX|SHARED", keys(picker.get("default")) + "|" + keys(picker.get("linked")) + "|" + keys(picker.get("global")));
        picker = get("lead", REST + "/account/project/10000/picker?query=glob").json();
        // The default stays even though it does not match "glob", while the global SHARED is
        // filtered out.
        assertEquals("ACME-DEV|GLOBEX|", keys(picker.get("default")) + "|" + keys(picker.get("linked")) + "|" + keys(picker.get("global")));
        assertEquals("ACME-DEV,GLOBEX,SHARED", keys(get("admin", REST + "/project/10000/accounts/picker").json()));
        // The viewer may not browse project 10001's ACME-OPS, so only the global account remains.
        assertEquals("SHARED", keys(get("viewer", REST + "/project/10001/accounts/picker").json()));
    }

    @Test
    void listsTheLeads() throws Exception {
        List<String> names = new ArrayList<>();
        for (JsonNode lead : get("viewer", REST + "/account/leads").json()) {
            names.add(lead.get("name").getTextValue() + ":" + lead.get("displayname").getTextValue());
        }
        // Sorted here because the order of the leads is not asserted.
        Collections.sort(names);
        assertEquals("[admin:Ada Admin, lead:Lee Lead]", names.toString());
    }

    @Test
    void matchesEachFieldWithEachOperator() throws Exception {
        int dev = ids.get("ACME-DEV");
        int ops = ids.get("ACME-OPS");
        assertEquals("ACME-DEV", found("id = " + dev));
        assertEquals("ACME-DEV,ACME-OPS", found("id IN (" + dev + ", " + ops + ")"));
        assertEquals("GLOBEX,OLD,SHARED", found("id NOT IN (" + dev + ", " + ops + ")"));
        assertEquals("ACME-DEV", found("key = \"ACME-DEV\""));
        assertEquals("ACME-DEV", found("contact IS NOT EMPTY"));
        assertEquals("ACME-OPS,GLOBEX,OLD,SHARED", found("contact IS EMPTY"));
        assertEquals("ACME-OPS,OLD,SHARED", found("category != " + billable));
        assertEquals("ACME-DEV,GLOBEX", found("categorytype IN (1)"));
        // Every category has a type, so IS EMPTY finds nothing and IS NOT EMPTY finds all.
        assertEquals("", found("categorytype IS EMPTY"));
        assertEquals("ACME-DEV,ACME-OPS,GLOBEX,OLD,SHARED", found("categorytype IS NOT EMPTY"));
        assertEquals("OLD", found("status != open"));
        assertEquals("ACME-DEV,GLOBEX,OLD", found("project = 10000"));
        assertEquals("ACME-DEV,ACME-OPS,GLOBEX,OLD", found("project IN (10000, 10001)"));
        // An account without any project link, SHARED, counts as not equal to 10000.
        assertEquals("ACME-OPS,SHARED", found("project != 10000"));
        assertEquals("SHARED", found("project IS EMPTY"));
        assertEquals("ACME-DEV,ACME-OPS,GLOBEX,OLD", found("project IS NOT EMPTY"));
        assertEquals("SHARED", found("project = GLOBAL"));
        assertEquals("ACME-DEV,GLOBEX", found("status = OPEN AND project = 10000"));
        assertEquals("", found("pricetable = 999"));
        // Every account counts as having a price table.
        assertEquals("", found("pricetable IS EMPTY"));
        assertEquals("ACME-DEV,ACME-OPS,GLOBEX,OLD,SHARED", found("pricetable IS NOT EMPTY"));
        assertEquals("ACME-DEV,ACME-OPS,GLOBEX,OLD,SHARED", found("status ~ OPEN"));
    }

    @Test
    void combinesClausesWithAndOrAndParentheses() throws Exception {
        // The parentheses bind the OR before the AND, so only ACME-DEV, which is Acme and
        // Billable, drops out.
        assertEquals("ACME-OPS,GLOBEX,OLD,SHARED", found("status IN (OPEN, ARCHIVED) AND (customer = " + globex + " OR category = " + internal + ")"));
        assertEquals("GLOBEX", found("(lead = lead AND project = 10000) AND contact IS EMPTY"));
        assertEquals("ACME-DEV,GLOBEX,OLD,SHARED", found("project = GLOBAL OR (project = 10000 AND status IN (OPEN, ARCHIVED))"));
        assertEquals("ACME-DEV,OLD,SHARED", found("status = ARCHIVED OR (contact = viewer OR project IS EMPTY)"));
    }

    @Test
    void sortsByEachField() throws Exception {
        // Ties come out in key order. For example, lead puts admin's ACME-OPS, OLD, SHARED before
        // lead's ACME-DEV, GLOBEX.
        Map<String, String> ascending = Map.of("key", "ACME-DEV,ACME-OPS,GLOBEX,OLD,SHARED", "name", "ACME-DEV,ACME-OPS,GLOBEX,OLD,SHARED",
                "lead", "ACME-OPS,OLD,SHARED,ACME-DEV,GLOBEX", "contact", "ACME-DEV,ACME-OPS,GLOBEX,OLD,SHARED",
                "category", "ACME-DEV,GLOBEX,ACME-OPS,OLD,SHARED", "customer", "ACME-DEV,ACME-OPS,SHARED,GLOBEX,OLD",
                "categorytype", "ACME-DEV,GLOBEX,ACME-OPS,OLD,SHARED", "status", "OLD,ACME-DEV,ACME-OPS,GLOBEX,SHARED");
        // Map.of has no fixed iteration order, so the failure message names the field.
        for (Map.Entry<String, String> field : ascending.entrySet()) {
            assertEquals(field.getValue(), keys(search("admin", "", field.getKey() + " ASC", "").json().get("accounts")), field.getKey());
        }
        // only the first key counts, and its direction then carries a comma and falls back to ASC
        assertEquals(ascending.get("key"), keys(search("admin", "", "key DESC, name ASC", "").json().get("accounts")));
    }

    @Test
    void refusesUnknownFieldsValuesThatAreNoNumberAndUnparsableQueries() throws Exception {
        Answer unknown = search("admin", "bogus = 1", "name ASC", "");
        assertEquals(400, unknown.status);
        assertEquals("The field bogus is not known.", unknown.json().get("errorMessages").get(0).getTextValue());
        // Every value that is not a number is reported, not only the first.
        Answer notNumber = search("admin", "customer IN (" + acme + ", abc) OR project = x", "name ASC", "");
        assertEquals(400, notNumber.status);
        assertEquals("[\"The value abc of the field customer is not a number.\",\"The value x of the field project is not a number.\"]",
                notNumber.json().get("errorMessages").toString());
        Answer unparsable = search("admin", "status = OPEN AND", "name ASC", "");
        assertEquals(400, unparsable.status);
        // A parse error lands under errors.query, not errorMessages.
        assertTrue(unparsable.json().get("errors").has("query"), unparsable.body);
        // the query builder answers the parse error too
        assertEquals("Error in the query: expected a field name but found the end of the query at position 18.", assertThrows(IllegalArgumentException.class,
                () -> HostContainer.getComponent(AccountsQueryParser.class).buildAOQuery("status = OPEN AND", "ID")).getMessage());
    }

    @Test
    void searchesOnlyTheAccountsTheUserMayBrowse() throws Exception {
        assertEquals("ACME-DEV,GLOBEX,OLD,SHARED", keys(search("viewer", "", "key ASC", "").json().get("accounts")));
    }

    @Test
    void listsByCategoryTypeOnlyTheAccountsTheUserMayBrowse() {
        AccountService service = HostContainer.getComponent(AccountService.class);
        // The sign-in holds for the current thread. The finally block signs out so later tests do
        // not run as the viewer.
        HostData.signIn("viewer");
        try {
            Set<String> keys = new TreeSet<>();
            // Type 3 is INT: ACME-OPS, OLD and SHARED. The viewer loses ACME-OPS, and the archived
            // OLD stays.
            service.getAccountsByCategoryType(HostContainer.getComponent(CategoryService.class).getCategoryType(3).get()).get().forEach(a -> keys.add(a.getKey()));
            assertEquals("[OLD, SHARED]", keys.toString());
            keys.clear();
            // Types 1 and 3 together cover all five accounts, less ACME-OPS for the viewer.
            service.getAccountsByCategoryTypes(ImmutableSet.of(1, 3)).get().forEach(a -> keys.add(a.getKey()));
            assertEquals("[ACME-DEV, GLOBEX, OLD, SHARED]", keys.toString());
        } finally {
            HostData.signIn(null);
        }
    }
}
