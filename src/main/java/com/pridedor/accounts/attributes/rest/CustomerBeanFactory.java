/*
 * Declares one method that builds a HeaderBean for a given customer.
 */
package com.pridedor.accounts.attributes.rest;

import com.pridedor.accounts.account.rest.HeaderBean;
import com.pridedor.accounts.attributes.api.Customer;

public interface CustomerBeanFactory
{
    HeaderBean getHeaderBean(Customer resource);
}
