/*
 * Builds a read-only REST snapshot of an Account. The public constructor copies the plain fields,
 * wraps the lead, contact, customer and category in their own beans only when they are present,
 * and asks an optional avatar service for avatar URIs. After that, the getters only read the
 * copied values, and the JAXB and Jackson annotations set the XML and JSON shape.
 */
package com.pridedor.accounts.account.rest;

import com.pridedor.accounts.account.api.Account;
import com.pridedor.accounts.attributes.rest.CategoryBean;
import com.pridedor.accounts.attributes.rest.CustomerBean;
import com.pridedor.accounts.link.rest.AccountLinkBean;
import com.pridedor.platform.api.user.UserAvatarService;

import java.net.URI;
import java.util.Collection;

import javax.annotation.Nullable;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@XmlRootElement(name = "account")
@JsonIgnoreProperties(ignoreUnknown = true)
public class AccountBean {

    @XmlAttribute
    private int id;
    @XmlAttribute
    private String key;
    @XmlAttribute
    private String name;
    @XmlAttribute
    private PeopleBean lead;
    @XmlAttribute
    private URI leadAvatar;
    @XmlAttribute
    private PeopleBean contact;
    @XmlAttribute
    private URI contactAvatar;
    @XmlAttribute
    private Account.Status status;
    /**
     * Serialized under the lowercase name "monthlybudget", not the field name.
     */
    @XmlAttribute(name = "monthlybudget")
    private Integer monthlyBudget;
    @XmlElement
    private CustomerBean customer;
    @XmlElement
    private CategoryBean category;
    @XmlElement
    private boolean global;
    @XmlElement
    private Collection<AccountLinkBean> links;

    /**
     * Gives JAXB and Jackson a no-argument constructor for building instances while reading.
     */
    private AccountBean() {
    }

    public AccountBean(Account account, @Nullable UserAvatarService avatarService) {
        // Passes null links, so getLinks returns null for beans built this way.
        this(account, avatarService, null);
    }

    public AccountBean(Account account, @Nullable UserAvatarService avatarService, Collection<AccountLinkBean> links) {
        this.id = account.getId();
        this.key = account.getKey();
        this.name = account.getName();
        this.global = account.isGlobal();
        this.status = account.getStatus();
        // Boxed, so a missing budget stays null instead of becoming zero.
        this.monthlyBudget = account.getMonthlyBudget();
        // Without a lead, the lead field stays null.
        if (account.getTempoLead() != null) {
            this.lead = new PeopleBean(account.getTempoLead(), "tempo-accounts.lead", avatarService);
        }
        if (account.getTempoContact() != null) {
            this.contact = new PeopleBean(account.getTempoContact(), "tempo-accounts.customer.contact.simple", avatarService);
        }
        // With no avatar service, both avatar URIs stay null; with one, both lookups run even when
        // the lead or contact is unset.
        if (avatarService != null) {
            this.leadAvatar = avatarService.getAvatarUrlNoPermCheck(account.getTempoLead());
            this.contactAvatar = avatarService.getAvatarUrlNoPermCheck(account.getTempoContact());
        }
        if (account.getCustomer() != null) {
            this.customer = new CustomerBean(account.getCustomer());
        }
        if (account.getCategory() != null) {
            this.category = new CategoryBean(account.getCategory());
        }
        // A null argument leaves links null rather than empty.
        if (links != null) {
            this.links = links;
        }
    }

    public int getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public PeopleBean getLead() {
        return lead;
    }

    public PeopleBean getContact() {
        return contact;
    }

    public Account.Status getStatus() {
        return status;
    }

    public CustomerBean getCustomer() {
        return customer;
    }

    public CategoryBean getCategory() {
        return category;
    }

    public URI getLeadAvatar() {
        return leadAvatar;
    }

    public URI getContactAvatar() {
        return contactAvatar;
    }

    public Integer getMonthlyBudget() {
        return monthlyBudget;
    }

    public boolean isGlobal() {
        return global;
    }

    public Collection<AccountLinkBean> getLinks() {
        return links;
    }
}
