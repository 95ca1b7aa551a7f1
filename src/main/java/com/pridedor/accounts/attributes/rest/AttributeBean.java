/*
 * Generic base for attribute beans: the constructor copies id, key and name from any Attribute
 * subtype, and the bound fields are written as attributes of the subclass's element.
 */
package com.pridedor.accounts.attributes.rest;

import com.pridedor.accounts.attributes.api.Attribute;

import javax.xml.bind.annotation.XmlAttribute;

/**
 * REST base of an account attribute: id, key and name.
 */
public abstract class AttributeBean<T extends Attribute> {
    @XmlAttribute
    private int id;

    @XmlAttribute
    private String key;

    @XmlAttribute
    private String name;

    /**
     * Leaves id 0 and key and name null.
     */
    protected AttributeBean() {
    }

    public AttributeBean(T attribute) {
        this.id = attribute.getId();
        this.key = attribute.getKey();
        this.name = attribute.getName();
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
}
