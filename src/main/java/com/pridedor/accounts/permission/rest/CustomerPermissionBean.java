/*
 * Carries one customer permission over REST as JSON. The constructor copies the scalar fields from
 * a CustomerPermission, and the resource then attaches users and groups through the setters. On
 * PUT the same shape is read back, with userNames, userKeys and groups giving the requested
 * membership.
 */
package com.pridedor.accounts.permission.rest;

import com.pridedor.accounts.permission.api.CustomerPermission;

import java.util.Collection;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "customerpermission")
public class CustomerPermissionBean {

    @XmlAttribute private String id;
    @XmlAttribute private int customerId;
    @XmlAttribute private String name;
    @XmlAttribute private String description;
    @XmlAttribute private int weight;

    // groupnames
    @XmlElement
    private Collection<String> groups;

    // used to deserialize input only
    private Collection<String> userNames;
    private Collection<String> userKeys;

    @XmlElement
    private Collection<UserBean> users;

    /**
     * No-arg constructor for the binding framework when it builds an instance from a request body;
     * every field stays null or zero unless the JSON supplies it.
     */
    private CustomerPermissionBean()  {
    }

    /**
     * Copies only the scalar fields, so groups and users stay null until setGroups and setUsers
     * are called.
     */
    public CustomerPermissionBean(CustomerPermission customerPermission) {
        this.id = customerPermission.getKey();
        this.customerId = customerPermission.getCustomerId();
        this.name = customerPermission.getName();
        this.description = customerPermission.getDescription();
        this.weight = customerPermission.getWeight();
    }

    public String getId() {
        return id;
    }

    public int getCustomerId() {
        return customerId;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public int getWeight() {
        return weight;
    }

    public Collection<String> getGroups() {
        return groups;
    }

    public Collection<String> getUserNames() {
        return userNames;
    }

    public Collection<String> getUserKeys() {
        return userKeys;
    }

    public Collection<UserBean> getUsers() {
        return users;
    }

    public void setUsers(Collection<UserBean> users) {
        this.users = users;
    }

    public void setGroups(Collection<String> groups) {
        this.groups = groups;
    }
}
