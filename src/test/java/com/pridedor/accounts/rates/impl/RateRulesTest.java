/*
 * Tests the rate rules in two ways. Over REST, every rate-table call ends in the licence refusal,
 * and only malformed parameters are refused before that. Directly, the rules and the store are
 * called on the RateValidationManager and RateAOService beans taken from the host container.
 * Validation results are compared as field-to-message maps. The signed-in user, which the
 * permission rule depends on, is set with HostData.signIn and cleared after each test. Stored
 * tables persist, so a test counts the tables before it adds any.
 */
package com.pridedor.accounts.rates.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.LocalDate;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.atlassian.jira.util.ErrorCollection;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.pridedor.accounts.HostTestCase;
import com.pridedor.accounts.rates.ao.RateAOService;
import com.pridedor.accounts.rates.api.Rate;
import com.pridedor.accounts.rates.api.RateTable;

import standin.HostContainer;
import standin.HostData;

/** The rate calls all end at the licence refusal; the rules behind it are called on the beans the program wires. */
class RateRulesTest extends HostTestCase {

    private RateValidationManager rules;
    private RateAOService store;
    private int account;

    /**
     * Runs once for the class; the RATE1 account it creates gives the tests a valid ACCOUNT scope
     * id.
     */
    @BeforeAll
    void wire() throws Exception {
        rules = HostContainer.getComponent(RateValidationManager.class);
        store = HostContainer.getComponent(RateAOService.class);
        account = post("admin", REST + "/account", "{\"key\":\"RATE1\",\"name\":\"Rated\",\"lead\":{\"name\":\"lead\"},"
                + "\"customer\":{\"key\":\"CU\",\"name\":\"Cu\"},\"category\":{\"key\":\"CA\",\"name\":\"Ca\"}}").json().get("id").getIntValue();
    }

    @AfterEach
    void signOut() {
        // Clears the signed-in user so that one test's sign-in does not carry into the next.
        HostData.signIn(null);
    }

    @Test
    void everyRateTableCallAnswersTheLicenceRefusal() throws Exception {
        String table = "{\"name\":\"T\",\"currencyCode\":\"EUR\"}";
        String rate = "{\"rateTable\":{\"id\":1},\"amount\":5,\"link\":{\"type\":\"DEFAULT_RATE\"}}";
        // Each row is the method, the path after /ratetable, and the body or null; the method and
        // path together make the failure message.
        String[][] calls = {{"POST", "", table}, {"PUT", "/1", table}, {"DELETE", "/1", null}, {"GET", "", null}, {"GET", "/1", null},
            {"GET", "/global", null}, {"GET", "/scoped", null}, {"GET", "/scope/1?scopeType=ACCOUNT", null}, {"GET", "/currency", null},
            {"GET", "?scopeType=ACCOUNT", null}, {"GET", "?scopeType=ACCOUNT&scopeId=" + account, null}, {"POST", "/rate", rate},
            {"GET", "/rate", null}, {"GET", "/rate/1", null}, {"PUT", "/rate/1", rate}};
        for (String[] c : calls) {
            Answer answer = call("admin", c[0], REST + "/ratetable" + c[1], c[2]);
            assertEquals(403, answer.status, c[0] + c[1]);
            assertEquals("No product has a valid licence.", answer.json().get("errors").get("license").getTextValue());
        }
        // A bad scope type gets 400 rather than 403, so the parameters are parsed before the
        // licence is checked; the same holds for the non-numeric scope id below.
        Answer type = get("admin", REST + "/ratetable?scopeType=TEAM");
        assertEquals(400, type.status);
        assertEquals("The price table scope type is not valid.", type.json().get("errors").get("scopeType").getTextValue());
        assertEquals(400, get("admin", REST + "/ratetable/scoped?scopeType=TEAM").status);
        Answer id = get("admin", REST + "/ratetable?scopeType=ACCOUNT&scopeId=x");
        assertEquals(400, id.status);
        assertEquals("The price table scope id is not valid.", id.json().get("errors").get("scopeId").getTextValue());
    }

    @Test
    void theDefaultTableCannotBeDeleted() {
        RateTable table = store.getDefaultRateTable();
        // Both the rule and the store refuse, and the table is still there afterwards.
        assertEquals(ImmutableMap.of("rateTable", "The default price table cannot be deleted."), errors(rules.validateCanDeleteRateTable(table.getId())));
        assertFalse(store.deleteRateTable(table.getId()));
        assertNotNull(store.getRateTable(table.getId()));
    }

    @Test
    void validatesRateTablesAndRefusesDuplicates() {
        // admin passes the permission rule that lead fails at the end of this test.
        HostData.signIn("admin");
        RateTable parent = store.getDefaultRateTable();
        assertEquals(ImmutableMap.of("rateTable", "The price table is not valid."), errors(rules.validateRateTable(null)));
        // A scope id without a parent draws the parent error, together with the blank name and
        // missing currency; the exact three-entry map shows that the scope itself is not checked
        // in this case.
        assertEquals(ImmutableMap.of("parentRateTable", "The parent price table is not valid.", "name", "The price table name is blank.",
                "currencyCode", "The currency is missing."), errors(rules.validateRateTable(new RateTable.Builder((String) null).scopeId(account).build())));
        // The name limit is 32 characters: 33 fails and 32 passes. A table with no parent and no
        // scope counts as global and needs no scope fields.
        assertEquals(ImmutableMap.of("name", "The price table name is too long."),
                errors(rules.validateRateTable(new RateTable.Builder("EUR").name(StringUtils.repeat("x", 33)).build())));
        assertEquals(0, errors(rules.validateRateTable(new RateTable.Builder("EUR").name(StringUtils.repeat("x", 32)).build())).size());

        // A table with a parent must carry both a scope type and a scope id.
        assertEquals(ImmutableMap.of("scopeType", "The price table scope type is not valid.", "scopeId", "The price table scope id is not valid."),
                errors(rules.validateRateTable(new RateTable.Builder("EUR").parent(parent).build())));
        // 9999 names no account, so the scope is refused.
        assertEquals(ImmutableMap.of("scope", "The price table scope is not valid."), errors(rules.validateRateTable(scoped(parent, 9999))));
        RateTable missing = new RateTable.Builder("EUR").id(9999).build();
        // The parent's id 9999 is not in the store, so the check is on the stored parent and not
        // on the object handed in.
        assertEquals(ImmutableMap.of("parentRateTable", "The parent price table was not found."), errors(rules.validateRateTable(scoped(missing, account))));
        RateTable scoped = scoped(parent, account);
        assertEquals(0, errors(rules.validateRateTable(scoped)).size());
        assertEquals(0, errors(rules.validateDuplicateRateTable(scoped)).size());

        RateTable stored = store.createRateTable(scoped);
        assertNotNull(stored);
        // Once a table for ACCOUNT/RATE1 is stored, the duplicate rule refuses a second one, and
        // the store returns null for it.
        assertEquals(ImmutableMap.of("rateTable", "A price table for this scope already exists."), errors(rules.validateDuplicateRateTable(scoped)));
        assertNull(store.createRateTable(scoped));
        // stored is scoped, and a parent must be global.
        assertEquals(ImmutableMap.of("parentRateTable", "The parent price table is not global."), errors(rules.validateRateTable(scoped(stored, account))));
        // A global table with the default table's name is refused with the same duplicate message.
        RateTable sameName = new RateTable.Builder("EUR").name("Tempo Default Price Table").build();
        assertEquals(ImmutableMap.of("rateTable", "A price table for this scope already exists."), errors(rules.validateDuplicateRateTable(sameName)));

        HostData.signIn("lead");
        assertEquals(ImmutableMap.of("permission", "You do not have permission to manage accounts."), errors(rules.validateRateTable(scoped(parent, account))));
    }

    private static RateTable scoped(RateTable parent, int scopeId) {
        // Every table built here is in EUR with a discount of 10.0 and a scope of type ACCOUNT.
        return new RateTable.Builder("EUR").parent(parent).scopeType(RateTable.ScopeType.ACCOUNT).scopeId(scopeId).discount(10.0).build();
    }

    @Test
    void validatesRatesAndRefusesDuplicates() {
        assertEquals(ImmutableMap.of("rate", "The rate is not valid."), errors(rules.validateRate(null)));
        // Every error is collected: the negative amount, the missing table, and TEAM_ROLE with no
        // link id.
        assertEquals(ImmutableMap.of("rate", "The rate must not be negative.", "rateTable", "The price table is not valid.", "link", "The rate link is not valid."),
                errors(rules.validateRate(new Rate.Builder(null, -1, Rate.LinkType.TEAM_ROLE, null).build())));
        RateTable unknown = new RateTable.Builder("USD").id(9999).build();
        // The table is looked up by id, and a null link type with a link id is still refused.
        assertEquals(ImmutableMap.of("rateTable", "The price table was not found.", "link", "The rate link is not valid."),
                errors(rules.validateRate(new Rate.Builder(unknown, 0, null, 1).build())));
        RateTable table = store.createRateTable(new RateTable.Builder("USD").name("Rules").build());
        assertEquals(0, errors(rules.validateRate(new Rate.Builder(table, 0, Rate.LinkType.DEFAULT_RATE, null).build())).size());

        // The link id is not used for DEFAULT_RATE: 7 still collides with the table's default
        // rate.
        assertEquals(ImmutableMap.of("rate", "A rate for this link already exists in the price table."),
                errors(rules.validateDuplicateRate(table.getId(), Rate.LinkType.DEFAULT_RATE, 7)), "one default rate a table, whatever the id");
        Rate role = store.createRate(new Rate.Builder(table, 50, Rate.LinkType.TEAM_ROLE, 5).build());
        assertNotNull(role);
        // The store also refuses a second TEAM_ROLE 5 rate in the same table, whatever its amount.
        assertNull(store.createRate(new Rate.Builder(table, 60, Rate.LinkType.TEAM_ROLE, 5).build()));
        assertEquals(1, errors(rules.validateDuplicateRate(table.getId(), Rate.LinkType.TEAM_ROLE, 5)).size());
        assertEquals(0, errors(rules.validateDuplicateRate(table.getId(), Rate.LinkType.TEAM_ROLE, 6)).size());
        // The overload with a rate id leaves that rate out, so an update of the rate itself
        // passes, while any other id still collides.
        assertEquals(0, errors(rules.validateDuplicateRate(role.getId(), table, Rate.LinkType.TEAM_ROLE, 5)).size(), "the rate itself");
        assertEquals(1, errors(rules.validateDuplicateRate(role.getId() + 1000, table, Rate.LinkType.TEAM_ROLE, 5)).size());

        // An update keeping the same link under the rate's own id is accepted and returns the new
        // amount.
        assertEquals(75.0, store.updateRate(new Rate.Builder(table, 75, Rate.LinkType.TEAM_ROLE, 5).id(role.getId()).build()).getAmount());
    }

    @Test
    void storesAScopedTableOnlyUnderAFoundParentAndKeepsAGlobalTablesChanges() {
        int tables = store.getRateTables().size();
        // The store returns null for a scoped table whose parent is missing, and writes nothing.
        assertNull(store.createRateTable(scoped(new RateTable.Builder("EUR").id(9999).build(), account)));
        assertEquals(tables, store.getRateTables().size(), "no stray table");

        RateTable table = store.createRateTable(new RateTable.Builder("EUR").name("Before").build());
        LocalDate day = new LocalDate(2020, 1, 1);
        // Builder(table) starts from the stored table, so only the name and the effective date
        // change.
        store.updateRateTable(new RateTable.Builder(table).name("After").effectiveDate(day).build());
        assertEquals("After", store.getRateTable(table.getId()).getName());
        assertEquals(day, store.getRateTable(table.getId()).getEffectiveDate());
    }

    @Test
    void ordersAndHashesRatesAndTablesAlikeBothWays() {
        RateTable table = store.getDefaultRateTable();
        Rate role5 = new Rate.Builder(table, 1, Rate.LinkType.TEAM_ROLE, 5).build();
        Rate role6 = new Rate.Builder(table, 1, Rate.LinkType.TEAM_ROLE, 6).build();
        // DEFAULT_RATE sorts before TEAM_ROLE; within TEAM_ROLE the link id decides, so 5 comes
        // before 6.
        assertTrue(new Rate.Builder(null, 1, Rate.LinkType.DEFAULT_RATE, null).build().compareTo(new Rate.Builder(null, 1, Rate.LinkType.TEAM_ROLE, 5).build()) < 0);
        assertOrdered(role5, role6);
        RateTable a = new RateTable.Builder(table).name("A").build();
        assertOrdered(a, new RateTable.Builder(table).name("B").build());
        Rate role7 = new Rate.Builder(table, 1, Rate.LinkType.TEAM_ROLE, 7).build();
        // The two tables differ only in their second rate, so 6 against 7 decides their order.
        assertOrdered(new RateTable.Builder(a).rates(ImmutableList.of(role5, role6)).build(), new RateTable.Builder(a).rates(ImmutableList.of(role5, role7)).build());

        // The parent's only rate is a default of 100. The scoped child is stored with no rates of
        // its own, yet it reads back that rate with the 10% discount: 100 × (1 − 10/100) = 90.0.
        RateTable parent = store.createRateTable(new RateTable.Builder("EUR").name("Hashed")
                .rates(ImmutableList.of(new Rate.Builder(null, 100, Rate.LinkType.DEFAULT_RATE, null).build())).build());
        int id = store.createRateTable(scoped(parent, account)).getId();
        RateTable one = store.getRateTable(id);
        RateTable two = store.getRateTable(id);
        assertEquals(90.0, one.getRates().iterator().next().getAmount());
        // Two separate reads of the same table are equal and hash alike.
        assertEquals(one, two);
        assertEquals(one.hashCode(), two.hashCode());
    }

    private static <T extends Comparable<T>> void assertOrdered(T low, T high) {
        // Checking both directions catches a compareTo that is not antisymmetric.
        assertTrue(low.compareTo(high) < 0);
        assertTrue(high.compareTo(low) > 0);
    }

    private static Map<String, String> errors(ErrorCollection errors) {
        // Exposes the field-to-message map; Map equality ignores entry order, so the expected
        // ImmutableMap order does not matter.
        return errors.getErrors();
    }
}
