package com.pridedor.accounts;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.codehaus.jackson.JsonNode;
import org.junit.jupiter.api.Test;

import standin.HostLauncher;

class StartTest extends HostTestCase {

    @Test
    void listsTheCategoryTypesThatTheUpgradeTaskMade() throws Exception {
        Answer answer = get("admin", REST + "/category/type");
        assertEquals(200, answer.status, answer.body);
        JsonNode types = answer.json();
        assertEquals(4, types.size());
        assertEquals("Billable", types.get(0).get("name").getTextValue());
        assertEquals("#6b8f24", types.get(0).get("color").getTextValue());
    }

    @Test
    void aSecondStartOnTheSameDatabaseRunsNoUpgradeTaskAgain() throws Exception {
        host.stop();
        host = HostLauncher.start(0, "jdbc:h2:mem:" + getClass().getSimpleName() + ";DB_CLOSE_DELAY=-1", null);
        assertEquals(4, get("admin", REST + "/category/type").json().size());
    }

    @Test
    void refusesCallsWithoutOrWithAWrongSignIn() throws Exception {
        assertEquals(401, get(null, REST + "/category/type").status);
        assertEquals(401, call("admin:wrong", "GET", REST + "/category/type", null).status);
    }
}
