/*
 * Checks, right after a fresh start, that the category type list holds four entries and that the
 * first is Billable with colour #6b8f24.
 */
package com.pridedor.accounts;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.codehaus.jackson.JsonNode;
import org.junit.jupiter.api.Test;

class StartTest extends HostTestCase {

    @Test
    void listsTheCategoryTypesThatTheUpgradeTaskMade() throws Exception {
        Answer answer = get("admin", REST + "/category/type");
        // The body is passed as the failure message, so a wrong status shows the answer.
        assertEquals(200, answer.status, answer.body);
        JsonNode types = answer.json();
        assertEquals(4, types.size());
        assertEquals("Billable", types.get(0).get("name").getTextValue());
        assertEquals("#6b8f24", types.get(0).get("color").getTextValue());
    }
}
