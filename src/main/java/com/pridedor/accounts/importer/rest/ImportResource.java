/*
 * Exposes JSON REST endpoints for bringing accounts in. Rows posted as lists of string maps are
 * wrapped as import-data objects, which the accounts importer then either only validates or
 * actually imports. Another endpoint hands a URL to the import service, and a GET returns the CSV
 * template from the template provider. The nested ImportValidationResult condenses validation into
 * at most five displayed rows and switches to showing only failing rows once one appears.
 * Successful imports are returned as account beans built by TO_BEAN.
 */
package com.pridedor.accounts.importer.rest;

import com.atlassian.jira.bc.ServiceOutcome;
import com.google.common.base.Function;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.pridedor.accounts.account.api.Account;
import com.pridedor.accounts.account.rest.AccountBean;
import com.pridedor.accounts.importer.api.AccountsTemplateProvider;
import com.pridedor.accounts.importer.impl.AccountImportData;
import com.pridedor.accounts.importer.impl.AccountImportDataImpl;
import com.pridedor.accounts.importer.impl.AccountsImporter;
import com.pridedor.accounts.importer.impl.ImportService;
import com.pridedor.accounts.importer.impl.ImportStatistics;
import com.pridedor.platform.api.i18n.I18nResources;
import com.pridedor.platform.api.service.RestUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.CacheControl;
import javax.ws.rs.core.Response;
import javax.xml.bind.annotation.XmlAttribute;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Resource for importing open accounts from a .csv file.
 * Resource for exporting an example .csv import file.
 *
 */
@Path("/import")
@Produces("application/json")
@Consumes("application/json")
public class ImportResource {
  private final AccountsTemplateProvider accountsTemplateProvider;
  private final ImportService importService;
  private final AccountsImporter accountsImporter;
  private final I18nResources i18nResources;

  /**
   * Public message keys for the column labels; Template in this package uses the same key strings
   * as literals rather than these constants.
   */
  public static final String CATEGORY_KEY = "tempo-accounts.category.key";
  public static final String CATEGORY_NAME = "tempo-accounts.category.name";
  public static final String CUSTOMER_KEY = "tempo-accounts.customer.key";
  public static final String CUSTOMER_NAME = "tempo-accounts.customer.name";
  public static final String ACCOUNT_KEY = "tempo-accounts.key.label";
  public static final String ACCOUNT_NAME = "tempo-accounts.name.label";
  public static final String ACCOUNT_LEAD = "tempo-accounts.lead.username.label";
  public static final String ACCOUNT_LEAD_NAME = "tempo-accounts.lead.name.label";
  public static final String ACCOUNT_CONTACT = "tempo-accounts.customer.contact.simple";
  public static final String ACCOUNT_GLOBAL = "tempo-accounts.global.label";
  public static final String MONTHLY_BUDGET = "tempo-accounts.monthlyBudget.label";
  public static final String JIRA_PROJECT_KEYS = "tempo-accounts.jira.project.keys";
  public static final String ACCOUNT_STATUS = "tempo-accounts.status";

  @Autowired
  public ImportResource(AccountsTemplateProvider accountsTemplateProvider, ImportService importService,
                        AccountsImporter accountsImporter, I18nResources i18nResources) {
    this.accountsTemplateProvider = accountsTemplateProvider;
    this.importService = importService;
    this.accountsImporter = accountsImporter;
    this.i18nResources = i18nResources;
  }

  @POST
  @Path("/validate-import")
  public Response validateAccounts(final List<Map<String, String>> accounts) {
    ImportValidationResult importValidationResult = new ImportValidationResult();
    Collection<AccountImportData> accountsToImport = toAccountsImportData(accounts);
    accountsImporter.validate(accountsToImport);
    for (AccountImportData account : accountsToImport) {
      importValidationResult.populate(account, !account.getErrors().hasAnyErrors());
    }
    return Response.ok(importValidationResult).build();
  }

  @POST
  public Response importAccounts(final List<Map<String, String>> accounts,
                                 @QueryParam("archiveIfNotImported") @DefaultValue(value = "false")
                                 boolean archiveIfNotImported) {
    Collection<AccountImportData> accountsToImport = toAccountsImportData(accounts);

    ServiceOutcome<ImportStatistics> importResult = accountsImporter.importAccounts(accountsToImport,
        archiveIfNotImported);
    if (!importResult.isValid()) {
      return RestUtil.createErrorResponse(importResult);
    } else {
      // Collections2.transform returns a lazy view, so TO_BEAN runs as the entity is serialized,
      // turning each imported account into an AccountBean.
      return Response
          .ok(Collections2.transform(importResult.getReturnedValue().getImportedAccounts(), TO_BEAN))
          .build();
    }
  }

  @POST
  @Path("/service")
  public Response importAccountsFromService(final ImportFromServiceBean importFromService) {
    // The body's importURL goes to the import service as it is, and the string returned on success
    // becomes the response entity.
    ServiceOutcome<String> importResult = importService.importAccountsFromXml(importFromService.importURL);
    if (!importResult.isValid()) {
      return RestUtil.createErrorResponse(importResult);
    } else {
      return Response.ok(importResult.getReturnedValue()).build();
    }
  }

  @Path("/template")
  @GET
  @Produces("application/vnd-ms-excel")
  public Response exampleAccountsExport() {
    List<String> lines = Lists.newArrayList();

    lines.add(accountsTemplateProvider.getHeaderLine());
    lines.add(accountsTemplateProvider.getExampleAccount());

    // StringUtils.join on the array concatenates the header and example with no separator, so line
    // endings must already be part of the provider's strings.
    return Response
        .ok(StringUtils.join(lines.toArray()))
        .type("application/vnd-ms-excel")
        .cacheControl(CacheControl.valueOf("max-age=0"))
        .header("Content-Disposition", "attachment; filename=\"" +
            accountsTemplateProvider.getTemplateName() + "\"")
        .build();
  }

  /**
   * Converts an imported account to its REST bean, passing null as the second constructor
   * argument.
   */
  private final Function<Account, AccountBean> TO_BEAN = new Function<Account, AccountBean>() {
    @Override
    public AccountBean apply(Account account) {
      return new AccountBean(account, null);
    }
  };

  /**
   * @param accounts The mappings to be transferred to AccountImportData
   * @return Collection AccountImportData
   */
  private Collection<AccountImportData> toAccountsImportData(List<Map<String, String>> accounts) {
    // Produces one import-data object per posted map, in the same order, each built with the i18n
    // resources. An empty list gives an empty collection; a null list throws in the loop.
    Collection<AccountImportData> imports = Lists.newArrayList();

    for (Map<String, String> account : accounts) {
      imports.add(new AccountImportDataImpl(account, i18nResources));
    }
    return imports;
  }

  /**
   * Summary returned by validate-import: accounts holds up to five row mappings, errors holds the
   * error maps of the shown rows, extraAccounts counts rows beyond five, and hasErrors marks error
   * mode.
   */
  public static class ImportValidationResult {

    @XmlAttribute
    Collection<Map<String, String>> accounts = Lists.newArrayList();

    @XmlAttribute
    Collection<Map<String, String>> errors = Lists.newArrayList();

    @XmlAttribute
    Integer extraAccounts = 0;

    @XmlAttribute
    boolean hasErrors = false;

    /**
     * Acts on each row in turn: in normal mode valid rows are kept, and the first invalid row
     * clears accounts and extraAccounts and enters error mode, after which valid rows are skipped.
     * For rows valid, valid, invalid, valid, invalid, the result holds only the two invalid rows,
     * with hasErrors true.
     */
    private void populate(AccountImportData account, boolean valid) {
      if (!hasErrors && !valid) {
        // switch off accounts, highlight the 1st error
        accounts = new ArrayList<Map<String, String>>();
        extraAccounts = 0;
        hasErrors = true;
      } else if (hasErrors && valid) {
        // ignore valid accounts in error mode
        return;
      }

      // The cap of five counts only rows added since the last reset. Later rows just increment
      // extraAccounts, so seven invalid rows give five shown rows and extraAccounts 2.
      if (accounts.size() < 5) {
        accounts.add(account.asMappings());
        // Error maps are appended only for shown rows that have errors, so errors stays empty in
        // normal mode and needs no reset when error mode starts.
        if (account.getErrors().hasAnyErrors()) {
          errors.add(account.getErrors().getErrors());
        }
      } else {
        extraAccounts++;
      }
    }
  }
}
