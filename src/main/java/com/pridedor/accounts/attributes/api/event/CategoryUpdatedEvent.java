package com.pridedor.accounts.attributes.api.event;

import com.pridedor.accounts.attributes.api.Category;

/**
 * This event is sent when a {@link Category} gets updated
 *
 */
public class CategoryUpdatedEvent extends CategoryEvent {
    /**
     * Passes the category through unchanged; null is not rejected here or in AttributeEvent.
     */
    public CategoryUpdatedEvent(Category attribute) {
        super(attribute);
    }
}
