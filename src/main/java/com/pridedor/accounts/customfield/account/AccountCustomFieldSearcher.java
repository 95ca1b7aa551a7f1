/*
 * Search support for the account field: the host calls init with the module descriptor, then asks
 * for a query transformer, a search-form renderer and a statistics mapper per field. Each getter
 * builds a new object on every call from the injected collaborators and the field's clause names.
 * None of them is cached, and the descriptor is the only state the getters share.
 */
package com.pridedor.accounts.customfield.account;

import com.atlassian.jira.issue.customfields.CustomFieldSearcher;
import com.atlassian.jira.issue.customfields.searchers.transformer.CustomFieldInputHelper;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.search.ClauseNames;
import com.atlassian.jira.issue.search.searchers.renderer.SearchRenderer;
import com.atlassian.jira.issue.search.searchers.transformer.SearchInputTransformer;
import com.atlassian.jira.issue.statistics.StatisticsMapper;
import com.atlassian.jira.jql.operand.JqlOperandResolver;
import com.atlassian.jira.plugin.customfield.CustomFieldSearcherModuleDescriptor;
import com.atlassian.jira.web.FieldVisibilityManager;
import com.pridedor.accounts.account.api.AccountService;

/**
 * The account custom field's searcher: makes the field's query transformer, search-form renderer
 * and statistics mapper.
 */
public class AccountCustomFieldSearcher implements CustomFieldSearcher {
    private final CustomFieldInputHelper customFieldInputHelper;
    private final JqlOperandResolver jqlOperandResolver;
    private final FieldVisibilityManager fieldVisibilityManager;
    private final AccountIndexValueConverter accountIndexValueConverter;
    private final AccountService accountService;
    /**
     * Set by init; getKey and getSearchRenderer both read it, so they need init to have run.
     */
    private CustomFieldSearcherModuleDescriptor descriptor;

    public AccountCustomFieldSearcher(CustomFieldInputHelper customFieldInputHelper, JqlOperandResolver jqlOperandResolver,
                                      FieldVisibilityManager fieldVisibilityManager, AccountIndexValueConverter accountIndexValueConverter,
                                      AccountService accountService) {
        this.customFieldInputHelper = customFieldInputHelper;
        this.jqlOperandResolver = jqlOperandResolver;
        this.fieldVisibilityManager = fieldVisibilityManager;
        this.accountIndexValueConverter = accountIndexValueConverter;
        this.accountService = accountService;
    }

    @Override
    public void init(CustomFieldSearcherModuleDescriptor descriptor) {
        this.descriptor = descriptor;
    }

    @Override
    public String getKey() {
        return descriptor.getCompleteKey();
    }

    @Override
    public SearchInputTransformer getSearchInputTransformer(CustomField field) {
        // The transformer gets the same kind of index value converter the field type uses, so
        // values typed into a search resolve to accounts by the same conversion as values saved on
        // an issue.
        return new AccountCustomFieldTransformer(field.getId(), field, ClauseNames.forCustomField(field), customFieldInputHelper,
                jqlOperandResolver, accountIndexValueConverter);
    }

    @Override
    public SearchRenderer getSearchRenderer(CustomField field) {
        // A fresh value provider is made for each renderer; the descriptor passed in is the one
        // init stored.
        return new AccountCustomFieldRenderer(ClauseNames.forCustomField(field), field, descriptor, new AccountCustomFieldValueProvider(),
                fieldVisibilityManager, accountService);
    }

    @Override
    public StatisticsMapper getStatisticsMapper(CustomField field) {
        // Built anew on each call with the field and the account service.
        return new AccountFieldStatisticsMapper(field, accountService);
    }
}
