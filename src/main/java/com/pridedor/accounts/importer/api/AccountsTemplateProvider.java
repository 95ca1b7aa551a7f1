package com.pridedor.accounts.importer.api;

/**
 * Supplies the parts of the CSV template file that accounts are imported from, plus the file name
 * that identifies the template.
 */
public interface AccountsTemplateProvider {

	/**
	 * This method returns the header line for the CSV template file according to selected locale. Does not include line ending delimiters.
	 */
	public String getHeaderLine();
	
	/**
	 * This method returns the example line for the CSV template file according to selected locale. Does not include line ending delimiters.
	 */
	public String getExampleAccount();

	
	/**
	 * This method gets the name of the Account template used to import accounts.
	 * 
	 * @return
	 * 		the account template file name without the file extension
	 */
	public String getTemplateName();

}
