/*
 * Web action that imports accounts either from an uploaded CSV template or from an XML file at a
 * URL. Each entry point first checks that the user is an accounts manager and otherwise returns
 * "permissionviolation". The two import actions also require an XSRF check. Results go into
 * importMessage, and service errors are added to the action's errors for the view to show.
 */
package com.pridedor.accounts.importer.view;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.security.xsrf.RequiresXsrfCheck;
import com.atlassian.webresource.api.assembler.PageBuilderService;
import com.pridedor.accounts.account.api.AccountService;
import com.pridedor.accounts.account.view.AccountsWebActionSupport;
import com.pridedor.accounts.configuration.AccountsConfigurationService;
import com.pridedor.accounts.importer.impl.ImportService;
import com.pridedor.core.license.api.TempoCoreLicenseService;
import com.pridedor.core.permission.api.TempoAccessService;
import com.pridedor.core.permission.api.TempoPermissionManager;
import com.pridedor.platform.api.i18n.I18nResources;
import com.pridedor.platform.api.user.UserAuthenticationContext;

import java.io.File;
import java.io.IOException;

import webwork.action.ActionContext;
import webwork.multipart.MultiPartRequestWrapper;

public class TempoImportView extends AccountsWebActionSupport {

    private final ImportService importService;
    private final AccountsConfigurationService accountsConfigurationService;
    private final I18nResources i18nResources;

    private static final String FILE_UPLOAD_KEY = "uploadFile";

    // URL of the XML to import accounts from
    private String importURL;

    private String importMessage;

    public TempoImportView(PageBuilderService pageBuilderService,TempoPermissionManager tempoPermissionManager, ImportService importService, AccountsConfigurationService accountsConfigurationService, TempoCoreLicenseService tempoCoreLicenseService, AccountService accountService, I18nResources i18nResources, UserAuthenticationContext authenticationContext, TempoAccessService tempoAccessService) {
        super(tempoCoreLicenseService, tempoAccessService, tempoPermissionManager, accountService, authenticationContext);
        this.importService = importService;
        this.accountsConfigurationService = accountsConfigurationService;
        this.i18nResources = i18nResources;
        pageBuilderService.assembler().resources().requireContext("account.import");
    }


    /**
     * This only shows the upload form to managers; no import happens here.
     */
    public String doFileImport() {
        if (isAccountsManager()) {
            return SUCCESS;
        }
        return "permissionviolation";
    }

    @RequiresXsrfCheck
    public String doTemplateImport() {
        if (!isAccountsManager()) {
            return "permissionviolation";
        }
        final MultiPartRequestWrapper multiPartRequestWrapper =
                ActionContext.getMultiPartRequest();
        // Without a multipart request no error is added, and the form is shown again through
        // INPUT.
        if (multiPartRequestWrapper != null) {
            final File csvTemplateFile = multiPartRequestWrapper.getFile(FILE_UPLOAD_KEY);
            if (csvTemplateFile != null) {
                try {
                    final ServiceOutcome<String> importResult = importService.importAccountsFromTemplateCsv(csvTemplateFile);
                    // Import errors are recorded, yet SUCCESS is still returned, so the result
                    // message and any errors are shown together.
                    addErrorCollection(importResult.getErrorCollection());

                    importMessage = importResult.getReturnedValue();

                    return SUCCESS;
                } catch(IOException ioException) {
                    // This error is keyed "importFile" rather than FILE_UPLOAD_KEY, so it is
                    // attached to a different field name than the empty-file error.
                    addError("importFile", i18nResources.getText("tempo-accounts.import.error.service", ioException.getMessage()));
                }
            } else {
                addError(FILE_UPLOAD_KEY, i18nResources.getText("tempo-accounts.import.error.importTemplate.empty"));
            }
        }
        return INPUT;
    }

    @RequiresXsrfCheck
    public String doServiceImport() {
        if (!isAccountsManager()) {
            return "permissionviolation";
        }
        // importURL is filled by setImportURL from the request before this action runs.
        final ServiceOutcome<String> importOutcome = importService.importAccountsFromXml(importURL);
        // Only errors on the URL field send the user back to the form. Any other errors fall
        // through to SUCCESS, so they are shown together with the returned message.
        if(!importOutcome.isValid() && importOutcome.getErrorCollection().getErrors().containsKey(ImportService.IMPORT_URL_FIELD_KEY)){
            addErrorCollection(importOutcome.getErrorCollection());
            return INPUT;
        }

        importMessage = importOutcome.getReturnedValue();
        addErrorCollection(importOutcome.getErrorCollection());

        return SUCCESS;
    }


    //==================
    // Setters / Getters
    //==================

    public void setImportURL(String importURL) {
        this.importURL = importURL;
    }

    public String getImportMessage() {
        return importMessage;
    }

    public String getStoredXMLUrl() {
        // This is read from configuration on every call, not cached in the action.
        return accountsConfigurationService.getStoredXMLImportUrl();
    }

    private void setStoredXMLUrl(String importURL) {
        accountsConfigurationService.setStoredXMLImportUrl(importURL);
    }


}
