/*
 * Imports accounts from an XML document, from XML fetched by URL, or from a CSV file in template
 * layout. Each path turns its input into AccountImportData rows and runs
 * AccountsImporter.validate. Only when validation finds no errors does it call importAccounts,
 * with archiving of accounts not imported switched on. On success the import statistics become one
 * localized summary message, and on validation failure the validation errors are returned instead.
 */
package com.pridedor.accounts.importer.impl;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.bc.ServiceOutcomeImpl;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.SimpleErrorCollection;
import com.google.common.collect.Lists;
import com.pridedor.accounts.configuration.AccountsConfigurationService;
import com.pridedor.accounts.importer.servlet.Template;
import com.pridedor.platform.api.i18n.I18nResources;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;
import org.apache.commons.csv.QuoteMode;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@Component
public class ImportService {

    public static final String IMPORT_URL_FIELD_KEY = "importURL";
    public static final String EMPTY_URL_MESSAGE_KEY = "tempo-accounts.import.error.service.url.empty";
    public static final String IMPORT_ERROR_MESSAGE_KEY = "tempo-accounts.import.error.service";
    public static final String IMPORTED_ACCOUNTS_COUNT_KEY = "tempo-accounts.import.results.count.accounts";
    public static final String IMPORTED_CUSTOMERS_COUNT_KEY = "tempo-accounts.import.results.count.customers";
    public static final String IMPORTED_CATEGORIES_COUNT_KEY = "tempo-accounts.import.results.count.categories";
    private final Logger log = Logger.getLogger(getClass());
    private static final String ACCOUNT_FIELD = "account";
    private final I18nResources i18nResources;
    private final AccountsConfigurationService accountsConfigurationService;
    private final AccountsImporter accountsImporter;

    @Autowired
    public ImportService(I18nResources i18nResources, AccountsConfigurationService accountsConfigurationService, AccountsImporter accountsImporter) {
        this.i18nResources = i18nResources;
        this.accountsConfigurationService = accountsConfigurationService;
        this.accountsImporter = accountsImporter;
    }

    /**
     * Every element named account anywhere in the document becomes one row, in document order.
     */
    public ServiceOutcome<String> importAccountsFromXml(Document document) {
        Collection<AccountImportData> imports = Lists.newArrayList();
        NodeList accountNodes = document.getElementsByTagName(ACCOUNT_FIELD);
        for (int i = 0; i < accountNodes.getLength(); i++) {
            Node node = accountNodes.item(i);
            imports.add(new XMLAccountImportData(node));
        }

        ErrorCollection errorCollection = accountsImporter.validate(imports);
        if (!errorCollection.hasAnyErrors()) {
            // Because cleanup is on, each stored account that is not imported from this document
            // is archived. The outcome's own errors are not returned; only their count appears in
            // the message.
            ServiceOutcome<ImportStatistics> importResult = accountsImporter.importAccounts(imports, true);
            return ServiceOutcomeImpl.ok(getImportMessage(importResult.getReturnedValue()));
        } else {
            return ServiceOutcomeImpl.from(errorCollection, null);
        }


    }

    /**
     * Fetches and parses the XML, then imports it.
     */
    public ServiceOutcome<String> importAccountsFromXml(String accountsXmlUrl) {
        if (StringUtils.isBlank(accountsXmlUrl)) {
            // A blank URL gets an error on the importURL field, and no connection is made.
            return importUrlError(i18nResources.getText(EMPTY_URL_MESSAGE_KEY));
        }
        try {
            URL url = new URL(accountsXmlUrl);
            URLConnection conn = url.openConnection();
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // Any document with a DOCTYPE declaration is rejected while parsing. That raises an
            // exception, which the catch below turns into the generic error.
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder builder = dbf.newDocumentBuilder();
            Document document;
            try (InputStream in = conn.getInputStream()) {
                document = builder.parse(in);
            }
            ServiceOutcome<String> importOutcome = importAccountsFromXml(document);
            // Stored after parsing succeeds and the import call returns, even if validation
            // rejected the rows.
            accountsConfigurationService.setStoredXMLImportUrl(accountsXmlUrl);
            return importOutcome;
        } catch (Exception e) {
            return ServiceOutcomeImpl.error(i18nResources.getText(IMPORT_ERROR_MESSAGE_KEY));
        }
    }

    private ServiceOutcome<String> importUrlError(String errorMessage) {
        return errorOutcome(IMPORT_URL_FIELD_KEY, errorMessage);
    }

    private ServiceOutcome<String> errorOutcome(String field, String errorMessage) {
        ErrorCollection errors = new SimpleErrorCollection();
        errors.addError(field, errorMessage);
        // The outcome carries only the errors and no value.
        return ServiceOutcomeImpl.from(errors);
    }

    /**
     * Reads every CSV record into a row, then validates and imports the rows like the XML path.
     * IOException from reading the file is passed to the caller.
     */
    public ServiceOutcome<String> importAccountsFromTemplateCsv(File file) throws IOException {
        Collection<AccountImportData> accounts = Lists.newArrayList();
        Template template = new Template(i18nResources);

        // Column names come from the template labels rather than the file. Because header skipping
        // is not enabled, the file's first line is read as record 1. Delimiter and comment marker
        // are the first character of the template's strings, and lines starting with the comment
        // marker are skipped.
        try (CSVParser parser = CSVParser.parse(file, StandardCharsets.UTF_8,
                CSVFormat.EXCEL.withDelimiter(Template.getFieldDelimiter().charAt(0))
                        .withCommentMarker(Template.getCommentIndicator().charAt(0))
                        .withQuoteMode(QuoteMode.MINIMAL)
                        .withAllowMissingColumnNames(true)
                        .withHeader(template.getLabels(false).toArray(new String[template.getLabels(false).size()])))) {
            for (CSVRecord csvRecord : parser.getRecords()) {
                Map<String, String> record = csvRecord.toMap();
                // A byte order mark can only sit at the very start of the file, so only the first
                // record is cleaned.
                if (csvRecord.getRecordNumber() == 1) {
                    record = removeUTF8BOM(csvRecord.toMap());
                }
                accounts.add(new AccountImportDataImpl(record, i18nResources));
            }
        }

        // The time logged covers validation and import, and it is written only when validation
        // passes.
        long startTime = System.currentTimeMillis();


        ErrorCollection errorCollection = accountsImporter.validate(accounts);
        if (!errorCollection.hasAnyErrors()) {
            ServiceOutcome<ImportStatistics> importResult = accountsImporter.importAccounts(accounts, true);
            log.debug("Time to import accounts: " + (System.currentTimeMillis() - startTime));
            return ServiceOutcomeImpl.ok(getImportMessage(importResult.getReturnedValue()));
        } else {
            return ServiceOutcomeImpl.from(errorCollection, null);
        }
    }

    private Map<String, String> removeUTF8BOM(Map<String, String> record) {
        String key = i18nResources.getText("tempo-accounts.key.label");
        if (record.get(key).startsWith("\uFEFF")) {
            record.put(key, record.get(key).substring(1)); // Invisible first char
        }
        return record;
    }

    /**
     * Builds the summary shown to the user. A null statistics object, or one with no imported
     * accounts, customers or categories, gives the "empty" message.
     */
    private String getImportMessage(ImportStatistics statistics) {
        if (statistics == null || (statistics.getImportedAccounts().isEmpty() &&
                statistics.getCustomerImportStatistics().getImported().isEmpty()
                && statistics.getCategoryImportStatistics().getImported().isEmpty())) {
            return i18nResources.getText("tempo-accounts.import.error.empty");
        } else {
            // Three localized count sentences for accounts, customers and categories, joined by
            // spaces.
            String msg = i18nResources.getText(IMPORTED_ACCOUNTS_COUNT_KEY, statistics.getImportedAccounts().size(),
                    statistics.getUpdatedAccounts(), statistics.getCreatedAccounts(), statistics.getArchivedAccounts(), statistics.getClosedAccounts()) + " " +
                    i18nResources.getText(IMPORTED_CUSTOMERS_COUNT_KEY, statistics.getCustomerImportStatistics().getImported().size(),
                            statistics.getCustomerImportStatistics().getUpdated(), statistics.getCustomerImportStatistics().getCreated()) + " " +
                    i18nResources.getText(IMPORTED_CATEGORIES_COUNT_KEY, statistics.getCategoryImportStatistics().getImported().size(),
                            statistics.getCategoryImportStatistics().getUpdated(), statistics.getCategoryImportStatistics().getCreated());

            if (statistics.getImportErrors().hasAnyErrors()) {
                // The error total adds general messages to field errors. Example: 2 messages and 3
                // field errors give 5.
                msg += " " + i18nResources.getText("tempo-accounts.import.error.count", statistics.getImportErrors().getErrorMessages().size() + statistics.getImportErrors().getErrors().size());
            }
            return msg;
        }
    }

}
