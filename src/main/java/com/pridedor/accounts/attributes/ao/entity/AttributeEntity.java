/*
 * ActiveObjects base entity for named attributes, each with a required, unique key. It is
 * polymorphic so that subtypes share these columns. The ATTRIBUTE enum lists the column names that
 * queries select.
 */
package com.pridedor.accounts.attributes.ao.entity;

import net.java.ao.Entity;
import net.java.ao.Polymorphic;
import net.java.ao.Preload;
import net.java.ao.schema.NotNull;
import net.java.ao.schema.Unique;

import org.apache.commons.lang3.StringUtils;

/**
 * Interface defining common attributes (fields) for all attribute entities.
 */
@Polymorphic
@Preload
public interface AttributeEntity extends Entity {

    @NotNull
    String getName();

    void setName(String name);

    @NotNull @Unique
    String getKey();

    void setKey(String key);

    public enum ATTRIBUTE {
        ID,
        NAME,
        KEY;

        public static String valuesToString() {
            // Joins the enum names with commas, giving "ID,NAME,KEY".
            return StringUtils.join(ATTRIBUTE.values(), ",");
        }
    }
}
