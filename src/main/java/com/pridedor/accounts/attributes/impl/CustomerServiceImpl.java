/*
 * Supplies the customer-specific parts of the shared attribute service by overriding hooks of
 * AttributeServiceImpl. It builds create, update and delete events around a DTO of the customer,
 * resolves localized error texts for invalid, in-use, bad-key, blank-key, duplicate-key and
 * blank-name cases, and hands over the customer persistence service, which also answers whether
 * any account uses a customer.
 */
package com.pridedor.accounts.attributes.impl;

import com.pridedor.accounts.account.impl.AccountValidationService;
import com.pridedor.accounts.attributes.ao.entity.CustomerEntity;
import com.pridedor.accounts.attributes.ao.service.AttributeAOService;
import com.pridedor.accounts.attributes.ao.service.CustomerAOService;
import com.pridedor.accounts.attributes.api.Customer;
import com.pridedor.accounts.attributes.api.CustomerDtoBuilder;
import com.pridedor.accounts.attributes.api.CustomerService;
import com.pridedor.accounts.permission.api.AccountsAccessManager;
import com.pridedor.customer.api.event.CustomerCreatedEvent;
import com.pridedor.customer.api.event.CustomerDeletedEvent;
import com.pridedor.customer.api.event.CustomerUpdatedEvent;
import com.pridedor.platform.api.event.Event;
import com.pridedor.platform.api.event.EventPublisher;
import com.pridedor.platform.api.i18n.I18nResources;
import com.pridedor.platform.api.user.UserAuthenticationContext;
import com.pridedor.platform.api.user.UserRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class CustomerServiceImpl extends AttributeServiceImpl<Customer, CustomerEntity> implements CustomerService
{
    /**
     * Customer persistence service, returned from getAOService and queried directly for the usage
     * check.
     */
    private final CustomerAOService customerAOService;

    @Autowired
    public CustomerServiceImpl(AccountsAccessManager accountsAccessManager,
                               AccountValidationService validationService,
                               CustomerAOService customerAOService,
                               UserAuthenticationContext authContext,
                               UserRepository userRepository,
                               I18nResources i18nResources,
                               EventPublisher eventPublisher)
    {
        // The base class gets every collaborator except the AO service, which reaches it through
        // the getAOService override.
        super(accountsAccessManager, validationService, authContext, userRepository, i18nResources, eventPublisher);
        this.customerAOService = customerAOService;
    }

    /**
     * Each event wraps a DTO built by CustomerDtoBuilder rather than the Customer object itself.
     */
    @Override
    protected Event buildAttributeDeletedEvent(Customer deletedAttribute)
    {
        return new CustomerDeletedEvent(CustomerDtoBuilder.from(deletedAttribute));
    }

    @Override
    protected Event buildAttributeCreatedEvent(Customer createdAttribute)
    {
        return new CustomerCreatedEvent(CustomerDtoBuilder.from(createdAttribute));
    }

    @Override
    protected Event buildAttributeUpdatedEvent(Customer updatedAttribute)
    {
        return new CustomerUpdatedEvent(CustomerDtoBuilder.from(updatedAttribute));
    }

    /**
     * Error texts are looked up through i18nResources on every call, not cached.
     */
    @Override
    public String getInvalidErrorMsg()
    {
        return i18nResources.getText("tempo-accounts.error.customer.invalid");
    }

    @Override
    public String getInUseErrorMsg()
    {
        return i18nResources.getText("tempo-accounts.error.customer.in.use");
    }

    @Override
    protected String getKeyInvalidErrorMsg()
    {
        return i18nResources.getText("tempo-accounts.error.customer.key.invalid");
    }

    @Override
    protected String getKeyBlankErrorMsg()
    {
        return i18nResources.getText("tempo-accounts.error.customer.key.blank");
    }

    @Override
    protected String getKeyDuplicateErrorMsg()
    {
        return i18nResources.getText("tempo-accounts.error.customer.key.duplicate");
    }

    @Override
    protected String getNameBlankErrorMsg()
    {
        return i18nResources.getText("tempo-accounts.error.customer.name.blank");
    }

    /**
     * Passes excludeArchivedAccounts through unchanged, so the AO service alone decides whether
     * archived accounts count as use.
     */
    @Override
    protected boolean isUsedByAnyAccount(int id, boolean excludeArchivedAccounts)
    {
        return customerAOService.isUsedByAnyAccount(id, excludeArchivedAccounts);
    }

    /**
     * The same instance that answers usage checks, so both work against one persistence service.
     */
    @Override
    protected AttributeAOService<CustomerEntity, Customer> getAOService()
    {
        return customerAOService;
    }
}
