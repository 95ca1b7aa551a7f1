/*
 * Copies id, name and color from a CategoryType into attributes of a "categorytype" element;
 * unknown properties in a JSON body are ignored rather than failing.
 */
package com.pridedor.accounts.attributes.rest;

import com.pridedor.accounts.attributes.api.CategoryType;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * REST shape of a category type; the color is only sent, never read back.
 */
@XmlRootElement(name = "categorytype")
@JsonIgnoreProperties(ignoreUnknown = true)
public class CategoryTypeBean {
    @XmlAttribute
    private int id;

    @XmlAttribute
    private String name;

    @XmlAttribute
    private String color;

    /**
     * Private, so only reflective binding can create an empty bean; its fields then keep 0 and
     * null until bound.
     */
    private CategoryTypeBean() {
    }

    public CategoryTypeBean(CategoryType categoryType) {
        this.id = categoryType.getId();
        this.name = categoryType.getName();
        this.color = categoryType.getColor();
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getColor() {
        return color;
    }
}
