/*
 * Carries a rate table across the REST layer as a bean that JAXB and Jackson can map, named
 * rate-table in XML, and converts it to and from the domain RateTable. The RateTable constructor,
 * also reachable as RATE_TABLE_TO_BEAN, copies the domain fields. It formats the date as text,
 * wraps the parent recursively and exposes the rates as RateBean views. BEAN_TO_RATE_TABLE
 * reverses this through RateTable.Builder and parses the date back. The scope is flattened into a
 * nested ScopeBean that holds the id and the enum name of the scope type, and unknown JSON
 * properties are ignored when reading.
 */
package com.pridedor.accounts.rates.rest;

import com.google.common.base.Function;
import com.google.common.collect.Collections2;
import com.pridedor.accounts.rates.api.Rate;
import com.pridedor.accounts.rates.api.RateTable;
import com.pridedor.core.rest.api.RestHelper;

import java.util.Collection;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@XmlRootElement(name = "rate-table")
@JsonIgnoreProperties(ignoreUnknown = true)
public class RateTableBean {
    @XmlAttribute
    private int id;

    @XmlAttribute
    private String effectiveDate;

    @XmlAttribute
    private String currencyCode;

    @XmlElement
    private RateTableBean parent;

    @XmlElement
    private ScopeBean scope;

    @XmlAttribute
    private Double discount;

    @XmlElement
    private Collection<RateBean> rates;

    @XmlAttribute
    private String name;

    @XmlAttribute
    private boolean defaultTable;

    /**
     * The private no-argument constructor is for reflective unmarshalling, which fills the
     * annotated fields directly.
     */
    private RateTableBean() {
    }

    public RateTableBean(RateTable rateTable) {
        this.id = rateTable.getId();
        this.effectiveDate = RestHelper.formatDate(rateTable.getEffectiveDate());
        this.currencyCode = rateTable.getCurrencyCode();
        // The parent chain is wrapped recursively, so each ancestor becomes its own nested bean;
        // the chain ends where getParent returns null.
        if (rateTable.getParent() != null) {
            this.parent = new RateTableBean(rateTable.getParent());
        }
        // The scope is set only when both the type and the id are present; if either is missing
        // the bean has no scope element at all.
        if (rateTable.getScopeType() != null && rateTable.getScopeId() != null) {
            this.scope = new ScopeBean(rateTable.getScopeId(), rateTable.getScopeType().name());
        }
        this.discount = rateTable.getDiscount();
        if (rateTable.getRates() != null) {
            // Collections2.transform returns a lazy view over the domain rates, so each RateBean
            // is built when the collection is iterated, not here, and each new iteration builds
            // fresh beans.
            this.rates = Collections2.transform(rateTable.getRates(), new Function<Rate, RateBean>() {
                @Override
                public RateBean apply(Rate rate) {
                    return new RateBean(rate);
                }
            });
        }
        this.name = rateTable.getName();
        this.defaultTable = rateTable.isDefaultTable();
    }

    /**
     * Copies another bean under a new id; the parent, scope and rates are assigned as the same
     * references, not duplicated.
     */
    public RateTableBean(RateTableBean rateTableBean, int id) {
        this.id = id;
        this.effectiveDate = rateTableBean.getEffectiveDate();
        this.currencyCode = rateTableBean.getCurrencyCode();
        this.parent = rateTableBean.getParent();
        this.scope = rateTableBean.getScope();
        this.discount = rateTableBean.getDiscount();
        this.rates = rateTableBean.getRates();
        this.name = rateTableBean.getName();
    }

    public int getId() {
        return id;
    }

    public String getEffectiveDate() {
        return effectiveDate;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public RateTableBean getParent() {
        return parent;
    }

    public ScopeBean getScope() {
        return scope;
    }

    public Double getDiscount() {
        return discount;
    }

    public Collection<RateBean> getRates() {
        return rates;
    }

    public String getName() {
        return name;
    }

    public boolean isDefaultTable() {
        return defaultTable;
    }

    /**
     * Null input gives null, and that is what ends the recursive parent conversion once the
     * topmost ancestor has no parent.
     */
    public static final Function<RateTableBean, RateTable> BEAN_TO_RATE_TABLE = new Function<RateTableBean, RateTable>() {
        @Override
        public RateTable apply(RateTableBean rateTableBean) {
            if (rateTableBean == null) {
                return null;
            }
            RateTable.Builder builder = new RateTable.Builder(rateTableBean.getCurrencyCode())
                    .id(rateTableBean.getId())
                    .parent(BEAN_TO_RATE_TABLE.apply(rateTableBean.getParent()))
                    .discount(rateTableBean.getDiscount())
                    .name(rateTableBean.getName())
                    .effectiveDate(RestHelper.parseDate(rateTableBean.getEffectiveDate()));

            // A scope whose id is null passes null to scopeId; a non-null id is converted to int
            // with intValue before it reaches the builder.
            if (rateTableBean.getScope() != null) {
                builder.scopeType(RateTable.ScopeType.parseScopeType(rateTableBean.getScope().getScopeType()))
                        .scopeId(rateTableBean.getScope().getScopeId() != null ? rateTableBean.getScope().getScopeId().intValue() : null);
            }

            if (rateTableBean.getRates() != null) {
                // The rates are again converted lazily through RateBean.BEAN_TO_RATE, so the
                // collection given to the builder is a transform view over the bean rates.
                builder.rates(Collections2.transform(rateTableBean.getRates(), RateBean.BEAN_TO_RATE));
            }

            return builder.build();
        }
    };


    public static final Function<RateTable, RateTableBean> RATE_TABLE_TO_BEAN = new Function<RateTable, RateTableBean>() {
        @Override
        public RateTableBean apply(RateTable rateTable) {
            return new RateTableBean(rateTable);
        }
    };

    /**
     * Holds the scope pair; scopeId is typed as Number, so the long passed to the constructor is
     * boxed as a Long, and BEAN_TO_RATE_TABLE reads it back through intValue.
     */
    public static class ScopeBean {
        @XmlAttribute
        Number scopeId;

        @XmlAttribute
        String scopeType;

        private ScopeBean() {
        }

        public ScopeBean(long scopeId, String scopeType) {
            this.scopeId = scopeId;
            this.scopeType = scopeType;
        }

        public Number getScopeId() {
            return scopeId;
        }

        public String getScopeType() {
            return scopeType;
        }
    }
}
