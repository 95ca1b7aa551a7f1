/*
 * REST representation of a category, extending the common attribute bean with an optional
 * category-type element and two optional account counts. One constructor copies the category and
 * its type if set; the other also fills the counts.
 */
package com.pridedor.accounts.attributes.rest;

import com.pridedor.accounts.attributes.api.Category;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@XmlRootElement( name = "category" )
@JsonIgnoreProperties( ignoreUnknown = true )
public class CategoryBean extends AttributeBean<Category>
{
    /**
     * Stays null when the category has no type, because both constructors only wrap a non-null
     * type.
     */
    @XmlElement( name = "categorytype" )
    private CategoryTypeBean categoryType;

    /**
     * Boxed so it stays null unless the counting constructor is used; the same applies to
     * archivedAccountCount.
     */
    @XmlAttribute
    private Integer accountCount;

    @XmlAttribute
    private Integer archivedAccountCount;

    /**
     * No-argument constructor for frameworks that build the bean reflectively when reading a
     * request body.
     */
    private CategoryBean()
    {
    }

    public CategoryBean(Category category)
    {
        super(category);
        if (category.getCategoryType() != null)
        {
            this.categoryType = new CategoryTypeBean(category.getCategoryType());
        }
    }

    public CategoryBean(Category category, int accountCount, int archivedAccountCount)
    {
        super(category);
        if (category.getCategoryType() != null)
        {
            this.categoryType = new CategoryTypeBean(category.getCategoryType());
        }
        this.accountCount = accountCount;
        this.archivedAccountCount = archivedAccountCount;
    }

    public CategoryTypeBean getCategoryType()
    {
        return categoryType;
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
