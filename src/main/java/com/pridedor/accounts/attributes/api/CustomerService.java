/*
 * Attribute service for customers that adds nothing to the generic contract.
 */
package com.pridedor.accounts.attributes.api;

public interface CustomerService extends AttributeService<Customer> {
}
