/*
 * Reads a legacy property value stored in JIRA's OSProperty tables through the OfBiz delegator. It
 * first finds matching OSPropertyEntry rows by entity name, entity id 1, key and type. It then
 * reads the value row with the same id from the value table for that type.
 */
package com.pridedor.accounts.upgrade.configuration;

import com.atlassian.jira.ofbiz.OfBizDelegator;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.ofbiz.core.entity.GenericValue;

public class AccountsPropertyService {
    private final OfBizDelegator delegator;
    private static final Logger log = Logger.getLogger(AccountsPropertyService.class);

    /**
     * Property key of the billing file URL under the "Tempo.Billing" entity.
     */
    private static final String PROP_TEMPO_BILLING_FILE_URL = "billingFileURL";
    private static final String ENTITY_TEMPO_BILLING = "Tempo.Billing";
    /**
     * Type codes as stored in OSPropertyEntry; getTableName maps them to value tables.
     */
    private static final int PROP_TYPE_TEXT = 6;

    public AccountsPropertyService(OfBizDelegator delegator) {
        this.delegator = delegator;
    }

    public String getAccountServiceXMLUrl() {
        // This chain returns "" when the property row is absent.
        return getStringProperty(get(generateAccountParameters(PROP_TEMPO_BILLING_FILE_URL)));
    }

    private final static int PROP_TYPE_NUMBER = 2;
    /**
     * The "" returned for a null row lets callers test with a blank check instead of a null check.
     */
    private String getStringProperty(GenericValue value) {
        if (value != null) {
            return value.getString("value");
        } else {
            return "";
        }
    }

    private Map<String,Object> generateAccountParameters(String key) {
        // Every lookup uses entity id 1 and the text type, so it always resolves to the
        // OSPropertyText table.
        return ImmutableMap.of("entityName", ENTITY_TEMPO_BILLING, "entityId", 1, "propertyKey", key, "type", PROP_TYPE_TEXT);
    }

    private GenericValue get(final Map<String, Object> fields) {
        // Results are ordered by id, so the last element is the entry with the highest id.
        final List<GenericValue> peList = delegator.findByAnd("OSPropertyEntry", fields, Lists.newArrayList("id"));
        GenericValue pe = null;
        if (peList != null && !peList.isEmpty()) {
            // When duplicates exist, the newest entry wins and a warning is logged with the count
            // and the filter fields.
            pe = peList.get(peList.size() - 1);
            if (peList.size() > 1) {
                log.warn("Tempo: property entry has multiple values (" + peList.size() + "): " + fields);
            }
        }
        if (pe != null) {
            final String tableName = getTableName(fields);
            // Value rows share their primary key with the entry row, so the entry id locates the
            // value.
            return delegator.findByPrimaryKey(tableName, Collections.singletonMap("id", pe.get("id")));
        }
        return null;
    }

    /**
     * Type 6 maps to OSPropertyText, type 2 to OSPropertyNumber, and any other type or a missing
     * type to OSPropertyString.
     */
    private String getTableName(final Map fields) {
        String tableName = "OSPropertyString";
        Integer fieldType = (Integer) fields.get("type");
        if (fieldType != null && fieldType == PROP_TYPE_TEXT) {
            tableName = "OSPropertyText";
        } else if (fieldType != null && fieldType == PROP_TYPE_NUMBER) {
            tableName = "OSPropertyNumber";
        }
        return tableName;
    }

}
