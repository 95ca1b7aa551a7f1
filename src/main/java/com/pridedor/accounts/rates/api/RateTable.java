/*
 * Immutable rate table: a named, dated set of rates in one currency, which may be tied to a scope
 * and a parent table and may carry a percentage discount. Instances come only from the Builder,
 * which can start from a currency or copy an existing table. The discount is applied to the rates
 * as they are read: getRates returns a view that rebuilds each rate with it. Ordering, equality
 * and hashing all rest on a field-by-field comparison that walks the parent chain and the rate
 * collections.
 */
package com.pridedor.accounts.rates.api;

import com.google.common.base.Function;
import com.google.common.base.Objects;
import com.google.common.collect.Collections2;
import com.google.common.collect.HashMultiset;
import com.google.common.collect.Ordering;

import java.util.Collection;
import java.util.Iterator;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.EnumUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.joda.time.LocalDate;

public class RateTable implements Comparable<RateTable> {

    public enum ScopeType {
        ACCOUNT;

        /**
         * Case-insensitive, so "account" and "Account" both give ACCOUNT, while an unknown or null
         * string gives null rather than an exception.
         */
        public static ScopeType parseScopeType(String scopeTypeStr) {
            return EnumUtils.getEnum(ScopeType.class, StringUtils.upperCase(scopeTypeStr));
        }
    }

    private final int id;
    private final LocalDate effectiveDate;
    private final String currencyCode;
    private final RateTable parent;
    private final ScopeType scopeType;
    private final Integer scopeId;
    private final Double discount;
    /**
     * Held as the builder gave it, without copying, so later changes to that collection show
     * through getRates.
     */
    private final Collection<Rate> rates;
    private final String name;
    private final boolean defaultTable;

    private RateTable (Builder builder) {
        this.id = builder.id;
        this.effectiveDate = builder.effectiveDate;
        this.currencyCode = builder.currencyCode;
        this.parent = builder.parent;
        this.scopeType = builder.scopeType;
        this.scopeId = builder.scopeId;
        this.discount = builder.discount;
        this.rates = builder.rates;
        this.name = builder.name;
        this.defaultTable = builder.defaultTable;
    }

    public int getId() {
        return id;
    }

    public LocalDate getEffectiveDate() {
        return effectiveDate;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public RateTable getParent() {
        return parent;
    }

    public ScopeType getScopeType() {
        return scopeType;
    }

    public Integer getScopeId() {
        return scopeId;
    }

    public Double getDiscount() {
        return discount;
    }

    public Collection<Rate> getRates() {
        // With no discount, or with no rates, the stored collection itself is returned.
        if (discount != null && rates != null) {
            // Collections2.transform gives a lazy view, so each iteration rebuilds every rate. A
            // rate of 200 under a discount of 10 reads as 180, and successive reads return new
            // objects rather than the same ones.
            return Collections2.transform(rates, new Function<Rate, Rate>() {
                @Override
                public Rate apply(Rate rate) {
                    return new Rate.Builder(rate).discount(discount).build();
                }
            });
        } else {
            return rates;
        }
    }

    public String getName() {
        return name;
    }

    public boolean isDefaultTable() {
        return defaultTable;
    }

    public static class Builder {

        private int id;
        private LocalDate effectiveDate;
        private String currencyCode;
        private RateTable parent;
        private ScopeType scopeType;
        private Integer scopeId;
        private Double discount;
        private Collection<Rate> rates;
        private String name;
        private boolean defaultTable;

        /**
         * Starts a table with only a currency: the id stays 0 and every other field stays null or
         * false until set.
         */
        public Builder(String currencyCode) {
            this.currencyCode = currencyCode;
            this.defaultTable = false;
        }

        /**
         * Copies every field through its getter, so rates is whatever getRates returns, which is
         * the discounted view when the source has a discount.
         */
        public Builder(RateTable rateTable) {
            this.id = rateTable.getId();
            this.effectiveDate = rateTable.getEffectiveDate();
            this.currencyCode = rateTable.getCurrencyCode();
            this.parent = rateTable.getParent();
            this.scopeType = rateTable.getScopeType();
            this.scopeId = rateTable.getScopeId();
            this.discount = rateTable.getDiscount();
            this.rates = rateTable.getRates();
            this.name = rateTable.getName();
            this.defaultTable = rateTable.isDefaultTable();
        }

        public Builder id(int id) {
            this.id = id;
            return this;
        }

        public Builder parent(RateTable parent) {
            this.parent = parent;
            return this;
        }

        public Builder scopeType(ScopeType scopeType) {
            this.scopeType = scopeType;
            return this;
        }

        public Builder scopeId(Integer scopeId) {
            this.scopeId = scopeId;
            return this;
        }

        public Builder discount(Double discount) {
            this.discount = discount;
            return this;
        }

        public Builder rates(Collection<Rate> rates) {
            this.rates = rates;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder effectiveDate(LocalDate effectiveDate) {
            this.effectiveDate = effectiveDate;
            return this;
        }

        public Builder defaultTable(boolean defaultTable) {
            this.defaultTable = defaultTable;
            return this;
        }

        public RateTable build() {
            return new RateTable(this);
        }
    }

    @Override
    public int compareTo(RateTable o) {
        // Compares name, effective date, currency, parent, scope type, scope id, discount, rates,
        // default flag and finally id, stopping at the first difference. Wherever only one side
        // has a value, that side sorts first, and a null argument sorts after this table.
        int result = 0;

        if (o != null) {

            if (name != null && o.getName() != null) {
                result = name.compareTo(o.getName());
            } else if (name != null) {
                result = -1;
            } else if (o.getName() != null) {
                result = 1;
            }

            if (result == 0 && effectiveDate != null && o.getEffectiveDate() != null) {
                result = effectiveDate.compareTo(o.getEffectiveDate());
            } else if (result == 0 && effectiveDate != null) {
                result = -1;
            } else if (result == 0 && o.getEffectiveDate() != null) {
                result = 1;
            }

            if (result == 0 && currencyCode != null && o.getCurrencyCode() != null) {
                result = currencyCode.compareTo(o.getCurrencyCode());
            } else if (result == 0 && currencyCode != null) {
                result = -1;
            } else if (result == 0 && o.getCurrencyCode() != null) {
                result = 1;
            }

            if (result == 0 && parent != null && o.getParent() != null) {
                // Recurses up both parent chains, so the cost of a comparison grows with the
                // length of the chain.
                result = parent.compareTo(o.getParent());
            } else if (result == 0 && parent != null) {
                result = -1;
            } else if (result == 0 && o.getParent() != null) {
                result = 1;
            }

            if (result == 0 && scopeType != null && o.getScopeType() != null) {
                result = scopeType.compareTo(o.getScopeType());
            } else if (result == 0 && scopeType != null) {
                result = -1;
            } else if (result == 0 && o.getScopeType() != null) {
                result = 1;
            }

            if (result == 0 && scopeId != null && o.getScopeId() != null) {
                result = scopeId.compareTo(o.getScopeId());
            } else if (result == 0 && scopeId != null) {
                result = -1;
            } else if (result == 0 && o.getScopeId() != null) {
                result = 1;
            }

            if (result == 0 && discount != null && o.getDiscount() != null) {
                result = discount.compareTo(o.getDiscount());
            } else if (result == 0 && discount != null) {
                result = -1;
            } else if (result == 0 && o.getDiscount() != null) {
                result = 1;
            }

            // Matching rate collections compare as equal; otherwise, both sorted, the first pair of
            // rates that differ decides the order, and a table whose rates run out first sorts first.
            if (result == 0 && rates != null && o.getRates() != null) {
                // The getRates() call is made on both sides, so when discounts are set it is the
                // discounted amounts that get matched. The isEqualCollection check matches element
                // counts, so the order of the rates does not matter.
                if (CollectionUtils.isEqualCollection(getRates(), o.getRates())) {
                    result = 0;
                } else {
                    // Both sides are sorted with Rate.compareTo, so the pairwise walk lines the
                    // rates up whatever order the collections hold them in.
                    final Iterator<Rate> oRates = Ordering.natural().sortedCopy(o.getRates()).iterator();
                    for (Rate rate : Ordering.natural().sortedCopy(getRates())) {
                        // For example, with this table's sorted [a, b] against the other's [a], a
                        // ties, then b finds no partner and the result is 1.
                        result = oRates.hasNext() ? rate.compareTo(oRates.next()) : 1;
                        if (result != 0) {
                            break;
                        }
                    }
                    // Reached only when every rate here tied; rates left over on the other side
                    // make this table sort first, as with [a] against [a, b].
                    if (result == 0 && oRates.hasNext()) {
                        result = -1;
                    }
                }
            } else if (result == 0 && rates != null) {
                result = -1;
            } else if (result == 0 && o.getRates() != null) {
                result = 1;
            }

            if (result == 0) {
                // The booleans are boxed, so a non-default table (false) sorts before a default
                // one (true).
                result = ObjectUtils.compare(defaultTable, o.isDefaultTable());
            }

            if (result == 0) {
                // Id is the last tie-break, so two tables that match in every other field still
                // differ unless their ids match.
                result = ObjectUtils.compare(id, o.getId());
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

        RateTable rateTable = (RateTable) o;

        // Equality follows compareTo, so it covers the parent chain and the rate contents as well
        // as the plain fields.
        return this.compareTo(rateTable) == 0;
    }

    @Override
    public int hashCode() {
        // The rates are hashed as a multiset, as compareTo matches them, not by the view's identity.
        return Objects.hashCode(getId(), getEffectiveDate(), getCurrencyCode(), getParent(), getScopeType(), getScopeId(), getDiscount(),
                getRates() != null ? HashMultiset.create(getRates()) : null, getName(), isDefaultTable());
    }

}
