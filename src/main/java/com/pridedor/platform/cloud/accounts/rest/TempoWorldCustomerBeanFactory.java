/*
 * Wraps a customer in a header bean, together with an empty list created fresh on each call.
 */
package com.pridedor.platform.cloud.accounts.rest;

import com.google.common.collect.Lists;
import com.pridedor.accounts.account.rest.HeaderBean;
import com.pridedor.accounts.attributes.api.Customer;
import com.pridedor.accounts.attributes.rest.CustomerBean;
import com.pridedor.accounts.attributes.rest.CustomerBeanFactory;

import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class TempoWorldCustomerBeanFactory implements CustomerBeanFactory
{
    @Override
    public HeaderBean getHeaderBean(Customer customer)
    {
        // This raw list fills all three list slots of HeaderBean, so adding to one slot adds to
        // every slot.
        final List list = Lists.newArrayList();
        return new HeaderBean(new CustomerBean(customer), list, list, list);
    }
}
