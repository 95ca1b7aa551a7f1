/*
 * Event carrying a deleted category; it adds no state beyond what CategoryEvent holds.
 */
package com.pridedor.category.api.event;

import com.pridedor.category.api.CategoryDto;

public class CategoryDeletedEvent extends CategoryEvent {
    public CategoryDeletedEvent(final CategoryDto category)
    {
        super(category);
    }
}
