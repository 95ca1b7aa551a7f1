package com.pridedor.category.event.api;

import com.pridedor.category.api.CategoryDto;

/**
 * Event that is created when an Category is created.
 *
 * @see CategoryDeletedEvent
 * @see CategoryUpdatedEvent
 * @see CategoryDto
 */
public class CategoryCreatedEvent extends CategoryEvent {
    /**
     * The category is passed unchanged to CategoryEvent, which decides how it is stored and
     * compared.
     */
    public CategoryCreatedEvent(final CategoryDto category) {
        super(category);
    }
}
