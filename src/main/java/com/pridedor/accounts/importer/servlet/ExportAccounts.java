/*
 * Servlet counterpart of the REST export. It loads all accounts from the account service and sets
 * CSV attachment headers with a date-stamped filename and the account count. It then writes each
 * line from the exporter as UTF-8 bytes. When the service outcome is invalid, no headers or body
 * are set at all.
 */
package com.pridedor.accounts.importer.servlet;

import com.atlassian.jira.bc.ServiceOutcome;
import com.pridedor.accounts.account.api.Account;
import com.pridedor.accounts.account.api.AccountService;
import com.pridedor.accounts.importer.api.AccountsExporter;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Exports accounts to a .csv document.
 */
public class ExportAccounts extends HttpServlet {

  private final AccountService accountService;
  private final AccountsExporter accountsExporter;

  public ExportAccounts(AccountService accountService, AccountsExporter accountsExporter) {
    this.accountService = accountService;
    this.accountsExporter = accountsExporter;
  }

  public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
    final ServiceOutcome<Collection<Account>> accountsResult = accountService.getAccounts(true);

    if (accountsResult.isValid()) {
      String exportDate = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
      String exportFilename = "Tempo_Accounts_" + exportDate + ".csv";

      // All headers are set before getOutputStream and the first write, because headers changed
      // after the response is committed may not reach the client.
      response.setContentType("application/vnd-ms-excel");
      response.setHeader("Content-Disposition", "attachment; filename=\"" + exportFilename + "\"");
      response.addHeader("Cache-Control", "max-age=0");
      // The count comes from get() on the same outcome whose getReturnedValue() is exported below.
      response.addHeader("Exported-Accounts", Integer.toString(accountsResult.get().size()));

      ServletOutputStream outputStream = response.getOutputStream();
      List<String> lines = this.accountsExporter.buildAccountsExportLines(exportFilename, accountsResult.getReturnedValue());
      // Each line is encoded and written separately with no separator, so line breaks must come
      // from the exporter's lines.
      for (String line : lines) {
        outputStream.write(line.getBytes("UTF-8"));
      }
      outputStream.flush();
      outputStream.close();
    }
  }

}
