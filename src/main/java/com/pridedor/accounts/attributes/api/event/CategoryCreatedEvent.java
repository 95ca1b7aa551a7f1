package com.pridedor.accounts.attributes.api.event;

import com.pridedor.accounts.attributes.api.Category;

/**
 * This event is sent when a {@link Category} gets created
 *
 */
public class CategoryCreatedEvent extends CategoryEvent {
    /**
     * Passes the category straight up to AttributeEvent; getCategory returns this same reference.
     */
    public CategoryCreatedEvent(final Category attribute) {
        super(attribute);
    }
}
