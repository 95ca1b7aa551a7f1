package com.pridedor.accounts.attributes.api.event;

import com.pridedor.accounts.attributes.api.Category;

/**
 * This event is sent when a {@link Category} gets deleted
 *
 */
public class CategoryDeletedEvent extends CategoryEvent {
    /**
     * Holds the category as passed in; no check is made that it still exists.
     */
    public CategoryDeletedEvent(final Category attribute) {
        super(attribute);
    }
}
