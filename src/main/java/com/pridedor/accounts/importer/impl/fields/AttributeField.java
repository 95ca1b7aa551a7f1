/*
 * Validates a key/name pair for an account attribute and resolves it to a stored attribute through
 * AttributeService. The stored attribute is updated when it differs, created when missing, and the
 * outcome is recorded in ImportStatistics. Subclasses supply the builder, the statistics bucket
 * and the i18n keys for blank-key and blank-name errors. validate is meant to run before
 * getAttribute, because getAttribute does not check for blanks itself.
 */
package com.pridedor.accounts.importer.impl.fields;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.SimpleErrorCollection;
import com.pridedor.accounts.attributes.api.Attribute;
import com.pridedor.accounts.attributes.api.AttributeService;
import com.pridedor.accounts.importer.impl.ImportStatistics;
import com.pridedor.platform.api.i18n.I18nResources;
import com.pridedor.platform.api.user.UserAuthenticationContext;

import org.apache.commons.lang.StringUtils;

public abstract class AttributeField<T extends Attribute> {
    private final UserAuthenticationContext authenticationContext;
    protected UserAuthenticationContext authContext;
    protected I18nResources i18nResources;

    public AttributeField(UserAuthenticationContext authenticationContext, I18nResources i18nResources) {
        this.authenticationContext = authenticationContext;
        this.i18nResources = i18nResources;
    }

    public ErrorCollection validate(String key, String name, String errorPrefix) {
        ErrorCollection errors = new SimpleErrorCollection();
        // XOR flags only a half-filled pair. Both blank or both present passes; key "C1" with a
        // blank name reports the name error, and the reverse reports the key error.
        if (StringUtils.isNotBlank(key) ^ StringUtils.isNotBlank(name)) {
            errors.addError(i18nResources.getText("tempo-accounts.import.error.attribute.prefix") + " " + errorPrefix,
                StringUtils.isNotBlank(key) ? i18nResources.getText(getNameError()) : i18nResources.getText(getKeyError()));
        }
        return errors;
    }

    @SuppressWarnings("unchecked")
    public T getAttribute(String key, String name, AttributeService attributeService, ImportStatistics statistics) {
        // A valid outcome is taken to mean an attribute with this key already exists.
        ServiceOutcome<T> attribute = (ServiceOutcome<T>) attributeService.getAttributeByKey(key);
        // It exists but the name differs, so it is rebuilt with the stored id and the new values
        // and then updated.
        if (attribute.isValid() && !isAttributeSame(attribute.getReturnedValue(), key, name)) {
            attribute = (ServiceOutcome<T>) attributeService.updateAttribute(getBuilder().id(attribute.getReturnedValue().getId()).key(key).name(name).build());
            if (attribute.isValid()) {
                getAttributeStatistics(statistics).increaseUpdated();
            }
        } else if (!attribute.isValid()) {
            attribute = (ServiceOutcome<T>) attributeService.createAttribute(getBuilder().key(key).name(name).build());
            if (attribute.isValid()) {
                getAttributeStatistics(statistics).increaseCreated();
            }
        }
        // Counts as imported whether it was unchanged, updated or created, as long as the final
        // outcome is valid.
        if (attribute.isValid()) {
            getAttributeStatistics(statistics).addImported(attribute.getReturnedValue());
        }

        // Returns the value from the last outcome, which is the update or create outcome when
        // either of those ran.
        return attribute.getReturnedValue();
    }
    protected abstract Attribute.Builder<T> getBuilder();

    protected abstract ImportStatistics.AttributeStatistics<T> getAttributeStatistics(ImportStatistics statistics);

    protected abstract String getKeyError();

    protected abstract String getNameError();

    private boolean isAttributeSame(T currentAttribute, String newKey, String newName) {
        // The comparison is case-sensitive, and a null current attribute always counts as
        // different.
        return currentAttribute != null && currentAttribute.getKey().equals(newKey) && currentAttribute.getName().equals(newName);
    }
}
