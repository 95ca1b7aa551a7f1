/*
 * ActiveObjects entity for a category: an attribute that points to a category type and is
 * referenced by accounts through their getCategory link. Its CATEGORY enum adds the type column to
 * the base column list and gives an alias string.
 */
package com.pridedor.accounts.attributes.ao.entity;

import com.pridedor.accounts.account.ao.AccountEntity;

import net.java.ao.OneToMany;
import net.java.ao.Preload;
import net.java.ao.schema.Table;

import org.apache.commons.lang3.StringUtils;

/**
 * Entity representing a category that a specific account can belong to.
 */
@Table("CATEGORY_V1")
@Preload
public interface CategoryEntity extends AttributeEntity {

    public CategoryTypeEntity getCategoryType();
    public void setCategoryType(CategoryTypeEntity categoryType);

    @OneToMany(reverse = "getCategory")
    public AccountEntity[] getAccounts();

    public enum CATEGORY {
        CATEGORY_TYPE_ID;

        public static String getAlias() {
            return getAlias(false);
        }

        public static String getAlias(boolean appendDotSuffix) {
            // getAlias(true) gives "category." for prefixing a column, and getAlias(false) gives
            // "category".
            return "category" + (appendDotSuffix ? "." : "");
        }

        public static String valuesToString() {
            // Yields "ID,NAME,KEY,CATEGORY_TYPE_ID", the base columns followed by the type column.
            return AttributeEntity.ATTRIBUTE.valuesToString() + "," + StringUtils.join(CATEGORY.values(), ",");
        }

    }

}
