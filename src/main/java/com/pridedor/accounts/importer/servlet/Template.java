/*
 * Builds and caches the parts of the accounts CSV template: a file name with a default, a header
 * line of translated column labels after a comment marker, and a fixed example row. Fields are
 * separated by semicolons, multiple values within a field by commas, and lines end with a newline.
 * The header is built from getLabels. Both the header and the label list are cached together with
 * the export flag they were built for, so a request with the other flag rebuilds them.
 */
package com.pridedor.accounts.importer.servlet;

import com.google.common.collect.Lists;
import com.pridedor.platform.api.i18n.I18nResources;

import java.util.Collection;

import org.apache.commons.lang3.StringUtils;

/**
 * A class to store the import template contents and associated information.
 */
public class Template {
  private final static String FIELD_DELIMITER = ";";
  private final static String VALUE_DELIMETER = ",";
  private final static String LINE_END_DELIMETER = "\n";
  private final static String COMMENT_INDICATOR = "#";
  private final static String DEFAULT_TEMPLATE_NAME = "TempoAccounts.csv";

  private final I18nResources i18nResources;

  /**
   * Lazily filled caches; the two flags record which export mode the cached labels and header line
   * belong to.
   */
  private String templateName;
  private Collection<String> labels;
  private boolean labelsForExport;
  private String headerLine;
  private boolean headerLineForExport;
  private String exampleAccount;

  public Template(I18nResources i18nResources) {
    this.i18nResources = i18nResources;
  }

  public Template(I18nResources i18nResources, String templateName) {
    this(i18nResources);
    this.templateName = templateName;
  }

  public static String getFieldDelimiter() {
    return FIELD_DELIMITER;
  }

  public static String getValueDelimeter() {
    return VALUE_DELIMETER;
  }

  public static String getLineEndDelimeter() {
    return LINE_END_DELIMETER;
  }

  public static String getCommentIndicator() {
    return COMMENT_INDICATOR;
  }

  /**
   * Falls back to the default name when the constructor got none, storing it so later calls return
   * the same value.
   */
  public String getTemplateName() {
    if (this.templateName == null) {
      this.templateName = DEFAULT_TEMPLATE_NAME;
    }
    return this.templateName;
  }

  /**
   * Rebuilds only when the header is empty or was cached for the other mode. The result is the
   * comment marker, then the labels joined with semicolons, then a newline; labels A and B give
   * #A;B followed by a newline.
   */
  public String getHeaderLine(boolean isExport) {
    if (headerLine == null || headerLineForExport != isExport) {
      headerLineForExport = isExport;
      headerLine = Template.getCommentIndicator() + StringUtils.join(getLabels(isExport),
          Template.getFieldDelimiter()) + Template.getLineEndDelimeter();
    }
    return headerLine;
  }

  /**
   * Built once and reused. The row has twelve fields in the same order as the import labels, with
   * no status field, and the project-keys field holds two keys joined by the value delimiter.
   */
  public String getExampleAccount() {
    if (exampleAccount == null) {
      exampleAccount = "313428" + getFieldDelimiter() + "Cloudbay: Development" + getFieldDelimiter() + "300" +
              getFieldDelimiter() + "Cloudbay" + getFieldDelimiter() + "John Brown" + getFieldDelimiter() + "10023"
              + getFieldDelimiter() + "Development" + getFieldDelimiter() + "erica" + getFieldDelimiter() +
              "Erica Jefferson" + getFieldDelimiter() + "DEMO" + getValueDelimeter() + "CLOUD" + getFieldDelimiter() +
              "false" + getFieldDelimiter() + "45000" + getLineEndDelimeter();
    }
    return exampleAccount;
  }

  /**
   * Twelve labels in a fixed order, with the status label added as a thirteenth only for export. A
   * request for the other mode replaces the cached list with a new one, and the cached list itself
   * is what gets returned.
   */
  public Collection<String> getLabels(boolean isExport) {
    if (labels == null || labelsForExport != isExport) {
      labelsForExport = isExport;
      labels = Lists.newLinkedList();
      labels.add(i18nResources.getText("tempo-accounts.key.label"));
      labels.add(i18nResources.getText("tempo-accounts.name.label"));
      labels.add(i18nResources.getText("tempo-accounts.customer.key"));
      labels.add(i18nResources.getText("tempo-accounts.customer.name"));
      labels.add(i18nResources.getText("tempo-accounts.customer.contact.simple"));
      labels.add(i18nResources.getText("tempo-accounts.category.key"));
      labels.add(i18nResources.getText("tempo-accounts.category.name"));
      labels.add(i18nResources.getText("tempo-accounts.lead.username.label"));
      labels.add(i18nResources.getText("tempo-accounts.lead.name.label"));
      labels.add(i18nResources.getText("tempo-accounts.jira.project.keys"));
      labels.add(i18nResources.getText("tempo-accounts.global.label"));
      labels.add(i18nResources.getText("tempo-accounts.monthlyBudget.label"));
      if (isExport) {
        labels.add(i18nResources.getText("tempo-accounts.status"));
      }
    }
    return labels;
  }
}
