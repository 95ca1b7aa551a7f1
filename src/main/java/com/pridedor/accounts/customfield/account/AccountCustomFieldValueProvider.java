/*
 * Reads the account field's submitted search values out of a FieldValuesHolder. getStringValue
 * returns the raw values stored under the null key, while getValue reduces them to the first value
 * as a non-blank string. That string comes from a QueryLiteral's string form or from the value
 * itself.
 */
package com.pridedor.accounts.customfield.account;

import com.atlassian.jira.issue.customfields.CustomFieldValueProvider;
import com.atlassian.jira.issue.customfields.view.CustomFieldParams;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.transport.FieldValuesHolder;
import com.atlassian.jira.jql.operand.QueryLiteral;

import java.util.Collection;

import org.apache.commons.lang.StringUtils;

public class AccountCustomFieldValueProvider implements CustomFieldValueProvider {
    @Override
    public Object getStringValue(CustomField customField, FieldValuesHolder fieldValuesHolder) {
        final CustomFieldParams customFieldParams = customField.getCustomFieldValues(fieldValuesHolder);
        return customFieldParams.getValuesForNullKey();
    }

    @Override
    public Object getValue(CustomField customField, FieldValuesHolder fieldValuesHolder) {
        final CustomFieldParams customFieldParams = customField.getCustomFieldValues(fieldValuesHolder);
        return getValueFromCustomFieldParams(customFieldParams);
    }

    public String getValueFromCustomFieldParams(CustomFieldParams relevantParams) {
        if (relevantParams == null) {
            return null;
        }

        // Only the first value under the null key is used, and any further values are ignored.
        final Collection normalParams = relevantParams.getValuesForKey(null);

        // If there are no values for our type, return null
        if (normalParams == null || normalParams.isEmpty()) {
            return null;
        } else {
            final Object next = normalParams.iterator().next();
            String value = "";
            if (next instanceof QueryLiteral) {
                value = ((QueryLiteral) next).getStringValue();
            } else {
                value = (String) next;
            }
            // Null, empty and whitespace-only strings all become null, so callers get either a
            // non-blank string or null.
            if (StringUtils.isNotBlank(value)) {
                return value;
            } else {
                return null;
            }
        }
    }
}
