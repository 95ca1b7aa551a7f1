/*
 * Value object for a category: key, name, id and an optional type, compared by all four fields.
 */
package com.pridedor.category.api;

import java.util.Objects;

import javax.annotation.Nullable;

/**
 * Immutable value holder; fields are stored as passed.
 */
public class CategoryDtoImpl implements CategoryDto {

    private final String key;

    private final String name;

    private final int id;

    /**
     * May be null, as the getter's annotation allows; equality and hashing still include it.
     */
    private final CategoryTypeDto type;

    public CategoryDtoImpl(final String key, final String name, final int id, final CategoryTypeDto type) {
        this.key = key;
        this.name = name;
        this.id = id;
        this.type = type;
    }

    @Override
    public String getKey() {
        return this.key;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public int getId() {
        return this.id;
    }

    @Override
    @Nullable
    public CategoryTypeDto getType() {
        return this.type;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        // Uses instanceof, so an instance of a subclass can equal this one when all four fields
        // match.
        if (!(o instanceof CategoryDtoImpl)) return false;
        final CategoryDtoImpl that = (CategoryDtoImpl) o;
        return Objects.equals(this.key, that.key) &&
                Objects.equals(this.name, that.name) &&
                Objects.equals(this.id, that.id) &&
                Objects.equals(this.type, that.type);
    }

    @Override
    public int hashCode() {
        // Built from the same four fields that equals compares, so equal objects hash alike.
        return Objects.hash(this.key, this.name, this.id, this.type);
    }

    @Override
    public String toString() {
        // Fields print without quotes, e.g. key "K", name "N", id 3 and no type give
        // CategoryDtoImpl{key=K, name=N, id=3, type=null}.
        return "CategoryDtoImpl{" +
                "key=" + this.key +
                ", name=" + this.name +
                ", id=" + this.id +
                ", type=" + this.type +
                "}";
    }
}
