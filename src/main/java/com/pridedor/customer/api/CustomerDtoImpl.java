/*
 * Gives a customer's key, name and numeric id value semantics. Two instances are equal only when
 * all three match, and the hash is built from the same three fields, so it agrees with equals.
 */
package com.pridedor.customer.api;

import java.util.Objects;

/**
 * Immutable value holder; fields are stored as passed.
 */
public class CustomerDtoImpl implements CustomerDto {

    private final String key;

    private final String name;

    private final int id;

    public CustomerDtoImpl(final String key, final String name, final int id) {
        this.key = key;
        this.name = name;
        this.id = id;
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
    public boolean equals(final Object o) {
        if (this == o) return true;
        // Any subclass passes this instanceof test, but another CustomerDto implementation never
        // equals this one.
        if (!(o instanceof CustomerDtoImpl)) return false;
        final CustomerDtoImpl that = (CustomerDtoImpl) o;
        return Objects.equals(this.key, that.key) &&
                Objects.equals(this.name, that.name) &&
                Objects.equals(this.id, that.id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.key, this.name, this.id);
    }

    @Override
    public String toString() {
        // A null key or name prints as the text "null".
        return "CustomerDtoImpl{" +
                "key=" + this.key +
                ", name=" + this.name +
                ", id=" + this.id +
                "}";
    }
}
