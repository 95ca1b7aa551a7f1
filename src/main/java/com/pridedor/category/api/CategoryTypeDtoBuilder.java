/*
 * Converts a CategoryType into a CategoryTypeDto holding only its id and name.
 */
package com.pridedor.category.api;

import com.pridedor.accounts.attributes.api.CategoryType;

public final class CategoryTypeDtoBuilder {

  public static CategoryTypeDto from(CategoryType categoryType) {
    // A null type returns null, so a category without a type keeps a null type.
    if (categoryType == null) {
      return null;
    }
    return new CategoryTypeDtoImpl(
        categoryType.getId(),
        categoryType.getName()
    );
  }

}
