/*
 * Immutable category type built through its nested Builder, which takes the name up front and lets
 * id and color be set in any order before build copies all three. Sorting, equality and hashing
 * all use only name and id, so two types differing only in color are equal and hash alike.
 */
package com.pridedor.accounts.attributes.api;

import com.google.common.base.Objects;

import org.apache.commons.lang3.ObjectUtils;

/**
 * The type of a category, with the color it is shown in; ordered by name, then id.
 */
public class CategoryType implements Comparable<CategoryType> {
    private final int id;
    private final String name;
    private final String color;

    private CategoryType(Builder builder) {
        this.id = builder.id;
        this.name = builder.name;
        this.color = builder.color;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getColor() {
        return color;
    }

    @Override
    public int compareTo(CategoryType o) {
        // The true flag puts a null name after every non-null one; e.g. comparing name "Billable"
        // with a null name gives -1.
        int compare = ObjectUtils.compare(getName(), o.getName(), true);
        if (compare == 0) {
            compare = Integer.compare(getId(), o.getId());
        }
        return compare;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        return compareTo((CategoryType) o) == 0;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(getId(), getName());
    }

    public static class Builder {
        /**
         * Stays 0 unless id is called.
         */
        private int id;
        private final String name;
        private String color;

        public Builder(String name) {
            this.name = name;
        }

        public Builder id(int id) {
            this.id = id;
            return this;
        }

        public Builder color(String color) {
            this.color = color;
            return this;
        }

        public CategoryType build() {
            return new CategoryType(this);
        }
    }
}
