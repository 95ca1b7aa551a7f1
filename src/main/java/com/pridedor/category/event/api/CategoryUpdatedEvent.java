package com.pridedor.category.event.api;

import com.pridedor.category.api.CategoryDto;

/**
 * Event that is created when an Category is updated.
 *
 * @see CategoryCreatedEvent
 * @see CategoryDeletedEvent
 * @see CategoryDto
 */
public class CategoryUpdatedEvent extends CategoryEvent {
    /**
     * The category is passed unchanged to CategoryEvent, which decides how it is stored and
     * compared.
     */
    public CategoryUpdatedEvent(final CategoryDto category) {
        super(category);
    }
}
