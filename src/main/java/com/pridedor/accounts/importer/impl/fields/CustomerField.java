/*
 * Plugs customers into AttributeField. It supplies a Customer builder, the customer bucket of
 * ImportStatistics, and the customer-specific i18n keys for blank key and blank name errors.
 */
package com.pridedor.accounts.importer.impl.fields;

import com.pridedor.accounts.attributes.api.Attribute;
import com.pridedor.accounts.attributes.api.Customer;
import com.pridedor.accounts.importer.impl.ImportStatistics;
import com.pridedor.platform.api.i18n.I18nResources;
import com.pridedor.platform.api.user.UserAuthenticationContext;

public class CustomerField extends AttributeField<Customer> {

    public CustomerField(UserAuthenticationContext authContext, I18nResources i18nResources) {
        super(authContext, i18nResources);
    }

    @Override
    protected Attribute.Builder getBuilder() {
        return new Customer.Builder();
    }

    @Override
    protected ImportStatistics.AttributeStatistics<Customer> getAttributeStatistics(ImportStatistics statistics) {
        return statistics.getCustomerImportStatistics();
    }

    @Override
    protected String getKeyError() {
        // validate shows this message when the name is filled in but the key is blank.
        return "tempo-accounts.error.customer.key.blank";
    }

    @Override
    protected String getNameError() {
        // validate shows this message when the key is filled in but the name is blank.
        return "tempo-accounts.error.customer.name.blank";
    }
}
