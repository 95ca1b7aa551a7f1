/*
 * Read-only view of a customer: its key, name and numeric id.
 */
package com.pridedor.customer.api;

public interface CustomerDto
{
    String getKey();

    String getName();

    int getId();
}
