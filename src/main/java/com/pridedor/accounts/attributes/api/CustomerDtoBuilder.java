/*
 * Converts a Customer into the customer API's DTO from key, name and id. A null customer yields
 * null.
 */
package com.pridedor.accounts.attributes.api;

import com.pridedor.customer.api.CustomerDto;
import com.pridedor.customer.api.CustomerDtoImpl;

import javax.annotation.Nullable;

public final class CustomerDtoBuilder {

    @Nullable
    public static CustomerDto from(@Nullable Customer customer) {
        return customer == null ? null : new CustomerDtoImpl(customer.getKey(), customer.getName(), customer.getId());
    }
}
