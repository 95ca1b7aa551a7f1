/*
 * Wraps one currency code as a single bound attribute for the currency endpoint's response.
 */
package com.pridedor.accounts.rates.rest;

import javax.xml.bind.annotation.XmlAttribute;

public class CurrencyBean {

    @XmlAttribute
    private String currencyCode;

    public CurrencyBean(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }
}
