/*
 * JAXB bean written as a "header" element that carries either an account or a customer, along with
 * three lists of links for modes, browsing and configuration. Each public constructor sets only
 * one of account or customer and leaves the other null. The link lists are stored as given.
 */
package com.pridedor.accounts.account.rest;

import com.atlassian.jira.rest.v2.common.SimpleLinkBean;
import com.pridedor.accounts.attributes.rest.CustomerBean;

import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "header")
public class HeaderBean
{
    @SuppressWarnings ("UnusedDeclaration")
    @XmlAttribute
    AccountBean account;

    @SuppressWarnings ("UnusedDeclaration")
    @XmlAttribute
    CustomerBean customer;

    @SuppressWarnings ("UnusedDeclaration")
    @XmlAttribute
    List<SimpleLinkBean> modeLinks;

    @SuppressWarnings ("UnusedDeclaration")
    @XmlAttribute
    List<SimpleLinkBean> browseLinks;

    @SuppressWarnings ("UnusedDeclaration")
    @XmlAttribute
    List<SimpleLinkBean> configureLinks;

    /**
     * No-argument constructor for JAXB, which creates the bean reflectively. Every field stays
     * null.
     */
    @SuppressWarnings ("UnusedDeclaration")
    private HeaderBean()
    {
    }

    /**
     * Builds an account header. The customer field stays null.
     */
    public HeaderBean(AccountBean account, List<SimpleLinkBean> modeLinks, List<SimpleLinkBean> browseLinks, List<SimpleLinkBean> configureLinks)
    {
        this.account = account;
        this.modeLinks = modeLinks;
        this.browseLinks = browseLinks;
        this.configureLinks = configureLinks;
    }

    /**
     * Builds a customer header. The account field stays null.
     */
    public HeaderBean(CustomerBean customer, List<SimpleLinkBean> modeLinks, List<SimpleLinkBean> browseLinks, List<SimpleLinkBean> configureLinks)
    {
        this.customer = customer;
        this.modeLinks = modeLinks;
        this.browseLinks = browseLinks;
        this.configureLinks = configureLinks;
    }
}
