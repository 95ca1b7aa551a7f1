/*
 * Converts a Customer into a CustomerDto of key, name and id.
 */
package com.pridedor.customer.api;

import com.pridedor.accounts.attributes.api.Customer;

public final class CustomerDtoBuilder {

  public static CustomerDto from(Customer customer) {
    // A null customer returns null, so an account without a customer gets a null customer DTO.
    if (customer == null) {
      return null;
    }
    return new CustomerDtoImpl(
        customer.getKey(),
        customer.getName(),
        customer.getId()
    );
  }

}
