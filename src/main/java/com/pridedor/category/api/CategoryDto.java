/*
 * Read-only view of a category: its key, name, numeric id and an optional type.
 */
package com.pridedor.category.api;

import javax.annotation.Nullable;

public interface CategoryDto
{
    String getKey();

    String getName();

    int getId();

    @Nullable
    CategoryTypeDto getType();
}
