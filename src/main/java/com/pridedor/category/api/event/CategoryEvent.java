/*
 * Holds the category an event is about and prints it after the event's class name.
 */
package com.pridedor.category.api.event;

import com.pridedor.category.api.CategoryDto;
import com.pridedor.platform.api.event.Event;

import java.util.Objects;

/**
 * Shared base for category events; equality and hash depend only on the wrapped category.
 */
public abstract class CategoryEvent implements Event {

    private final CategoryDto category;

    public CategoryEvent(final CategoryDto category) {
        this.category = category;
    }

    public CategoryDto getCategory() {
        return this.category;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof CategoryEvent)) {
            return false;
        }

        final CategoryEvent categoryEvent = (CategoryEvent) obj;

        // Two events are equal when their categories are equal or both null.
        return Objects.equals(this.getCategory(), categoryEvent.getCategory());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.getCategory());
    }

    @Override
    public String toString() {
        // The class's simple name is followed directly by the category's own text, with no
        // separator, and a null category prints as "null".
        return this.getClass().getSimpleName() + category;
    }
}
