/*
 * JAXB root element carrying an import URL and an open-accounts count, both public fields that may
 * be null.
 */
package com.pridedor.accounts.importer.rest;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class AccountsImportExportConfigBean {
  @XmlElement
  public String importURL;

  @XmlElement
  public Integer openAccountsCount;
}
