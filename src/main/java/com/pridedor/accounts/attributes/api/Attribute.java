/*
 * Immutable base value for keyed, named attributes, constructed from a generic builder whose
 * subclasses' build() creates the concrete type. Ordering goes by key, then name, then id.
 * Equality requires the same runtime class and a compareTo result of zero, while hashCode uses the
 * same three fields.
 */
package com.pridedor.accounts.attributes.api;

import com.google.common.base.Objects;

import org.apache.commons.lang3.ObjectUtils;

public abstract class Attribute implements Comparable<Attribute> {
    private final int id;
    private final String name;
    private final String key;

    protected Attribute(Builder builder) {
        this.id = builder.id;
        this.name = builder.name;
        this.key = builder.key;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    @Override
    public int compareTo(Attribute o) {
        // If the argument is null, -1 is kept, so every attribute sorts before null.
        int compare = -1;
        if (o != null) {
            // The true flag sorts null after non-null, so key "A" comes before a null key.
            compare = ObjectUtils.compare(getKey(), o.getKey(), true);
            if (compare == 0) {
                compare = ObjectUtils.compare(getName(), o.getName(), true);
            }
            if (compare == 0) {
                compare = ObjectUtils.compare(getId(), o.getId(), true);
            }
        }
        return compare;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        // The exact class match keeps a Customer and a Category with equal key, name and id
        // unequal. It also matters for subclasses whose compareTo casts its argument.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Attribute that = (Attribute) o;
        return compareTo(that) == 0;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(getId(), getName(), getKey());
    }

    /**
     * Fields stay 0 or null until set. These setters return Builder<T>, so subclass-specific
     * setters such as Category's categoryType must come first in a chain.
     */
    public static abstract class Builder<T> {
        private int id;
        private String name;
        private String key;

        public Builder<T> id(int id) {
            this.id = id;
            return this;
        }

        public Builder<T> name(String name) {
            this.name = name;
            return this;
        }

        public Builder<T> key(String key) {
            this.key = key;
            return this;
        }

        public abstract T build();
    }
}
