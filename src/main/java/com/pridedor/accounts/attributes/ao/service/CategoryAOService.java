/*
 * Category attribute service that adds the category type when categories are saved, compared and
 * built. Category types are read as one list through a reference cache that reloads after a day,
 * and single types are found by scanning that list. Each built type takes its display name from
 * its message key when one is set, and gets a color chosen by its ID.
 */
package com.pridedor.accounts.attributes.ao.service;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.google.common.collect.Lists;
import com.pridedor.accounts.account.ao.AccountEntity;
import com.pridedor.accounts.account.api.Account;
import com.pridedor.accounts.attributes.ao.entity.CategoryEntity;
import com.pridedor.accounts.attributes.ao.entity.CategoryTypeEntity;
import com.pridedor.accounts.attributes.api.Category;
import com.pridedor.accounts.attributes.api.CategoryType;
import com.pridedor.platform.api.cache.CacheExpirationPolicyBuilder;
import com.pridedor.platform.api.cache.ObjectCache;
import com.pridedor.platform.api.cache.ObjectCacheFactory;
import com.pridedor.platform.api.cache.ValueCache;
import com.pridedor.platform.api.i18n.I18nResources;
import com.pridedor.platform.api.user.UserRepository;

import java.util.Collection;

import net.java.ao.Query;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class CategoryAOService extends AttributeAOServiceImpl<CategoryEntity, Category> {
    private final I18nResources i18nResources;
    private ValueCache<Collection<CategoryType>> allCategoryTypes;

    @Autowired
    public CategoryAOService(ActiveObjects ao, UserRepository userRepository, ObjectCacheFactory objectCacheFactory, I18nResources i18nResources) {
        super(ao, userRepository, objectCacheFactory);

        this.i18nResources = i18nResources;
        // 24*60 minutes is one day. The whole list is cached under one reference, so new types in
        // the database appear only after it expires.
        this.allCategoryTypes = objectCacheFactory.getCachedReference(getClass(), getClass().getName() + ".all",
                new AllCategoryTypesLoader(), CacheExpirationPolicyBuilder.minutes(24*60));
    }

    @Override
    public Class<CategoryEntity> getEntityClass() {
        return CategoryEntity.class;
    }

    @Override
    public Category.Builder getBuilder() {
        return new Category.Builder();
    }

    @Override
    protected void addExtraFields(CategoryEntity entity, Category category) {
        if (entity != null && category != null) {
            // A category without a type clears the link, because a null type maps to a null
            // entity.
            entity.setCategoryType(getCategoryTypeEntity(category.getCategoryType()));
        }
    }

    @Override
    protected String getFieldNames() {
        return CategoryEntity.CATEGORY.valuesToString();
    }

    @Override
    protected boolean haveChanged(Category newValue, CategoryEntity oldValue) {
        // Compares key, name and type ID. A null type ID equals only another null, so adding or
        // removing a type counts as a change.
        return !new EqualsBuilder()
                .append(newValue.getKey(), oldValue.getKey())
                .append(newValue.getName(), oldValue.getName())
                .append(getCategoryTypeId(newValue), getCategoryTypeId(oldValue))
                .isEquals();
    }

    private static Integer getCategoryTypeId(CategoryEntity oldValue) {
        return oldValue.getCategoryType() != null ? oldValue.getCategoryType().getID() : null;
    }

    private static Integer getCategoryTypeId(Category newValue) {
        return newValue.getCategoryType() != null ? newValue.getCategoryType().getId(): null;
    }

    public CategoryType getCategoryType(final int id) {
        // Scans the cached list and returns null when no type has the ID.
        return getCategoryTypes().stream()
                .filter(categoryType -> categoryType.getId() == id)
                .findFirst()
                .orElse(null);
    }

    public Collection<CategoryType> getCategoryTypes() {
        return allCategoryTypes.get();
    }

    @Override
    protected Category buildAttributeFromEntity(CategoryEntity entity)
    {
        if (entity == null)
            return null;

        // The cast holds because getBuilder returns a Category.Builder.
        Category.Builder categoryBuilder = (Category.Builder) getBuilderFromEntity(entity);
        // The type is built fresh from the entity here, not taken from the cached type list.
        categoryBuilder.categoryType(buildCategoryTypeFromEntity(entity.getCategoryType()));

        return categoryBuilder.build();
    }

    private CategoryTypeEntity getCategoryTypeEntity(CategoryType categoryType) {
        CategoryTypeEntity categoryTypeEntity = null;
        if (categoryType != null) {
            categoryTypeEntity = ao.get(CategoryTypeEntity.class, categoryType.getId());
        }
        return categoryTypeEntity;
    }

    private CategoryType buildCategoryTypeFromEntity(CategoryTypeEntity categoryTypeEntity) {
        if (categoryTypeEntity == null)
            return null;

        String categoryTypeName = categoryTypeEntity.getName();
        // A blank or missing key keeps the stored name. Otherwise the translated text for the key
        // replaces it.
        if (StringUtils.isNotBlank(categoryTypeEntity.getI18nKey())) {
            categoryTypeName = i18nResources.getText(categoryTypeEntity.getI18nKey());
        }

        return new CategoryType.Builder(categoryTypeName)
                .id(categoryTypeEntity.getID())
                .color(assignColorToCategoryType(categoryTypeEntity.getID()))
                .build();
    }

    private String assignColorToCategoryType(int categoryTypeId) {
        String color;

        // IDs 1 to 4 get fixed colors and every other ID falls to the default. For example, ID 7
        // gives "#dadada".
        switch (categoryTypeId) {
            case 1 :
                color = "#6b8f24" ;
                break;
            case 2 :
                color = "#a7b876";
                break;
            case 3 :
                color = "#eb9111";
                break;
            case 4:
                color = "#f8be79";
                break;
            default:
                color = "#dadada";
                break;
        }

        return color;
    }
    
	@Override
	public boolean isUsedByAnyAccount(int id, boolean onlyActiveAccounts) {
		// With onlyActiveAccounts, the <> condition leaves out accounts whose status is ARCHIVED.
		// Otherwise every account with this category ID counts.
		int count = onlyActiveAccounts ? ao.count(AccountEntity.class, Query.select()
            	.where(AccountEntity.ACCOUNT.CATEGORY_ID + " = ? AND " + AccountEntity.ACCOUNT.STATUS + " <> ?", id, Account.Status.ARCHIVED)) :
    		ao.count(AccountEntity.class, Query.select().where(AccountEntity.ACCOUNT.CATEGORY_ID + " = ?",id));
        return count > 0; 
	}

    private class AllCategoryTypesLoader implements ObjectCache.ValueLoader<Collection<CategoryType>> {
        @Override
        public Collection<CategoryType> get() {
            final Collection<CategoryType> categoryTypes = Lists.newArrayList();
            // Streams every type row and resolves names and colors at load time, so the cached
            // list keeps the text produced when it was loaded.
            ao.stream(CategoryTypeEntity.class, categoryTypeEntity -> categoryTypes.add(buildCategoryTypeFromEntity(categoryTypeEntity)));
            return categoryTypes;
        }
    }
}
