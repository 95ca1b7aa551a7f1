package com.pridedor.category.event.api;

import com.pridedor.category.api.CategoryDto;

/**
 * Event that is created when an Category is deleted.
 *
 * @see CategoryCreatedEvent
 * @see CategoryUpdatedEvent
 * @see CategoryDto
 */
public class CategoryDeletedEvent extends CategoryEvent {
    /**
     * The category is passed unchanged to CategoryEvent, which decides how it is stored and
     * compared.
     */
    public CategoryDeletedEvent(final CategoryDto category) {
        super(category);
    }
}
