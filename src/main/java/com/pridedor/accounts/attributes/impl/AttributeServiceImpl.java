/*
 * Generic attribute service that validates input and permissions, delegates storage to a
 * subclass-supplied AO service, and publishes events after changes succeed. Subclasses provide the
 * store, the usage check, the event builders and the localized messages. Create, update and delete
 * first check the manage-accounts permission and return its errors at once. Field validation then
 * gathers all key and name errors before any write reaches the store. Reads do no permission check
 * here.
 */
package com.pridedor.accounts.attributes.impl;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.bc.ServiceOutcomeImpl;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.SimpleErrorCollection;
import com.pridedor.accounts.account.impl.AccountValidationService;
import com.pridedor.accounts.attributes.ao.entity.AttributeEntity;
import com.pridedor.accounts.attributes.ao.service.AttributeAOService;
import com.pridedor.accounts.attributes.api.Attribute;
import com.pridedor.accounts.attributes.api.AttributeService;
import com.pridedor.accounts.attributes.filters.AttributeSearchMatch;
import com.pridedor.accounts.permission.api.AccountsAccessManager;
import com.pridedor.platform.api.event.Event;
import com.pridedor.platform.api.event.EventPublisher;
import com.pridedor.platform.api.i18n.I18nResources;
import com.pridedor.platform.api.user.UserAuthenticationContext;
import com.pridedor.platform.api.user.UserRepository;

import java.util.Collection;

import org.apache.commons.lang3.StringUtils;

public abstract class AttributeServiceImpl<T extends Attribute, E extends AttributeEntity>
        implements AttributeService<T> {

    protected final AccountsAccessManager accountsAccessManager;
    /**
     * Used by every write to check the manage-accounts permission before anything else runs.
     */
    private final AccountValidationService accountValidationService;
    protected final UserAuthenticationContext authContext;
    protected final UserRepository userRepository;
    protected final I18nResources i18nResources;
    protected final EventPublisher eventPublisher;

    protected AttributeServiceImpl(AccountsAccessManager accountsAccessManager,
                                   AccountValidationService accountValidationService,
                                   UserAuthenticationContext authContext,
                                   UserRepository userRepository,
                                   I18nResources i18nResources,
                                   EventPublisher eventPublisher) {

        this.userRepository = userRepository;
        this.authContext = authContext;
        this.accountsAccessManager = accountsAccessManager;
        this.accountValidationService = accountValidationService;
        this.i18nResources = i18nResources;
        this.eventPublisher = eventPublisher;
    }

    @Override
    public ServiceOutcome<T> getAttributeByKey(String key) {
        ErrorCollection errors = new SimpleErrorCollection();
        // A blank key gives VALIDATION_FAILED and a missing attribute gives NOT_FOUND. Both use
        // the same message, so callers tell the cases apart by reason.
        if (StringUtils.isBlank(key)) {
            errors.addError("key", getKeyInvalidErrorMsg(), ErrorCollection.Reason.VALIDATION_FAILED);
            return ServiceOutcomeImpl.from(errors, null);
        }

        T attribute = getAOService().getAttributeByKey(key);
        if (attribute == null) {
            errors.addError("key", getKeyInvalidErrorMsg(), ErrorCollection.Reason.NOT_FOUND);
            return ServiceOutcomeImpl.from(errors, null);
        }

        return ServiceOutcomeImpl.ok(attribute);
    }

    @Override
    public ServiceOutcome<T> getAttributeById(int id) {
        ErrorCollection errors = new SimpleErrorCollection();
        // The id is passed to the store unchecked. An absent attribute gives NOT_FOUND under the
        // field "id".
        T attribute = getAOService().getAttributeById(id);

        if (attribute == null) {
            errors.addError("id", getInvalidErrorMsg(), ErrorCollection.Reason.NOT_FOUND);
            return ServiceOutcomeImpl.from(errors, null);
        }

        return ServiceOutcomeImpl.ok(attribute);
    }

    @Override
    public ServiceOutcome<Collection<T>> getAttributes() {
       // Returns the store's collection unfiltered.
       return ServiceOutcomeImpl.ok(getAOService().getAttributes());
    }

    @Override
    public ServiceOutcome<Collection<T>> searchAttributes(String search) {
        // Null, empty or whitespace-only text is rejected. Otherwise the full list is loaded and
        // filtered in memory by case-insensitive substring on key or name.
        if (StringUtils.isBlank(search)) {
            ErrorCollection errorCollection = new SimpleErrorCollection();
            errorCollection.addError("search", i18nResources.getText("tempo-accounts.error.account.search.blank"),
                    ErrorCollection.Reason.VALIDATION_FAILED);
            return ServiceOutcomeImpl.from(errorCollection, null);
        } else {
            AttributeSearchMatch<T> filter = new AttributeSearchMatch<>(search);
            return ServiceOutcomeImpl.ok(filter.getAllSatisfiedBy(getAOService().getAttributes()));
        }
    }

    @Override
    public ServiceOutcome<T> createAttribute(T attribute) {
        ErrorCollection errors = accountValidationService.validateManageAccountsPermission();
        if (errors.hasAnyErrors()) {
            // A permission failure returns the input attribute as the value.
            return ServiceOutcomeImpl.from(errors, attribute);
        }

        // The duplicate lookup runs only for a non-blank key. The name is checked separately, so a
        // blank key and a blank name give two errors in one response.
        if (StringUtils.isBlank(attribute.getKey())) {
            errors.addError("key", getKeyBlankErrorMsg(), ErrorCollection.Reason.VALIDATION_FAILED);
        } else if (getAOService().doesAttributeExist(attribute.getKey())) {
            errors.addError("key", getKeyDuplicateErrorMsg(), ErrorCollection.Reason.VALIDATION_FAILED);
        }

        if (StringUtils.isBlank(attribute.getName())) {
            errors.addError("name", getNameBlankErrorMsg(), ErrorCollection.Reason.VALIDATION_FAILED);
        }

        if (errors.hasAnyErrors()) {
            // A validation failure on create returns a null value.
            return ServiceOutcomeImpl.from(errors, null);
        }

        T createdAttribute = getAOService().createAttribute(attribute);
        if (createdAttribute == null) {
            // This error carries no reason, unlike the others.
            errors.addError("create", getInvalidErrorMsg());
            return ServiceOutcomeImpl.from(errors, null);
        }
        // The event is built from the stored result, not the input.
        eventPublisher.publish(buildAttributeCreatedEvent(createdAttribute));
        return ServiceOutcomeImpl.ok(createdAttribute);
    }

    @Override
    public ServiceOutcome<T> updateAttribute(T attribute) {
        ErrorCollection errors = accountValidationService.validateManageAccountsPermission();
        if (errors.hasAnyErrors()) {
            return ServiceOutcomeImpl.from(errors, attribute);
        }

        // A null attribute or an unknown id ends here before any field is checked.
        if (attribute == null || getAOService().getAttributeById(attribute.getId()) == null) {
            errors.addError("key", getKeyInvalidErrorMsg(), ErrorCollection.Reason.VALIDATION_FAILED);
            return ServiceOutcomeImpl.from(errors, null);
        }

        // As on create, the new key may not be another attribute's; the attribute may keep its own.
        if (StringUtils.isBlank(attribute.getKey())) {
            errors.addError("key", getKeyBlankErrorMsg(), ErrorCollection.Reason.VALIDATION_FAILED);
        } else if (getAOService().doesAttributeExist(attribute.getKey())
                && getAOService().getAttributeByKey(attribute.getKey()).getId() != attribute.getId()) {
            errors.addError("key", getKeyDuplicateErrorMsg(), ErrorCollection.Reason.VALIDATION_FAILED);
        }

        if (StringUtils.isBlank(attribute.getName())) {
            errors.addError("name", getNameBlankErrorMsg(), ErrorCollection.Reason.VALIDATION_FAILED);
        }

        if (errors.hasAnyErrors()) {
            // Unlike create, a validation failure on update returns the input attribute.
            return ServiceOutcomeImpl.from(errors, attribute);
        }

        // If the store returns null, the failure is reported under "key" as VALIDATION_FAILED.
        T updatedAttribute = getAOService().updateAttribute(attribute);
        if (updatedAttribute == null) {
            errors.addError("key", getInvalidErrorMsg(), ErrorCollection.Reason.VALIDATION_FAILED);
            return ServiceOutcomeImpl.from(errors, null);
        }
        eventPublisher.publish(buildAttributeUpdatedEvent(updatedAttribute));

        return ServiceOutcomeImpl.ok(updatedAttribute);
    }

    @Override
    public ServiceOutcome<Boolean> deleteAttribute(int id) {
        // Deletes with the flag false.
        return deleteAttribute(id, false);
    }

    @Override
    public ServiceOutcome<Boolean> deleteAttribute(int id, boolean evenIfArchived) {
        ErrorCollection errors = accountValidationService.validateManageAccountsPermission();
        if (errors.hasAnyErrors()) {
            return ServiceOutcomeImpl.from(errors, false);
        }

        if (isUsedByAnyAccount(id, evenIfArchived)) {
            errors.addError("key", getInUseErrorMsg(), ErrorCollection.Reason.VALIDATION_FAILED);
            return ServiceOutcomeImpl.from(errors, false);
        }

        // The value is fetched before deletion so the event can carry what was removed.
        ServiceOutcome<T> attributeToDelete = getAttributeById(id);

        if (!attributeToDelete.isValid()) {
            errors.addError("id", getInvalidErrorMsg(), ErrorCollection.Reason.NOT_FOUND);
            return ServiceOutcomeImpl.from(errors, false);
        }

        // If the store reports false, the result is a key-invalid error and no event.
        if (!getAOService().deleteAttribute(id)) {
            errors.addError("key", getKeyInvalidErrorMsg(), ErrorCollection.Reason.VALIDATION_FAILED);
            return ServiceOutcomeImpl.from(errors, false);
        }

        eventPublisher.publish(buildAttributeDeletedEvent(attributeToDelete.get()));
        return ServiceOutcomeImpl.ok(true);
    }

    /**
     * Each subclass builds its own created, updated and deleted events.
     */
    protected abstract Event buildAttributeDeletedEvent(T attributeToDelete);

    protected abstract Event buildAttributeCreatedEvent(T createdAttribute);

    protected abstract Event buildAttributeUpdatedEvent(T updatedAttribute);

    /**
     * A true result blocks deletion with the in-use message.
     */
    protected abstract boolean isUsedByAnyAccount(int id, boolean excludeArchivedAccounts);

    /**
     * Called afresh by every operation, reads and writes alike.
     */
    protected abstract AttributeAOService<E, T> getAOService();

    /**
     * getKeyInvalidErrorMsg covers blank or unknown keys on lookup, a missing attribute on update,
     * and a failed store delete.
     */
    protected abstract String getKeyInvalidErrorMsg();

    protected abstract String getKeyBlankErrorMsg();

    protected abstract String getKeyDuplicateErrorMsg();

    protected abstract String getNameBlankErrorMsg();

    /**
     * Used for an unknown id, a null create result, a null update result and a failed existence
     * check on delete.
     */
    protected abstract String getInvalidErrorMsg();

    protected abstract String getInUseErrorMsg();
}
