/*
 * Converts a Category into the category API's DTO from key, name, id and its type as converted by
 * CategoryTypeDtoBuilder. A null category yields null.
 */
package com.pridedor.accounts.attributes.api;

import com.pridedor.category.api.CategoryDto;
import com.pridedor.category.api.CategoryDtoImpl;

import javax.annotation.Nullable;

public final class CategoryDtoBuilder {

    @Nullable
    public static CategoryDto from(@Nullable Category category) {
        return category == null ? null : new CategoryDtoImpl(category.getKey(), category.getName(), category.getId(), CategoryTypeDtoBuilder.from(category.getCategoryType()));
    }
}
