/*
 * Converts a Category into a CategoryDto, nesting its type through CategoryTypeDtoBuilder; null
 * input returns null.
 */
package com.pridedor.category.api;

import com.pridedor.accounts.attributes.api.Category;

public final class CategoryDtoBuilder {

  public static CategoryDto from(Category category) {
    if (category == null) {
      return null;
    }
    // Argument order must match the CategoryDtoImpl constructor.
    return new CategoryDtoImpl(
        category.getKey(),
        category.getName(),
        category.getId(),
        CategoryTypeDtoBuilder.from(category.getCategoryType())
    );
  }

}
