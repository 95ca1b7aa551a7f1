package com.pridedor.accounts.account.view;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.codehaus.jackson.JsonNode;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import com.atlassian.jira.plugin.webfragment.SimpleLinkManager;
import com.atlassian.jira.plugin.webfragment.model.JiraHelper;
import com.atlassian.jira.plugin.webfragment.model.SimpleLink;
import com.atlassian.jira.web.ExecutingHttpRequest;
import com.atlassian.plugin.web.ContextProvider;
import com.pridedor.accounts.HostTestCase;
import com.pridedor.accounts.account.api.AccountService;
import com.pridedor.accounts.attributes.api.CustomerService;
import com.pridedor.accounts.history.api.AccountHistoryService;
import com.pridedor.accounts.history.api.CustomerHistoryService;

import standin.HostContainer;
import standin.HostData;
import standin.HostModuleFactory;
import standin.HostUser;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class HeaderLinksTest extends HostTestCase {

    private final List<Integer> accounts = new ArrayList<>();
    private int customerId;

    @BeforeAll
    void createAccounts() throws Exception {
        for (int i = 0; i < 5; i++) {
            Answer account = post("admin", REST + "/account", "{\"key\":\"HL" + i + "\",\"name\":\"Header " + i + "\","
                    + "\"lead\":{\"name\":\"lead\"},\"customer\":{\"key\":\"HLC\",\"name\":\"Header customer\"},"
                    + "\"category\":{\"key\":\"HLK\",\"name\":\"Header category\"}}");
            assertEquals(200, account.status, account.body);
            accounts.add(account.json().get("id").getIntValue());
            customerId = account.json().get("customer").get("id").getIntValue();
        }
    }

    /** Before any history: the section conditions hide the configure links. */
    @Test
    @Order(1)
    void headersListTheLinksEachUserMaySee() throws Exception {
        String header = REST + "/account/" + accounts.get(0) + "/header";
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
            accountHistory.storeAccount(HostUser.of(user), accountService.getAccountById(accounts.get(1)).getReturnedValue());
            customerHistory.storeCustomer(HostUser.of(user), customerService.getAttributeById(customerId).getReturnedValue());
        }
        String header = REST + "/account/" + accounts.get(1) + "/header";
        assertEquals("[overview, configuration]|[browse_accounts, browse_customers]|[configure_account]", links(get("admin", header)));
        // the lead manages the account; the viewer may not browse it, so it is not the viewer's most recent one
        assertEquals("[overview, configuration]|[browse_accounts]|[configure_account]", links(get("lead", header)));
        assertEquals("[overview]|[browse_accounts]|[]", links(get("viewer", header)));
        // a global account the viewer may browse, but not manage
        assertEquals(200, put("admin", REST + "/account/" + accounts.get(1) + "/global/true", null).status);
        assertEquals("[overview]|[browse_accounts]|[]", links(get("viewer", header)));

        String customerHeader = REST + "/customer/" + customerId + "/header";
        assertEquals("[overview]|[browse_accounts, browse_customers]|[configure_customer]", links(get("admin", customerHeader)));
        assertEquals("[overview]|[browse_accounts]|[]", links(get("lead", customerHeader)));
    }

    /** The host's menu reads the recent-accounts section through its link manager. */
    @Test
    @Order(3)
    void recentAccountsSectionListsTheFourLastAccountsAndTheMoreLink() throws Exception {
        AccountHistoryService accountHistory = HostContainer.getComponent(AccountHistoryService.class);
        AccountService accountService = HostContainer.getComponent(AccountService.class);
        for (int id : accounts) {
            accountHistory.storeAccount(HostUser.of("lead"), accountService.getAccountById(id).getReturnedValue());
        }
        HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {HttpServletRequest.class}, (proxy, method, args) -> "getContextPath".equals(method.getName()) ? "" : null);
        ExecutingHttpRequest.set(request);
        HostData.signIn("lead");
        try {
            SimpleLinkManager linkManager = HostContainer.getComponent(SimpleLinkManager.class);
            JiraHelper helper = new JiraHelper(request);
            List<String> links = new ArrayList<>();
            for (SimpleLink link : linkManager.getLinksForSection("tempo.header.browse/recent-accounts", HostUser.of("lead"), helper)) {
                links.add(link.getId() + " " + link.getUrl());
            }
            assertEquals(List.of("id_" + accounts.get(4) + " /secure/TempoAccount.jspa?id=" + accounts.get(4),
                    "id_" + accounts.get(3) + " /secure/TempoAccount.jspa?id=" + accounts.get(3),
                    "id_" + accounts.get(2) + " /secure/TempoAccount.jspa?id=" + accounts.get(2),
                    "id_" + accounts.get(1) + " /secure/TempoAccount.jspa?id=" + accounts.get(1),
                    "accounts_more_lnk /secure/TempoAccounts!default.jspa"), links);

            ContextProvider priceTable = (ContextProvider) HostModuleFactory.createPluginObject(
                    "com.pridedor.accounts.rates.view.AccountPriceTableContextProvider");
            assertEquals(false, priceTable.getContextMap(Map.of()).get("isRatesManager"));
            HostData.signIn("admin");
            assertEquals(true, priceTable.getContextMap(Map.of()).get("isRatesManager"));
        } finally {
            HostData.signIn(null);
            ExecutingHttpRequest.clear();
        }
    }

    private static String links(Answer header) throws Exception {
        assertEquals(200, header.status, header.body);
        JsonNode json = header.json();
        StringBuilder lists = new StringBuilder();
        for (String list : new String[] {"modeLinks", "browseLinks", "configureLinks"}) {
            List<String> ids = new ArrayList<>();
            json.get(list).forEach(link -> ids.add(link.get("id").getTextValue()));
            lists.append(lists.length() == 0 ? "" : "|").append(ids);
        }
        return lists.toString();
    }
}
