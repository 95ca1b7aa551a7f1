/*
 * Carries the account custom field to REST clients as a JAXB-annotated bean. The public
 * constructor copies the field's id, name and JSON schema, and sets the custom, orderable,
 * navigable and searchable flags to true for any field passed in. Schema details go into the
 * nested JsonTypeBean, which is bound as an element, while the other values are bound as
 * attributes.
 */
package com.pridedor.accounts.customfield.rest;

import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.rest.json.JsonType;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

public class CustomFieldBean {

    @XmlAttribute
    private String id;

    @XmlAttribute
    private String name;

    @XmlAttribute
    private boolean custom;

    @XmlAttribute
    private boolean orderable;

    @XmlAttribute
    private boolean navigable;

    @XmlAttribute
    private boolean searchable;

    @XmlElement
    private JsonTypeBean schema;

    /**
     * The no-argument constructors exist for JAXB, which needs them to create instances; they
     * leave every field at its default.
     */
    private CustomFieldBean() {
    }

    public CustomFieldBean(CustomField customField) {
        this.id = customField.getId();
        this.name = customField.getName();
        this.schema = new JsonTypeBean(customField.getJsonSchema());

        this.custom = true;
        this.orderable = true;
        this.navigable = true;
        this.searchable = true;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public JsonTypeBean getSchema() {
        return schema;
    }

    public boolean isCustom() {
        return custom;
    }

    public boolean isOrderable() {
        return orderable;
    }

    public boolean isNavigable() {
        return navigable;
    }

    public boolean isSearchable() {
        return searchable;
    }

    /**
     * As a non-static inner class, each instance needs an enclosing CustomFieldBean, so it can
     * only be created from within one, as the outer constructor does.
     */
    public class JsonTypeBean {
        @XmlAttribute
        private String type;

        @XmlAttribute
        private String items;

        @XmlAttribute
        private String custom;

        @XmlAttribute
        private long customId;

        private JsonTypeBean() {
        }

        public JsonTypeBean(JsonType jsonType) {
            type = jsonType.getType();
            items = jsonType.getItems();
            custom = jsonType.getCustom();
            customId = jsonType.getCustomId();
        }
    }
}
