/*
 * Binds the shared attribute-event base to a Customer payload for the customer created, updated
 * and deleted events.
 */
package com.pridedor.accounts.attributes.api.event;

import com.pridedor.accounts.attributes.api.Category;

public abstract class CategoryEvent extends AttributeEvent<Category> {
    public CategoryEvent(final Category attribute) {
        super(attribute);
    }

    /**
     * Returns the same value as getAttribute, under a category-specific name.
     */
    public Category getCategory() {
        return getAttribute();
    }
}
