/*
 * Serves customers over REST under /customer by filling in the hooks of the generic
 * AttributeResource: which customers a user may list, how a Customer turns into a CustomerBean and
 * back, and what happens to archived accounts before a customer is deleted. Most service work goes
 * through the inherited attributeService and accountManager, while accountService is used here for
 * the accounts linked to a customer. The extra header endpoint reads a single customer and returns
 * the bean built by customerBeanFactory.
 */
package com.pridedor.accounts.attributes.rest;

import static com.pridedor.accounts.account.api.Account.Status.ARCHIVED;
import static javax.ws.rs.core.MediaType.APPLICATION_FORM_URLENCODED;
import static javax.ws.rs.core.MediaType.APPLICATION_JSON;

import com.atlassian.jira.bc.ServiceOutcome;
import com.google.common.base.Function;
import com.pridedor.accounts.account.ao.AccountAOService;
import com.pridedor.accounts.account.api.Account;
import com.pridedor.accounts.account.api.AccountManager;
import com.pridedor.accounts.attributes.api.Customer;
import com.pridedor.accounts.attributes.api.CustomerService;
import com.pridedor.platform.api.service.RestUtil;
import com.pridedor.platform.api.user.UserAuthenticationContext;
import com.pridedor.platform.api.user.UserRepository;

import java.util.Collection;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * REST resource for Customers
 *
 */
@Path("/customer")
@Produces(APPLICATION_JSON)
@Consumes({APPLICATION_JSON, APPLICATION_FORM_URLENCODED})
@Component
public class CustomerResource extends AttributeResource<Customer, CustomerBean> {

    private static final Logger LOG = LoggerFactory.getLogger(CustomerResource.class);

    private final CustomerBeanFactory customerBeanFactory;
    private final AccountAOService accountService;

    @Autowired
    public CustomerResource(UserAuthenticationContext authenticationContext,
                            CustomerService customerService,
                            AccountAOService accountService,
                            UserRepository userRepository,
                            CustomerBeanFactory customerBeanFactory, AccountManager accountManager) {
        super(authenticationContext, customerService, userRepository, accountManager);
        this.customerBeanFactory = customerBeanFactory;
        this.accountService = accountService;
    }

    @Path("/{id}/header")
    @GET
    public Response getCustomerHeader(@PathParam("id") int id) {
        // The outcome is checked before getReturnedValue is read, so an unknown id gives
        // RestUtil's error response instead of a header bean.
        ServiceOutcome<Customer> result = attributeService.getAttributeById(id);
        if (!result.isValid()) {
            return RestUtil.createErrorResponse(result);
        }
        Customer customer = result.getReturnedValue();
        return Response.ok(customerBeanFactory.getHeaderBean(customer)).build();
    }

	@Override
	protected Collection<Customer> getAttributes() {
		// Only customers the logged-in user may view are listed, as decided by the account
		// manager.
		return accountManager.getViewableCustomersForLoggedInUser();
	}

	@Override
	protected void removeAttributesInArchivedAccounts(Customer attributeToDelete) {
        // An account that is not archived (true skips the archived ones) blocks the delete, so the
        // archived accounts keep the customer.
        if (!accountService.getAccountsByCustomer(attributeToDelete, true).isEmpty()) {
            return;
        }
        // Passing false lists every linked account, archived or not, and the filter keeps only
        // ARCHIVED ones; for example, 3 linked accounts with 2 archived gives 2 unsetCustomer
        // calls, run in no fixed order on the parallel stream.
        accountService.getAccountsByCustomer(attributeToDelete,false)
                .parallelStream()
                .filter(acc -> acc.getStatus().equals(ARCHIVED))
                .forEach(acc -> {
                    // Each account's failure is caught and logged on its own, so one failed unset
                    // neither stops the others nor throws out of the method.
                    try {
                        accountService.unsetCustomer(acc);
                    } catch (Exception e){
                        LOG.info("Cannot unset the customer on the account. "
                                + "This can happen only if an account was deleted in a fraction of time between "
                                + "fetching all linked accounts and trying to modify them in parallel map.");
                    }
                });
	}


    @Override
    protected CustomerBean attributeToBean(Customer customer) {
        return new CustomerBean(customer);
    }

    @Override
    protected Customer beanToAttribute(CustomerBean customerBean) {
        // The bean's own id is used, unlike the two-argument form where the caller supplies the
        // id.
        return beanToAttribute(customerBean, customerBean.getId());
    }

    @Override
    protected Customer beanToAttribute(CustomerBean bean, int id) {
        // Only key, id and name are taken from the bean.
        return new Customer.Builder()
                .key(bean.getKey())
                .id(id)
                .name(bean.getName())
                .build();
    }

    @Override
    protected Function<Customer, CustomerBean> getToBeanFunction(boolean includeCounts) {
        // A null customer maps to a null bean rather than failing.
        return customer -> {
            if (customer == null) {
                return null;
            }
            if (includeCounts) {
                // Counts are derived from all linked accounts: with 5 accounts of which 2 are
                // ARCHIVED, the bean gets 3 non-archived and 2 archived.
                Collection<Account> accounts = accountService.getAccountsByCustomer(customer, false);
                long archivedAccountsSize = accounts.stream().filter(ac -> ac.getStatus() == ARCHIVED).count();
                int nonArchivedAccountsSize = accounts.size() - (int) archivedAccountsSize;
                return new CustomerBean(customer, nonArchivedAccountsSize, (int) archivedAccountsSize);
            } else {
                return new CustomerBean(customer);
            }
        };
    }
}
