/*
 * Serves a GET download of all accounts as a CSV attachment. It fetches accounts from the account
 * service, has the exporter turn them into text lines, and concatenates those lines into the
 * response body under a date-stamped filename. If the service outcome is invalid, it returns the
 * error response built by RestUtil instead.
 */
package com.pridedor.accounts.importer.rest;

import com.atlassian.jira.bc.ServiceOutcome;
import com.pridedor.accounts.account.api.Account;
import com.pridedor.accounts.account.api.AccountService;
import com.pridedor.accounts.importer.api.AccountsExporter;
import com.pridedor.platform.api.service.RestUtil;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.CacheControl;
import javax.ws.rs.core.Response;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Resource for exporting accounts to a .csv file.
 */
@Path ("/export")
public class ExportResource
{
    private final AccountService accountService;
    private final AccountsExporter accountExporter;

    @Autowired
    public ExportResource(AccountService accountService, AccountsExporter accountExporter)
    {
        this.accountService = accountService;
        this.accountExporter = accountExporter;
    }

    @GET
    @Produces ("application/vnd-ms-excel")
    public Response export()
    {
        final ServiceOutcome<Collection<Account>> accountsResult = accountService.getAccounts(true);

        if(accountsResult.isValid())
        {
            // The date comes from the server clock in day-month-year form with zero-padded fields,
            // giving names like Tempo_Accounts_DD-MM-YYYY.csv.
            String exportDate = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
            String exportFilename = "Tempo_Accounts_" + exportDate + ".csv";

            // The exporter receives the filename as well as the accounts. Its lines are
            // concatenated as they are, so any line breaks must come from the exporter.
            List<String> lines = accountExporter.buildAccountsExportLines(exportFilename,accountsResult.getReturnedValue());

            return Response
                    .ok(join(lines))
                    .type("application/vnd-ms-excel")
                    .cacheControl(CacheControl.valueOf("max-age=0"))
                    .header("Content-Disposition", "attachment; filename=\"" + exportFilename + "\"")
                    .header("Exported-Accounts", Integer.toString(accountsResult.get().size()))
                    .build();
        }
        else
        {
            return RestUtil.createErrorResponse(accountsResult);
        }
    }



    // Appends the lines in list order with no separator, so an empty list yields an empty string.
    private static String join(List<String> lines)
    {

        StringBuffer buff = new StringBuffer();

        for (String line : lines)
         buff.append(line);

        return buff.toString();
    }
}
