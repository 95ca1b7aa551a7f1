/*
 * Serializes one user inside the permission JSON: the constructor copies key, username, display
 * name and active flag from a TempoUser and stores the given avatar map as a nested element.
 */
package com.pridedor.accounts.permission.rest;

import com.pridedor.platform.api.user.TempoUser;

import java.net.URI;
import java.util.Map;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

public class UserBean {

    /**
     * key is written to JSON but has no getter.
     */
    @XmlAttribute private String key;
    @XmlAttribute private String name;
    @XmlAttribute(name = "displayname") private String displayName;
    @XmlAttribute private boolean jiraUser;
    // avatar urls
    @XmlElement private Map<String, URI> avatar;

    /**
     * No-arg constructor for the binding framework.
     */
    private UserBean() {
    }

    public UserBean(TempoUser user, Map<String, URI> avatar) {
        this.key = user.getKey();
        this.name = user.getUsername();
        this.displayName = user.getDisplayName();
        // jiraUser carries the value of isActive, not a separate flag.
        this.jiraUser = user.isActive();
        this.avatar = avatar;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Map<String, URI> getAvatar() {
        return avatar;
    }

    public boolean isJiraUser() {
        return jiraUser;
    }
}
