/*
 * Converts a CategoryType into its DTO from id and name only. A null type yields null, which
 * CategoryDtoBuilder passes on for categories without a type.
 */
package com.pridedor.accounts.attributes.api;

import com.pridedor.category.api.CategoryTypeDto;
import com.pridedor.category.api.CategoryTypeDtoImpl;

import javax.annotation.Nullable;

public final class CategoryTypeDtoBuilder {

    @Nullable
    public static CategoryTypeDto from(@Nullable CategoryType categoryType) {
        return categoryType == null ? null : new CategoryTypeDtoImpl(categoryType.getId(), categoryType.getName());
    }
}
