/*
 * Immutable rate amount for one link type and link id within a rate table, created only through
 * its Builder. Any discount is folded into the amount when the rate is built, so getAmount returns
 * the amount after that discount and the discount itself is not kept. Ordering and equality share
 * one field-by-field comparison.
 */
package com.pridedor.accounts.rates.api;

import com.google.common.base.Objects;

public class Rate implements Comparable<Rate> {

    public enum LinkType {
        DEFAULT_RATE,
        TEAM_ROLE
    }

    private final int id;
    private final RateTable rateTable;
    private final double amount;
    private final LinkType linkType;
    private final Integer linkId;

    private Rate (Builder builder) {
        this.id = builder.id;
        this.rateTable = builder.rateTable;
        // The discount is a percentage taken off the amount: an amount of 200 with a discount of
        // 10 gives (1 - 10/100) * 200 = 180, while a null discount leaves 200.
        this.amount = builder.discount != null ? (1 - (builder.discount / 100)) * builder.amount : builder.amount;
        this.linkType = builder.linkType;
        this.linkId = builder.linkId;
    }

    public int getId() {
        return id;
    }

    public RateTable getRateTable() {
        return rateTable;
    }

    public double getAmount() {
        return amount;
    }

    public LinkType getLinkType() {
        return linkType;
    }

    public Integer getLinkId() {
        return linkId;
    }

    public static class Builder {

        private int id;
        private RateTable rateTable;
        private double amount;
        private Double discount;
        private LinkType linkType;
        private Integer linkId;

        public Builder(RateTable rateTable, double amount, LinkType linkType, Integer linkId) {
            this.rateTable = rateTable;
            this.amount = amount;
            this.linkType = linkType;
            // A DEFAULT_RATE never keeps a link id, whatever is passed, so linkId stays null for
            // it.
            if (!LinkType.DEFAULT_RATE.equals(linkType)) {
                this.linkId = linkId;
            }
            // The table's discount is picked up here, and a later discount(...) call replaces it.
            if (rateTable != null) {
                this.discount = rateTable.getDiscount();
            }
        }

        /**
         * Copies the built amount, which already has any discount applied, and sets no discount,
         * so build() returns the same amount unless discount(...) is called.
         */
        public Builder(Rate rate) {
            this.id = rate.getId();
            this.rateTable = rate.getRateTable();
            this.amount = rate.getAmount();
            this.linkType = rate.getLinkType();
            this.linkId = rate.getLinkId();
        }

        public Builder id(int id) {
            this.id = id;
            return this;
        }

        public Builder discount(Double discount) {
            this.discount = discount;
            return this;
        }

        public Rate build() {
            return new Rate(this);
        }
    }

    @Override
    public int compareTo(Rate o) {
        // Orders by link type name, then link id, then rate table, then amount, then id. At each
        // step a present value sorts before a null one, and a null argument sorts after this rate.
        int result = 0;

        if (o != null) {

            if (linkType != null && o.getLinkType() != null) {
                result = linkType.name().compareTo(o.getLinkType().name());
            } else if (linkType != null) {
                result = -1;
            } else if (o.getLinkType() != null) {
                result = 1;
            }

            if (result == 0 && linkId != null && o.getLinkId() != null) {
                result = linkId.compareTo(o.getLinkId());
            } else if (result == 0 && linkId != null) {
                result = -1;
            } else if (result == 0 && o.getLinkId() != null) {
                result = 1;
            }

            if (result == 0 && rateTable != null && o.getRateTable() != null) {
                result = rateTable.compareTo(o.getRateTable());
            } else if (result == 0 && rateTable != null) {
                result = -1;
            } else if (result == 0 && o.getRateTable() != null) {
                result = 1;
            }

            if (result == 0) {
                result = Double.compare(amount, o.getAmount());
            }

            if (result == 0) {
                result = Integer.compare(id, o.getId());
            }

        } else {
            result = -1;
        }

        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Rate rate = (Rate) o;

        // Equality is defined as a zero comparison, so two rates are equal when link type, link
        // id, rate table, amount and id all compare equal.
        return this.compareTo(rate) == 0;
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields that compareTo checks.
        return Objects.hashCode(getId(), getRateTable(), getAmount(), getLinkType(), getLinkId());
    }

}
