/*
 * Attribute service for categories that also lists, fetches by id and searches category types.
 */
package com.pridedor.accounts.attributes.api;

import com.atlassian.jira.bc.ServiceOutcome;

import java.util.Collection;

public interface CategoryService extends AttributeService<Category> {
    ServiceOutcome<Collection<CategoryType>> getCategoryTypes();

    ServiceOutcome<CategoryType> getCategoryType(int id);

    ServiceOutcome<Collection<CategoryType>> searchCategoryTypes(String search);
}
