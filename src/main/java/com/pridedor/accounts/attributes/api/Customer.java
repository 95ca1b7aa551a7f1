/*
 * Attribute with no fields beyond id, name and key, published as public API with created, updated
 * and deleted events. Its constructor is protected, so callers construct it through the nested
 * builder.
 */
package com.pridedor.accounts.attributes.api;

import com.pridedor.platform.annotation.EventType;
import com.pridedor.platform.annotation.PublicApi;

@PublicApi(basePackageName = "com.pridedor.customer",
        event = {EventType.CREATED, EventType.UPDATED, EventType.DELETED})
public class Customer extends Attribute {

    protected Customer(Builder builder) {
        super(builder);
    }

    public static class Builder extends Attribute.Builder<Customer> {

        @Override
        public Customer build() {
            return new Customer(this);
        }
    }
}
