/*
 * Event carrying an updated category; it adds no state beyond what CategoryEvent holds.
 */
package com.pridedor.category.api.event;

import com.pridedor.category.api.CategoryDto;

public class CategoryUpdatedEvent extends CategoryEvent {
    public CategoryUpdatedEvent(final CategoryDto category)
    {
        super(category);
    }
}
