/*
 * Checks the header REST answers for accounts and customers (which mode, browse and configure link
 * ids each user gets), then the recent-accounts menu section and the price-table panel. The tests
 * run in @Order order because they build on each other: the first expects no history, the second
 * stores history for every user, and the third adds more for lead. The test without @Order gets
 * JUnit's default order, so it runs after the ordered ones. The accounts list and customerId are
 * filled once before all tests and read by every test.
 */
package com.pridedor.accounts.account.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.codehaus.jackson.JsonNode;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import com.atlassian.jira.web.ExecutingHttpRequest;
import com.pridedor.accounts.HostTestCase;
import com.pridedor.accounts.account.api.Account;
import com.pridedor.accounts.account.api.AccountService;
import com.pridedor.accounts.attributes.api.CustomerService;
import com.pridedor.accounts.history.api.AccountHistoryService;
import com.pridedor.accounts.history.api.CustomerHistoryService;

import standin.HostContainer;
import standin.HostData;
import standin.HostUser;

/**
 * Ordering matters: earlier tests must see the users' histories before later tests write to them.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class HeaderLinksTest extends HostTestCase {

    /**
     * Ids of the five accounts in creation order; the tests pick entries by index, such as
     * accounts.get(1) for the account whose history is stored.
     */
    private final List<Integer> accounts = new ArrayList<>();
    /**
     * Id of the shared customer; the account requests all name the same customer key HLC.
     */
    private int customerId;

    @BeforeAll
    void createAccounts() throws Exception {
        // Makes HL0 to HL4, all led by lead, so the third test can store five accounts and see
        // that only four are listed.
        for (int i = 0; i < 5; i++) {
            Answer account = post("admin", REST + "/account", "{\"key\":\"HL" + i + "\",\"name\":\"Header " + i + "\","
                    + "\"lead\":{\"name\":\"lead\"},\"customer\":{\"key\":\"HLC\",\"name\":\"Header customer\"},"
                    + "\"category\":{\"key\":\"HLK\",\"name\":\"Header category\"}}");
            assertEquals(200, account.status, account.body);
            accounts.add(account.json().get("id").getIntValue());
            // Overwritten on each pass, so it holds the customer id from the last answer.
            customerId = account.json().get("customer").get("id").getIntValue();
        }
    }

    /** Before any history: the section conditions hide the configure links. */
    @Test
    @Order(1)
    void headersListTheLinksEachUserMaySee() throws Exception {
        String header = REST + "/account/" + accounts.get(0) + "/header";
        // Read as mode|browse|configure; admin gets the configuration mode and browse_customers,
        // but the configure list is empty until history exists.
        assertEquals("[overview, configuration]|[browse_accounts, browse_customers]|[]", links(get("admin", header)));
        assertEquals("[overview]|[browse_accounts]|[]", links(get("viewer", header)));
        String customerHeader = REST + "/customer/" + customerId + "/header";
        assertEquals("[overview]|[browse_accounts, browse_customers]|[]", links(get("admin", customerHeader)));
        assertEquals("[overview]|[browse_accounts]|[]", links(get("viewer", customerHeader)));
    }

    /** The account and customer conditions read the user's most recent one, as the pages store it. */
    @Test
    @Order(2)
    void sectionConditionsFollowTheMostRecentAccountOrCustomer() throws Exception {
        AccountHistoryService accountHistory = HostContainer.getComponent(AccountHistoryService.class);
        AccountService accountService = HostContainer.getComponent(AccountService.class);
        CustomerHistoryService customerHistory = HostContainer.getComponent(CustomerHistoryService.class);
        CustomerService customerService = HostContainer.getComponent(CustomerService.class);
        for (String user : new String[] {"admin", "lead", "viewer"}) {
            // Stores account 1 and the customer as the most recent ones for every user; the
            // section conditions read this history.
            accountHistory.storeAccount(HostUser.of(user), accountService.getAccountById(accounts.get(1)).getReturnedValue());
            customerHistory.storeCustomer(HostUser.of(user), customerService.getAttributeById(customerId).getReturnedValue());
        }
        String header = REST + "/account/" + accounts.get(1) + "/header";
        // Only now does admin get configure_account, because account 1 is its most recent account.
        assertEquals("[overview, configuration]|[browse_accounts, browse_customers]|[configure_account]", links(get("admin", header)));
        // the lead manages the account; the viewer may not browse it, so it is not the viewer's most recent one
        assertEquals("[overview, configuration]|[browse_accounts]|[configure_account]", links(get("lead", header)));
        // Unchanged from the first test for the viewer.
        assertEquals("[overview]|[browse_accounts]|[]", links(get("viewer", header)));
        // a global account the viewer may browse, but not manage
        assertEquals(200, put("admin", REST + "/account/" + accounts.get(1) + "/global/true", null).status);
        assertEquals("[overview]|[browse_accounts]|[]", links(get("viewer", header)));

        String customerHeader = REST + "/customer/" + customerId + "/header";
        // The customer header gains configure_customer for admin once the customer is in admin's
        // history.
        assertEquals("[overview]|[browse_accounts, browse_customers]|[configure_customer]", links(get("admin", customerHeader)));
        // The lead manages the account but gets no configure_customer and no browse_customers.
        assertEquals("[overview]|[browse_accounts]|[]", links(get("lead", customerHeader)));
    }

    /** The host's menu shows the recent-accounts section while its version condition holds. */
    @Test
    @Order(3)
    void recentAccountsMenuListsTheFourLastAccountsAndTheMoreLink() throws Exception {
        AccountHistoryService accountHistory = HostContainer.getComponent(AccountHistoryService.class);
        AccountService accountService = HostContainer.getComponent(AccountService.class);
        // Stores the accounts in order 0 to 4, so account 4 is lead's most recent and account 0
        // the oldest.
        for (int id : accounts) {
            accountHistory.storeAccount(HostUser.of("lead"), accountService.getAccountById(id).getReturnedValue());
        }
        // Asks the host's menu REST resource for the items of one web section.
        String menu = "/rest/api/2/menu?section=tempo.header.browse/recent-accounts";
        List<String> links = new ArrayList<>();
        get("lead", menu).json().forEach(link -> links.add(link.get("id").getTextValue() + " " + link.get("url").getTextValue()));
        // Newest first, four accounts (4, 3, 2, 1), with account 0 left out, followed by the more
        // link.
        assertEquals(List.of("id_" + accounts.get(4) + " /secure/TempoAccount.jspa?id=" + accounts.get(4),
                "id_" + accounts.get(3) + " /secure/TempoAccount.jspa?id=" + accounts.get(3),
                "id_" + accounts.get(2) + " /secure/TempoAccount.jspa?id=" + accounts.get(2),
                "id_" + accounts.get(1) + " /secure/TempoAccount.jspa?id=" + accounts.get(1),
                "accounts_more_lnk /secure/TempoAccounts!default.jspa"), links);
        // With this host version the section's version condition fails, so the menu answers an
        // empty array.
        System.setProperty("host.version", "6.4.1");
        try {
            assertEquals("[]", get("lead", menu).body);
        } finally {
            // Cleared in finally so the property can't leak into later tests or the other test
            // classes.
            System.clearProperty("host.version");
        }
        // The admin section's first item is the accounts configuration link.
        assertEquals("tempo_accounts_configuration", get("admin", "/rest/api/2/menu?section=tempo.admin/tempo_accounts_admin_section")
                .json().get(0).get("id").getTextValue());
    }

    /** Behind the licence check: the price-table tab's panel, by its condition and its context provider. */
    @Test
    void thePriceTablePanelShowsForAnAccountManagerWithTheRatesFlag() throws Exception {
        AccountsViewHelper viewHelper = HostContainer.getComponent(AccountsViewHelper.class);
        Account account = HostContainer.getComponent(AccountService.class).getAccountById(accounts.get(0)).getReturnedValue();
        // The panel code needs an executing request; this proxy answers null to every method call.
        ExecutingHttpRequest.set((HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {HttpServletRequest.class}, (proxy, method, args) -> null));
        try {
            // The admin manages the account, and true is passed as the rates flag, so the rendered
            // panel carries data-rates-manager="true".
            HostData.signIn("admin");
            assertTrue(viewHelper.getAccountPanel("configuration", "pricetable", account, List.of(), true)
                    .contains("data-rates-manager=\"true\""));
            HostData.signIn("viewer");
            // For the viewer, with the flag false, the panel condition fails and nothing is
            // rendered.
            assertEquals("", viewHelper.getAccountPanel("configuration", "pricetable", account, List.of(), false));
        } finally {
            // Signs out and clears the request even on failure, so no later test runs signed in or
            // with this request.
            HostData.signIn(null);
            ExecutingHttpRequest.clear();
        }
    }

    /**
     * Turns a header answer into one string: the id lists of modeLinks, browseLinks and
     * configureLinks in List.toString form joined by "|", for example
     * "[overview]|[browse_accounts]|[]".
     */
    private static String links(Answer header) throws Exception {
        assertEquals(200, header.status, header.body);
        JsonNode json = header.json();
        StringBuilder lists = new StringBuilder();
        for (String list : new String[] {"modeLinks", "browseLinks", "configureLinks"}) {
            List<String> ids = new ArrayList<>();
            json.get(list).forEach(link -> ids.add(link.get("id").getTextValue()));
            // The separator is skipped only while the builder is empty, and even an empty first
            // list adds "[]", so exactly two "|" always appear.
            lists.append(lists.length() == 0 ? "" : "|").append(ids);
        }
        return lists.toString();
    }
}
