/*
 * Renders the search form and the read-only view for an account custom field searcher. It adds the
 * field type key and the account list to the Velocity parameters used by the inherited
 * CustomFieldRenderer rendering. The edit and view paths, for either user type, build a fresh
 * parameter map on every call, so each render queries the account service once.
 */
package com.pridedor.accounts.customfield.account;

import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.issue.customfields.CustomFieldValueProvider;
import com.atlassian.jira.issue.customfields.searchers.renderer.CustomFieldRenderer;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.search.ClauseNames;
import com.atlassian.jira.issue.search.SearchContext;
import com.atlassian.jira.issue.search.searchers.renderer.SearchRenderer;
import com.atlassian.jira.issue.transport.FieldValuesHolder;
import com.atlassian.jira.plugin.customfield.CustomFieldSearcherModuleDescriptor;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.web.FieldVisibilityManager;
import com.google.common.collect.Maps;
import com.pridedor.accounts.account.api.Account;
import com.pridedor.accounts.account.api.AccountService;

import java.util.Collection;
import java.util.Map;

import webwork.action.Action;

public class AccountCustomFieldRenderer extends CustomFieldRenderer implements SearchRenderer {
    /**
     * Source of the account list, fetched again every time a form or view is rendered.
     */
    private AccountService accountService;
    public AccountCustomFieldRenderer(ClauseNames clauseNames, CustomField field, CustomFieldSearcherModuleDescriptor customFieldSearcherModuleDescriptor, CustomFieldValueProvider customFieldValueProvider, FieldVisibilityManager fieldVisibilityManager, AccountService accountService) {
        super(clauseNames, customFieldSearcherModuleDescriptor, field, customFieldValueProvider, fieldVisibilityManager);
        this.accountService = accountService;
    }

    /**
     * Overload for the older User type: it ignores the given user and forwards a null
     * ApplicationUser, and the override below does not read the searcher anyway.
     */
    public String getEditHtml(final User searcher, final SearchContext searchContext, final FieldValuesHolder fieldValuesHolder, final Map<?, ?> displayParameters, final Action action) {
        return getEditHtml((ApplicationUser) null, searchContext, fieldValuesHolder, displayParameters, action);
    }

    @Override
    public String getEditHtml(final ApplicationUser searcher, final SearchContext searchContext, final FieldValuesHolder fieldValuesHolder, final Map<?, ?> displayParameters, final Action action) {

        // The searcher is dropped here, and the inherited edit rendering receives the field values
        // together with the account parameters built below.
        return getEditHtml(searchContext, fieldValuesHolder, displayParameters, action, createAccountVelocityParams());
    }

    public String getViewHtml(final User searcher, final SearchContext searchContext, final FieldValuesHolder fieldValuesHolder, final Map<?, ?> displayParameters, final Action action) {
        return getViewHtml((ApplicationUser) null, searchContext, fieldValuesHolder, displayParameters, action);
    }

    @Override
    public String getViewHtml(final ApplicationUser searcher, final SearchContext searchContext, final FieldValuesHolder fieldValuesHolder, final Map<?, ?> displayParameters, final Action action) {

        // Same pattern as the edit path, so the view template sees the same "fieldkey" and
        // "accounts" entries.
        return getViewHtml(searchContext, fieldValuesHolder, displayParameters, action, createAccountVelocityParams());
    }

    /**
     * Builds the extra template context: "fieldkey" holds the custom field type's key and
     * "accounts" holds the collection the service returns for getAccounts(true), stored exactly as
     * returned.
     */
    private Map<String,Object> createAccountVelocityParams() {
        final Map<String, Object> velocityParams = Maps.newHashMap();

        // The key belongs to the custom field type, not to this field instance, so every field of
        // this type gets the same value.
        velocityParams.put("fieldkey", getField().getCustomFieldType().getKey());

        final ServiceOutcome<Collection<Account>> accounts = accountService.getAccounts(true);
        velocityParams.put("accounts", accounts.getReturnedValue());

        return velocityParams;
    }

}
