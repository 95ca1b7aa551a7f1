/*
 * Event carrying a created category; it adds no state beyond what CategoryEvent holds.
 */
package com.pridedor.category.api.event;

import com.pridedor.category.api.CategoryDto;

public class CategoryCreatedEvent extends CategoryEvent {
    public CategoryCreatedEvent(final CategoryDto category)
    {
        super(category);
    }
}
