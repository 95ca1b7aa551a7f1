/*
 * Maps a stored target onto the BUDGET table, with non-null columns for value, value type, scope
 * type and scope id, all preloaded with the row. The nested enum supplies the column names used to
 * build queries.
 */
package com.pridedor.accounts.target.ao;

import com.pridedor.accounts.target.api.Target;

import net.java.ao.Entity;
import net.java.ao.Preload;
import net.java.ao.schema.NotNull;
import net.java.ao.schema.Table;

import org.apache.commons.lang3.StringUtils;

@Table("BUDGET")
@Preload
public interface TargetEntity extends Entity {

    @NotNull
    double getValue();

    void setValue(double value);

    @NotNull
    Target.ValueType getValueType();

    void setValueType(Target.ValueType valueType);

    @NotNull
    Target.ScopeType getScopeType();

    void setScopeType(Target.ScopeType scopeType);

    @NotNull
    int getScopeId();

    void setScopeId(int scopeId);

    /**
     * TargetAOServiceImpl uses these constant names as column names, with ID coming from the
     * Entity base, so renaming one changes the queries built from it.
     */
    public enum TARGET {
        ID,
        VALUE,
        VALUE_TYPE,
        SCOPE_TYPE,
        SCOPE_ID;

        /**
         * Yields "ID,VALUE,VALUE_TYPE,SCOPE_TYPE,SCOPE_ID", the select list used by the scope
         * lookups.
         */
        public static String valuesToString() {
            return StringUtils.join(values(), ",");
        }
    }
}
