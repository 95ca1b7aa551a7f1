/*
 * Turns a collection of accounts into CSV text lines for download: a localized header from the
 * named template, then one fully quoted row per non-null account. Project links are resolved to
 * keys through an id index of the projects getMyProjects returns. Each row's columns are written
 * in a fixed order that must line up with the template header.
 */
package com.pridedor.accounts.importer.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.pridedor.accounts.account.api.Account;
import com.pridedor.accounts.account.rest.AccountResource;
import com.pridedor.accounts.importer.api.AccountsExporter;
import com.pridedor.accounts.importer.servlet.Template;
import com.pridedor.accounts.link.api.AccountLink;
import com.pridedor.platform.api.i18n.I18nResources;
import com.pridedor.platform.api.project.ProjectRepository;
import com.pridedor.platform.api.project.TempoProject;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.QuoteMode;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Class for exporting accounts as CSV
 */
@Component
public class AccountsExporterImpl implements AccountsExporter {

    private final ProjectRepository projectRepository;
    private final I18nResources resources;

    @Autowired
    public AccountsExporterImpl(ProjectRepository projectRepository, I18nResources resources) {
    	this.projectRepository = projectRepository;
    	this.resources = resources;
    }

    /**
     * The project index is built once per export rather than once per account; a link to a project
     * missing from it, such as one not returned by getMyProjects, is left out of the row.
     */
    @Override
    public List<String> buildAccountsExportLines(String templateName, Collection<Account> expAccounts) {

    	Template template = new Template(resources, templateName);
        final List<String> lines = Lists.newArrayList();
        final Map<Long, TempoProject> projects = AccountResource.toProjectIdBasedIndex(projectRepository.getMyProjects());

        // Get the header line
        String headerLine = template.getHeaderLine(true);
    	
        // Add the header line as the first element
        lines.add(headerLine);

        // Loop and add all the accounts as rows        
        for (Account expAccount : expAccounts) {
            if (expAccount != null) {
                // A set, so a project linked twice appears once; the order of keys in the joined
                // cell is not fixed.
                Collection<String> allProjectKeys = Sets.newHashSet();
                for (AccountLink accountLink : expAccount.getLinks()) {
                    if (AccountLink.ScopeType.PROJECT.equals(accountLink.getScopeType())) {
                        TempoProject project = projects.get(accountLink.getScope());
                        if (project != null) {
                        	allProjectKeys.add(project.getKey());
                        }
                    }
                }

                lines.add(getExportLine(expAccount, allProjectKeys));
            }
        }

        return lines;
    }
    
    /**
     * Formats the account as a quoted CSV line, including the line ending delimiter
     */
    private String getExportLine(Account expAccount, Collection<String> allProjectKeys) {
    	
        // Add the value to the account list
    	Collection<String> accountValues = Lists.newLinkedList();
        // Thirteen values in the order key, name, customer key and name, contact key, category key
        // and name, lead username and display name, project keys, global, budget and status;
        // reordering these without changing the template header misaligns the columns.
        accountValues.add(expAccount.getKey());
        accountValues.add(expAccount.getName());
        accountValues.add(isNull(expAccount.getCustomer()) ? "" : expAccount.getCustomer().getKey());
        accountValues.add(isNull(expAccount.getCustomer()) ? "" : expAccount.getCustomer().getName());
        accountValues.add(isNull(expAccount.getTempoContact()) ? "" : expAccount.getTempoContact().getKey());
        accountValues.add(isNull(expAccount.getCategory()) ? "" : expAccount.getCategory().getKey());
        accountValues.add(isNull(expAccount.getCategory()) ? "" : expAccount.getCategory().getName());
        accountValues.add(isNull(expAccount.getTempoLead()) ? "" : expAccount.getTempoLead().getUsername());
        accountValues.add(isNull(expAccount.getTempoLead()) ? "" : expAccount.getTempoLead().getDisplayName());
        // An account with no resolvable project links gets an empty cell.
        accountValues.add(StringUtils.join(allProjectKeys, Template.getValueDelimeter()));
        accountValues.add(Boolean.toString(expAccount.isGlobal()));
        accountValues.add(expAccount.getMonthlyBudget() != null ? Integer.toString(expAccount.getMonthlyBudget()) : "");
        accountValues.add(isNull(expAccount.getStatus()) ? "" : expAccount.getStatus().name());

        // Built per row from the template's delimiter and comment characters, using only the first
        // character of each; QuoteMode.ALL quotes every value, so an empty value is written as two
        // quote marks and a name like "A, B" keeps its comma inside the quotes.
        CSVFormat csvFormat = CSVFormat.EXCEL
        		.withDelimiter(Template.getFieldDelimiter().charAt(0))
        		.withCommentMarker(Template.getCommentIndicator().charAt(0))
        		.withQuoteMode(QuoteMode.ALL)
        		.withAllowMissingColumnNames(true);
        
        // The line ending is appended here because the formatter returns a single record without a
        // record separator.
        return csvFormat.format(accountValues.toArray()) + Template.getLineEndDelimeter();
    }

    private boolean isNull(Object object) {
        return object == null;
    }

}
