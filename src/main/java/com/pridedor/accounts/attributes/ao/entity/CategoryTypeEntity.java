/*
 * ActiveObjects entity grouping categories under a required name and an optional message key.
 * Categories refer to it through getCategoryType.
 */
package com.pridedor.accounts.attributes.ao.entity;

import net.java.ao.Entity;
import net.java.ao.OneToMany;
import net.java.ao.Preload;
import net.java.ao.schema.NotNull;
import net.java.ao.schema.Table;

/**
 * Represents a set of account categories.
 */
@Table("CATEGORY_TYPE")
@Preload
public interface CategoryTypeEntity extends Entity {

    @NotNull
    String getName();
    void setName(String name);

    /**
     * When this key is not blank, the category service shows its translated text instead of the
     * stored name.
     */
    String getI18nKey();
    void setI18nKey(String i18nKey);

    @OneToMany(reverse = "getCategoryType")
    public CategoryEntity[] getCategories();
}
