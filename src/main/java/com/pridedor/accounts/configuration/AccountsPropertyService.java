/*
 * Reads and writes one text property, the billing file URL, kept in OSProperty tables through the
 * OfBiz delegator. Each lookup builds a field map of entity name, entity id 1, key and type that
 * matches rows in OSPropertyEntry. The matching entry's id then keys a value row in the table that
 * getTableName picks from the type. Reading gives an empty string when nothing is stored. Writing
 * updates the existing value row, or creates both an entry row and a value row.
 */
package com.pridedor.accounts.configuration;

import com.atlassian.core.ofbiz.util.EntityUtils;
import com.atlassian.core.util.collection.EasyList;
import com.atlassian.core.util.map.EasyMap;
import com.atlassian.jira.ofbiz.OfBizDelegator;

import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.ofbiz.core.entity.GenericEntityException;
import org.ofbiz.core.entity.GenericValue;

public class AccountsPropertyService {
    private static final Logger log = Logger.getLogger(AccountsPropertyService.class);

    private static final String PROP_TEMPO_BILLING_FILE_URL = "billingFileURL";
    private static final String ENTITY_TEMPO_BILLING = "Tempo.Billing";

    /**
     * These type codes decide the value table in getTableName: 6 maps to OSPropertyText and 2 maps
     * to OSPropertyNumber.
     */
    private static final int PROP_TYPE_TEXT = 6;
    private static final int PROP_TYPE_NUMBER = 2;

    private final OfBizDelegator delegator;

    public AccountsPropertyService(OfBizDelegator delegator) {
        this.delegator = delegator;
    }

    public String getAccountServiceXMLUrl() {
        // A missing entry or value row yields an empty string, never null.
        return getStringProperty(get(generateAccountParameters(PROP_TEMPO_BILLING_FILE_URL)));
    }

    public void setAccountServiceXMLUrl(String newUrl) throws GenericEntityException {
        try {
            set(generateAccountParameters(PROP_TEMPO_BILLING_FILE_URL), newUrl);
        } catch (GenericEntityException e) {
            log.error("Exception in save billing file URL", e);
            // set has already logged this same exception before it reaches this point.
            throw e;
        }
	}

	private String getStringProperty(GenericValue value) {
		if (value != null) {
			return value.getString("value");
		}

		return "";
	}

    private Map generateAccountParameters(String key) {
		return generateAccountParameters(key, PROP_TYPE_TEXT);
    }

	private Map generateAccountParameters(String key, int type) {
		// The keys match columns of OSPropertyEntry, and "type" is read back by getTableName.
		// Because the entity id is fixed at 1, there is one property per key.
		return EasyMap.build("entityName", ENTITY_TEMPO_BILLING, "entityId", 1,
				"propertyKey", key, "type", type);
	}

    private GenericValue get(Map fields) {
        // Ordering by id puts the entry with the highest id last, which is the one that is kept.
        List<GenericValue> peList = delegator.findByAnd("OSPropertyEntry", fields, EasyList.build("id"));
        GenericValue pe = null;
        // use the last matching entry and ignore any extra ones
        if (peList != null && peList.size()>0) {
            pe = peList.get(peList.size()-1);
            if (peList.size() > 1)
                log.warn("Tempo: property entry has multiple values (" + peList.size() + "): " + fields);
        }

        if (pe != null) {
            String tableName = getTableName(fields);
            // The value row shares its primary key with the entry row.
            return delegator.findByPrimaryKey(tableName, EasyMap.build("id", pe.get("id")));
        }

        return null;
    }

    private void set(Map fields, String value) throws GenericEntityException {
        try {
            // A null here means there is no entry or no value row, and either case leads to
            // creating a fresh property.
            GenericValue gv = get(fields);

            if (gv == null) {
                createNewProperty(fields, value);
            } else {
                gv.setString("value", value);
                gv.store();
            }
        } catch (GenericEntityException e) {
            log.error("Got saveProperty...", e);
            // Rethrown after logging so that the caller of setAccountServiceXMLUrl learns of it.
            throw e;
        }
    }
    private void createNewProperty(Map fields, String value) throws GenericEntityException {
        try {
            // property entry
            GenericValue gv1 = EntityUtils.createValue("OSPropertyEntry", fields);
            gv1.store();
            // value in the type-specific table
            Map fields2 = EasyMap.build("id", gv1.get("id"), "value", value);
            GenericValue gv2 = EntityUtils.createValue(getTableName(fields), fields2);
            gv2.store();
        } catch (GenericEntityException e) {
            // Rethrown after logging; a half-created property, with an entry but no value, can
            // remain, and get() then reads it as no value.
            log.error("Got in createNewProperty...", e);
            throw e;
        }
    }

	private String getTableName(Map fields) {
		// default to string table
		String tableName = "OSPropertyString";
		// The cast holds because generateAccountParameters stores the type as a boxed int.
		Integer fieldType = (Integer) fields.get("type");
		// Any other or missing type falls back to OSPropertyString.
		if (fieldType != null && fieldType.intValue() == PROP_TYPE_TEXT) {
		    tableName = "OSPropertyText";
		} else if (fieldType != null && fieldType.intValue() == PROP_TYPE_NUMBER) {
		    tableName = "OSPropertyNumber";
		}
		return tableName;
	}

}
