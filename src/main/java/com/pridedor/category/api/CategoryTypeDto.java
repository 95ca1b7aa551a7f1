/*
 * Read-only view of a category type, exposing only its numeric id and name.
 */
package com.pridedor.category.api;

public interface CategoryTypeDto
{
    int getId();

    String getName();
}
