/*
 * Servlet that streams the import template as a CSV attachment. The template provider supplies the
 * file name, then the header line, then the example row; the two lines are written in that order
 * as UTF-8 bytes. Content type, disposition and cache headers are set before the output stream is
 * obtained.
 */
package com.pridedor.accounts.importer.servlet;

import com.pridedor.accounts.importer.api.AccountsTemplateProvider;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Generates an example .csv document for importing open accounts.
 */
public class DownloadTemplate extends HttpServlet {
  private final AccountsTemplateProvider accountsTemplateProvider;

  public DownloadTemplate(AccountsTemplateProvider accountsTemplateProvider) {
    this.accountsTemplateProvider = accountsTemplateProvider;
  }

  private static final String CONTENT_TYPE = "application/vnd-ms-excel";

  @Override
  protected void doGet(HttpServletRequest req, HttpServletResponse response) throws ServletException, IOException {
    response.setContentType(CONTENT_TYPE);
    response.setHeader("Content-Disposition", "attachment; filename=\"" +
        accountsTemplateProvider.getTemplateName() + "\"");
    response.addHeader("Cache-Control", "max-age=0");

    ServletOutputStream outputStream = response.getOutputStream();
    // The header bytes go out before the example row, and no separator is added between them here.
    outputStream.write(accountsTemplateProvider.getHeaderLine().getBytes("UTF-8"));
    outputStream.write(accountsTemplateProvider.getExampleAccount().getBytes("UTF-8"));
    outputStream.flush();
    // Closing after the flush ends the response body, so nothing more can be written to this
    // response.
    outputStream.close();
  }
}
