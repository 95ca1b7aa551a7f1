/*
 * REST representation of a customer: the common attribute bean plus two optional account counts,
 * filled only by the counting constructor.
 */
package com.pridedor.accounts.attributes.rest;

import com.pridedor.accounts.attributes.api.Customer;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@XmlRootElement( name = "customer" )
@JsonIgnoreProperties( ignoreUnknown = true )
public class CustomerBean extends AttributeBean<Customer>
{
    /**
     * Boxed so both counts stay null unless the three-argument constructor sets them.
     */
    @XmlAttribute
    private Integer accountCount;

    @XmlAttribute
    private Integer archivedAccountCount;

    /**
     * No-argument constructor for frameworks that build the bean reflectively from a request body.
     */
    private CustomerBean()
    {
    }

    public CustomerBean(final Customer customer)
    {
        super(customer);
    }

    public CustomerBean(final Customer customer, int accountCount, int archivedAccountCount)
    {
        super(customer);
        this.accountCount = accountCount;
        this.archivedAccountCount = archivedAccountCount;
    }

    public Integer getAccountCount()
    {
        return accountCount;
    }

    public Integer getArchivedAccountCount()
    {
        return archivedAccountCount;
    }

}
