/*
 * Carries a rate across the REST layer as a bound bean, with a nested rate-table bean and a link
 * made of a type name and an id. RATE_TO_BEAN wraps the domain object. BEAN_TO_RATE parses the
 * link type text and rebuilds a Rate through its builder, keeping the bean id.
 */
package com.pridedor.accounts.rates.rest;

import com.google.common.base.Function;
import com.pridedor.accounts.rates.api.Rate;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.EnumUtils;

@XmlRootElement(name = "rate")
public class RateBean {

    @XmlAttribute
    private int id;

    @XmlElement
    private RateTableBean rateTable;

    @XmlAttribute
    private double amount;

    @XmlElement
    private LinkBean link;

    /**
     * No-argument constructor for the binding library when it reads request bodies.
     */
    private RateBean() {}

    /**
     * The rate table bean stays null when the rate has none; the link bean is always created, even
     * with a null type and id.
     */
    public RateBean(Rate rate) {
        id = rate.getId();
        if (rate.getRateTable() != null) {
            rateTable = new RateTableBean(rate.getRateTable());
        }
        amount = rate.getAmount();
        link = new LinkBean(rate.getLinkType(), rate.getLinkId());
    }

    /**
     * Copies a bean but replaces its id; the rate table and link beans are shared, not copied.
     */
    public RateBean(RateBean rateBean, int id) {
        this.id = id;
        rateTable = rateBean.getRateTable();
        amount = rateBean.getAmount();
        link = rateBean.getLink();
    }

    public int getId() {
        return id;
    }

    public RateTableBean getRateTable() {
        return rateTable;
    }

    public double getAmount() {
        return amount;
    }

    public LinkBean getLink() {
        return link;
    }

    @XmlRootElement(name = "link")
    public static class LinkBean {
        @XmlAttribute
        private String type;
        @XmlAttribute
        private Integer id;

        private LinkBean() {}

        /**
         * Keeps the enum constant's name so BEAN_TO_RATE can look it up again; a null type stays
         * null.
         */
        public LinkBean(Rate.LinkType type, Integer id) {
            this.id = id;
            if (type != null) {
                this.type = type.name();
            }
        }

        public String getType() {
            return type;
        }

        public Integer getId() {
            return id;
        }
    }

    /**
     * Link type text is upper-cased before the lookup, so "default_rate" matches DEFAULT_RATE. Text
     * that names no constant, like a blank type, is mapped to null and left for validation.
     */
    public static final Function<RateBean, Rate> BEAN_TO_RATE = rateBean -> {
        // A null body gives a null rate rather than an exception.
        if (rateBean == null) {
            return null;
        }

        Rate.LinkType linkType = null;
        if (rateBean.getLink() != null && StringUtils.isNotBlank(rateBean.getLink().getType())) {
            linkType = EnumUtils.getEnum(Rate.LinkType.class, StringUtils.upperCase(rateBean.getLink().getType()));
        }

        return new Rate.Builder(RateTableBean.BEAN_TO_RATE_TABLE.apply(rateBean.getRateTable()),
                rateBean.getAmount(), linkType, rateBean.getLink() != null ? rateBean.getLink().getId() : null)
                .id(rateBean.getId())
                .build();
    };

    public static final Function<Rate, RateBean> RATE_TO_BEAN = new Function<Rate, RateBean>() {
        @Override
        public RateBean apply(Rate rate) {
            return new RateBean(rate);
        }
    };
}
