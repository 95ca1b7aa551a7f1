/*
 * Attribute with an optional category type, published as public API with created, updated and
 * deleted events. Its builder adds the type to the common id, name and key. Ordering and equality
 * use the type as the last tie-breaker after the base key-name-id comparison. hashCode folds the
 * type into the base hash.
 */
package com.pridedor.accounts.attributes.api;

import com.google.common.base.Objects;
import com.pridedor.platform.annotation.EventType;
import com.pridedor.platform.annotation.PublicApi;

import javax.annotation.Nullable;

import org.apache.commons.lang3.ObjectUtils;

@PublicApi(basePackageName = "com.pridedor.category",
        event = {EventType.CREATED, EventType.UPDATED, EventType.DELETED})
public class Category extends Attribute {
    private CategoryType categoryType;

    protected Category(Builder builder) {
        super(builder);
        this.categoryType = builder.categoryType;
    }

    @Nullable
    public CategoryType getCategoryType() {
        return categoryType;
    }

    public static class Builder extends Attribute.Builder<Category> {
        private CategoryType categoryType;

        public Builder categoryType(CategoryType categoryType) {
            this.categoryType = categoryType;
            return this;
        }

        @Override
        public Category build() {
            return new Category(this);
        }
    }

    @Override
    public int compareTo(Attribute o) {
        int compare = super.compareTo(o);
        if (compare == 0) {
            // This is reached only for a non-null argument, because the base returns -1 for null.
            // The argument is assumed to be a Category, and without the flag a null type sorts
            // before a non-null one.
            compare = ObjectUtils.compare(getCategoryType(), ((Category) o).getCategoryType());
        }
        return compare;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        // super.equals calls compareTo, which dispatches to this class's override, so the category
        // type already takes part there.
        if (!super.equals(o)) {
            return false;
        }

        Category that = (Category) o;
        return compareTo(that) == 0;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(super.hashCode(), getCategoryType());
    }
}
