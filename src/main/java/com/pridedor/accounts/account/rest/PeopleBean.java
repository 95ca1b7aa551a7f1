package com.pridedor.accounts.account.rest;

import com.pridedor.platform.api.user.TempoUser;
import com.pridedor.platform.api.user.UserAvatarService;

import java.net.URI;
import java.util.Map;

import javax.annotation.Nullable;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * REST shape of a person on an account (lead or contact); the label is the i18n key of the role.
 * Avatar URLs are only filled when an avatar service is given.
 */
@XmlRootElement(name = "people")
@JsonIgnoreProperties(ignoreUnknown = true)
public class PeopleBean {

    /**
     * The key is the user's own key, which can differ from the username below.
     */
    @XmlAttribute private String key;
    @XmlAttribute private String name;
    @XmlAttribute private String username;
    @XmlAttribute(name = "displayname") private String displayName;
    @XmlAttribute private String label;
    @XmlElement private Map<String, URI> avatar;

    /**
     * No-arg constructor for JAXB/Jackson when reading a request body.
     */
    private PeopleBean() {
    }

    public PeopleBean(TempoUser user, String labelKey, @Nullable UserAvatarService avatarService) {
        this.key = user.getKey();
        // Name and username both take the username, so the two attributes always carry the same
        // value.
        this.name = user.getUsername();
        this.username = user.getUsername();
        this.displayName = user.getDisplayName();
        this.label = labelKey;
        // Without an avatar service the avatar map stays null.
        if (avatarService != null) {
            // The map is stored as the service returns it.
            this.avatar = avatarService.getAvatarURLs(user);
        }
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public String getUsername() {
        return username;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getLabel() {
        return label;
    }

    public Map<String, URI> getAvatar() {
        return avatar;
    }
}
