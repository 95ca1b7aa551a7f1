/*
 * Active Objects entity for the RATE table, where each row is one amount tied by link type and
 * link id to a rate table row; @Preload has its columns fetched along with the entity.
 */
package com.pridedor.accounts.rates.ao;

import com.pridedor.accounts.rates.api.Rate;

import net.java.ao.Entity;
import net.java.ao.Preload;
import net.java.ao.schema.NotNull;
import net.java.ao.schema.Table;

import org.apache.commons.lang3.StringUtils;

@Table("RATE")
@Preload
public interface RateEntity extends Entity {

    enum RATE {
        ID,
        RATE_TABLE_ID,
        LINK_TYPE,
        LINK_ID,
        AMOUNT;

        /**
         * Gives the column names joined by commas, as "ID,RATE_TABLE_ID,LINK_TYPE,LINK_ID,AMOUNT".
         */
        public static String valuesToString() {
            return StringUtils.join(RATE.values(), ",");
        }
    }

    @NotNull
    RateTableEntity getRateTable();
    void setRateTable(RateTableEntity rateTable);

    @NotNull
    Rate.LinkType getLinkType();
    void setLinkType(Rate.LinkType linkType);

    int getLinkId();
    void setLinkId(int linkId);

    @NotNull
    double getAmount();
    void setAmount(double amount);

}
