/*
 * Supplies the header line, an example row and the file name of the accounts CSV template. Each
 * value is read from a Template built with the localized resources.
 */
package com.pridedor.accounts.importer.impl;

import com.pridedor.accounts.importer.api.AccountsTemplateProvider;
import com.pridedor.accounts.importer.servlet.Template;
import com.pridedor.platform.api.i18n.I18nResources;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class AccountsTemplateProviderImpl implements AccountsTemplateProvider {
    /**
     * Passed to Template as the template's name.
     */
    private static final String TEMPLATE_NAME = "TempoAccountsTemplate.csv";
    private I18nResources i18nResources;

    @Autowired
    public AccountsTemplateProviderImpl(I18nResources i18nResources) {
        this.i18nResources = i18nResources;
    }

    @Override
    public String getHeaderLine() {
        return getAccountTemplate().getHeaderLine(false);
    }

    @Override
    public String getExampleAccount() {
        return getAccountTemplate().getExampleAccount();
    }

    @Override
    public String getTemplateName() {
        return getAccountTemplate().getTemplateName();
    }

    /**
     * Builds a new Template on every call; nothing is cached.
     */
    private Template getAccountTemplate() {
        return new Template(i18nResources, TEMPLATE_NAME);
    }
}
