/*
 * Serializes one page of account search results under the "accountsearch" root, copying the paging
 * figures and both queries from AccountSearchModel and pairing them with AccountBeans that were
 * converted beforehand.
 */
package com.pridedor.accounts.account.rest;

import com.pridedor.accounts.account.api.AccountSearchModel;

import java.util.Collection;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@XmlRootElement(name = "accountsearch")
@JsonIgnoreProperties(ignoreUnknown = true)
public class AccountSearchBean {
    @XmlAttribute
    private int pageSize;
    @XmlAttribute
    private int currentPage;
    @XmlAttribute
    private int totalRecords;
    @XmlAttribute
    private int totalPages;
    @XmlAttribute
    private String tqlQuery;
    @XmlAttribute
    private String query;
    /**
     * In XML the accounts become a child element, while every other field is written as an
     * attribute of the root.
     */
    @XmlElement
    private Collection<AccountBean> accounts;

    /**
     * The model's values are copied once here, so later changes to the model are not seen; the
     * accounts collection is stored by reference.
     */
    public AccountSearchBean(AccountSearchModel accountSearchModel, Collection<AccountBean> accounts) {
        this.pageSize = accountSearchModel.getPageSize();
        this.currentPage = accountSearchModel.getCurrentPage();
        this.totalRecords = accountSearchModel.getTotalRecords();
        this.totalPages = accountSearchModel.getTotalPages();
        this.tqlQuery = accountSearchModel.getTqlQuery();
        this.query = accountSearchModel.getQuery();
        this.accounts = accounts;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getTotalRecords() {
        return totalRecords;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public String getTqlQuery() {
        return tqlQuery;
    }

    public String getQuery() {
        return query;
    }

    public Collection<AccountBean> getAccounts() {
        return accounts;
    }
}
