/*
 * JAXB request body for the service import, holding only the URL to import from.
 */
package com.pridedor.accounts.importer.rest;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class ImportFromServiceBean {
  @XmlElement
  public String importURL;
}
