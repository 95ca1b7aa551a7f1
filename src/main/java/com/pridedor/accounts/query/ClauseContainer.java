/*
 * Wraps a query clause tree in a parallel tree of containers, built eagerly and recursively in the
 * constructor. Each node records whether its clause is an OR, an AND or a terminal. A terminal
 * node also maps the clause name onto a QueryField, which supplies the entity column name that
 * field refers to. Callers read the result through the getters and walk the children themselves.
 */
package com.pridedor.accounts.query;

import com.atlassian.query.clause.AndClause;
import com.atlassian.query.clause.Clause;
import com.atlassian.query.clause.OrClause;
import com.atlassian.query.clause.TerminalClause;
import com.google.common.collect.Lists;
import com.pridedor.accounts.account.ao.AccountEntity;
import com.pridedor.accounts.attributes.ao.entity.CategoryEntity;
import com.pridedor.accounts.link.ao.AccountLinkEntity;
import com.pridedor.accounts.rates.ao.RateTableEntity;

import java.util.Collection;

import org.apache.commons.lang3.EnumUtils;
import org.apache.commons.lang3.StringUtils;

public class ClauseContainer {

    public enum ClauseType { AND, OR, TERMINAL }
    /**
     * Constants are matched by their own names, not by the column names they carry: clause name
     * "customer" resolves to CUSTOMER, whose getField() gives "CUSTOMER_ID", while "customer_id"
     * matches nothing.
     */
    public enum QueryField {
        ID (AccountEntity.ACCOUNT.ID.name()),
        KEY (AccountEntity.ACCOUNT.KEY.name()),
        LEAD (AccountEntity.ACCOUNT.LEAD.name()),
        CONTACT (AccountEntity.ACCOUNT.CONTACT.name()),
        CUSTOMER (AccountEntity.ACCOUNT.CUSTOMER_ID.name()),
        CATEGORY (AccountEntity.ACCOUNT.CATEGORY_ID.name()),
        CATEGORYTYPE (CategoryEntity.CATEGORY.CATEGORY_TYPE_ID.name()),
        STATUS (AccountEntity.ACCOUNT.STATUS.name()),
        PROJECT (AccountLinkEntity.ACCOUNT_LINK.SCOPE.name()),
        PRICETABLE (RateTableEntity.RATE_TABLE.ID.name());

        private String field;

        QueryField(String field) {
            this.field = field;
        }

        public String getField() {
            return field;
        }
    }

    private Clause clause;
    private ClauseType clauseType;
    private QueryField queryField;
    private Collection<ClauseContainer> childClauses;

    public ClauseContainer(Clause clause) {
        this.clause = clause;

        // OR is tested before AND, and a clause of none of the three kinds leaves both clauseType
        // and queryField null.
        if (clause instanceof OrClause) {
            this.clauseType = ClauseType.OR;
        } else if (clause instanceof AndClause) {
            this.clauseType = ClauseType.AND;
        } else if (clause instanceof TerminalClause) {
            this.clauseType = ClauseType.TERMINAL;
            // Upper-casing makes the match case-insensitive, and an unknown name leaves queryField
            // null rather than throwing.
            this.queryField = EnumUtils.getEnum(QueryField.class, StringUtils.upperCase(clause.getName()));
        }

        this.childClauses = Lists.newLinkedList();
        for (Clause childClause : clause.getClauses()) {
            this.childClauses.add(new ClauseContainer(childClause));
        }
    }

    public Clause getClause() {
        return clause;
    }

    public ClauseType getClauseType() {
        return clauseType;
    }

    public QueryField getQueryField() {
        return queryField;
    }

    public Collection<ClauseContainer> getChildClauses() {
        return childClauses;
    }

}
