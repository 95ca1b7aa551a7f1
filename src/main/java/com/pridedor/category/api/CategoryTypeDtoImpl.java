/*
 * Value object for a category type, equal to another exactly when id and name both match.
 */
package com.pridedor.category.api;

import java.util.Objects;

/**
 * Immutable value holder; fields are stored as passed.
 */
public class CategoryTypeDtoImpl implements CategoryTypeDto {

    private final int id;

    private final String name;

    public CategoryTypeDtoImpl(final int id, final String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public int getId() {
        return this.id;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        // An instanceof check, so subclass instances can compare equal when id and name match.
        if (!(o instanceof CategoryTypeDtoImpl)) return false;
        final CategoryTypeDtoImpl that = (CategoryTypeDtoImpl) o;
        return Objects.equals(this.id, that.id) &&
                Objects.equals(this.name, that.name);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals uses; a null name is allowed.
        return Objects.hash(this.id, this.name);
    }

    @Override
    public String toString() {
        // E.g. id 2 and name "Internal" print as CategoryTypeDtoImpl{id=2, name=Internal}.
        return "CategoryTypeDtoImpl{" +
                "id=" + this.id +
                ", name=" + this.name +
                "}";
    }
}
