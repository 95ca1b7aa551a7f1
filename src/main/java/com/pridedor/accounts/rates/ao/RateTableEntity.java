/*
 * Active Objects entity for the RATE_TABLE table. Each row holds a rate table's date, currency,
 * scope, discount and name, plus a link to a parent row of the same type. Its rates are reached
 * through the reverse of RateEntity.getRateTable.
 */
package com.pridedor.accounts.rates.ao;

import com.pridedor.accounts.rates.api.RateTable;

import java.util.Date;

import net.java.ao.Entity;
import net.java.ao.OneToMany;
import net.java.ao.Preload;
import net.java.ao.schema.Default;
import net.java.ao.schema.NotNull;
import net.java.ao.schema.Table;

import org.apache.commons.lang3.StringUtils;

@Table("RATE_TABLE")
@Preload
public interface RateTableEntity extends Entity {

    enum RATE_TABLE {
        ID,
        EFFECTIVE_DATE,
        CURRENCY_CODE,
        PARENT_ID,
        SCOPE_TYPE,
        SCOPE_ID,
        DISCOUNT,
        NAME,
        DEFAULT_TABLE;

        public static String valuesToString() {
            return StringUtils.join(RATE_TABLE.values(), ",");
        }
    }

    @NotNull
    Date getEffectiveDate();
    void setEffectiveDate(Date effectiveDate);

    /**
     * Rows written without a currency take "USD" as the column default.
     */
    @NotNull
    @Default("USD")
    String getCurrencyCode();
    void setCurrencyCode(String currencyCode);

    /**
     * A nullable self-reference, so tables can form a chain of parents.
     */
    RateTableEntity getParent();
    void setParent(RateTableEntity parent);

    RateTable.ScopeType getScopeType();
    void setScopeType(RateTable.ScopeType scopeType);

    Integer getScopeId();
    void setScopeId(Integer scopeId);

    Double getDiscount();
    void setDiscount(Double discount);

    String getName();
    void setName(String name);

    /**
     * Stored as false unless set, matching the false that RateTable.Builder(String) starts with.
     */
    @NotNull
    @Default("false")
    boolean isDefaultTable();
    void setDefaultTable(boolean defaultTable);

    // ---- Relationships

    @OneToMany(reverse = "getRateTable")
    RateEntity[] getRates();

}
