/*
 * Supplies the category-specific parts of the shared attribute service. It overrides hooks of
 * AttributeServiceImpl: localized texts for invalid, in-use, bad-key, blank-key, duplicate-key and
 * blank-name errors; create, update and delete events that wrap a DTO of the category; and the
 * persistence service used for usage checks. It also serves category types: all of them, one by id
 * with a not-found error, and a case-insensitive name search that rejects a blank term. One
 * CategoryAOService backs both the base-class hooks and the category-type queries.
 */
package com.pridedor.accounts.attributes.impl;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.bc.ServiceOutcomeImpl;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.SimpleErrorCollection;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.pridedor.accounts.account.impl.AccountValidationService;
import com.pridedor.accounts.attributes.ao.entity.CategoryEntity;
import com.pridedor.accounts.attributes.ao.service.AttributeAOService;
import com.pridedor.accounts.attributes.ao.service.CategoryAOService;
import com.pridedor.accounts.attributes.api.Category;
import com.pridedor.accounts.attributes.api.CategoryDtoBuilder;
import com.pridedor.accounts.attributes.api.CategoryService;
import com.pridedor.accounts.attributes.api.CategoryType;
import com.pridedor.accounts.permission.api.AccountsAccessManager;
import com.pridedor.category.api.event.CategoryCreatedEvent;
import com.pridedor.category.api.event.CategoryDeletedEvent;
import com.pridedor.category.api.event.CategoryUpdatedEvent;
import com.pridedor.platform.api.event.Event;
import com.pridedor.platform.api.event.EventPublisher;
import com.pridedor.platform.api.i18n.I18nResources;
import com.pridedor.platform.api.user.UserAuthenticationContext;
import com.pridedor.platform.api.user.UserRepository;

import java.util.Collection;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class CategoryServiceImpl extends AttributeServiceImpl<Category, CategoryEntity> implements CategoryService
{
    /**
     * Category persistence service, handed to the base class through getAOService and also queried
     * directly for usage and category types.
     */
    private final CategoryAOService categoryAOService;

    @Autowired
    public CategoryServiceImpl(AccountsAccessManager accountsAccessManager, AccountValidationService validationService,
                               CategoryAOService categoryAOService, UserAuthenticationContext authContext,
                               UserRepository userRepository, I18nResources i18nResources, EventPublisher eventPublisher)
    {
        // The base class gets every collaborator except the AO service, which reaches it through
        // the getAOService override instead.
        super(accountsAccessManager, validationService, authContext, userRepository, i18nResources, eventPublisher);
        this.categoryAOService = categoryAOService;
    }

    /**
     * Each error text is looked up through i18nResources on every call, not cached in a field.
     */
    @Override
    public String getInvalidErrorMsg()
    {
        return i18nResources.getText("tempo-accounts.error.category.invalid");
    }

    @Override
    public String getInUseErrorMsg()
    {
        return i18nResources.getText("tempo-accounts.error.category.in.use");
    }

    @Override
    protected String getKeyInvalidErrorMsg()
    {
        return i18nResources.getText("tempo-accounts.error.category.key.invalid");
    }

    @Override
    protected String getKeyBlankErrorMsg()
    {
        return i18nResources.getText("tempo-accounts.error.category.key.blank");
    }

    @Override
    protected String getKeyDuplicateErrorMsg()
    {
        return i18nResources.getText("tempo-accounts.error.category.key.duplicate");
    }

    @Override
    protected String getNameBlankErrorMsg()
    {
        return i18nResources.getText("tempo-accounts.error.category.name.blank");
    }

    /**
     * The event carries a DTO built from the category by CategoryDtoBuilder, not the Category
     * object itself.
     */
    @Override
    protected Event buildAttributeDeletedEvent(Category deletedAttribute)
    {
        return new CategoryDeletedEvent(CategoryDtoBuilder.from(deletedAttribute));
    }

    @Override
    protected Event buildAttributeCreatedEvent(Category createdAttribute)
    {
        return new CategoryCreatedEvent(CategoryDtoBuilder.from(createdAttribute));
    }

    @Override
    protected Event buildAttributeUpdatedEvent(Category updatedAttribute)
    {
        return new CategoryUpdatedEvent(CategoryDtoBuilder.from(updatedAttribute));
    }

    /**
     * Passes excludeArchivedAccounts through unchanged, so the AO service alone decides whether
     * links from archived accounts count as use.
     */
    @Override
    protected boolean isUsedByAnyAccount(int id, boolean excludeArchivedAccounts)
    {
        return categoryAOService.isUsedByAnyAccount(id, excludeArchivedAccounts);
    }

    @Override
    protected AttributeAOService<CategoryEntity, Category> getAOService()
    {
        return categoryAOService;
    }

    @Override
    public ServiceOutcome<Collection<CategoryType>> getCategoryTypes()
    {
        // Always succeeds; whatever collection the AO service returns is wrapped as is.
        return ServiceOutcomeImpl.ok(categoryAOService.getCategoryTypes());
    }

    @Override
    public ServiceOutcome<CategoryType> getCategoryType(int id)
    {
        CategoryType categoryType = categoryAOService.getCategoryType(id);
        // A null from the AO service is the only not-found signal, reported under the
        // "categoryType" field with reason NOT_FOUND and a null value.
        if (categoryType == null)
        {
            ErrorCollection errorCollection = new SimpleErrorCollection();
            errorCollection.addError("categoryType",
                    i18nResources.getText("tempo-accounts.error.category.type.notfound"), ErrorCollection.Reason.NOT_FOUND);
            return ServiceOutcomeImpl.from(errorCollection, null);
        }
        return ServiceOutcomeImpl.ok(categoryType);
    }

    @Override
    public ServiceOutcome<Collection<CategoryType>> searchCategoryTypes(final String search)
    {
        // Null, empty or whitespace-only terms fail validation under the "search" field, reusing
        // the account search-blank message.
        if (StringUtils.isBlank(search))
        {
            ErrorCollection errorCollection = new SimpleErrorCollection();
            errorCollection.addError("search",
                    i18nResources.getText("tempo-accounts.error.account.search.blank"), ErrorCollection.Reason.VALIDATION_FAILED);
            return ServiceOutcomeImpl.from(errorCollection, null);
        }

        // Collections2.filter returns a live view over the fetched collection, so the predicate
        // runs each time the result is iterated.
        Collection<CategoryType> categoryTypes = Collections2.filter(categoryAOService.getCategoryTypes(),new Predicate<CategoryType>()
        {
            @Override
            public boolean apply(CategoryType categoryType)
            {
                // Skips null types and null names, then matches a lowercase substring, so "dev"
                // matches both "Development" and "DevOps".
                return categoryType != null && categoryType.getName() != null &&
                        categoryType.getName().toLowerCase().contains(search.toLowerCase());
            }
        });
        return ServiceOutcomeImpl.ok(categoryTypes);
    }
}
