/*
 * Plugs categories into AttributeField. It supplies a Category builder, the category bucket of
 * ImportStatistics, and the category-specific i18n keys for blank key and blank name errors.
 */
package com.pridedor.accounts.importer.impl.fields;

import com.pridedor.accounts.attributes.api.Attribute;
import com.pridedor.accounts.attributes.api.Category;
import com.pridedor.accounts.importer.impl.ImportStatistics;
import com.pridedor.platform.api.i18n.I18nResources;
import com.pridedor.platform.api.user.UserAuthenticationContext;

public class CategoryField extends AttributeField<Category> {

    public CategoryField(UserAuthenticationContext authContext, I18nResources i18nResources) {
        super(authContext, i18nResources);
    }

    @Override
    protected Attribute.Builder getBuilder() {
        return new Category.Builder();
    }

    @Override
    protected ImportStatistics.AttributeStatistics<Category> getAttributeStatistics(ImportStatistics statistics) {
        return statistics.getCategoryImportStatistics();
    }

    @Override
    protected String getKeyError() {
        // validate shows this message when the name is filled in but the key is blank.
        return "tempo-accounts.error.category.key.blank";
    }

    @Override
    protected String getNameError() {
        // validate shows this message when the key is filled in but the name is blank.
        return "tempo-accounts.error.category.name.blank";
    }
}
