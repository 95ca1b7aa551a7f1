/*
 * Exposes account management as a JSON REST resource under /account, turning each HTTP call into
 * calls on AccountService, AccountLinkService and lookup services. Most endpoints follow one
 * pattern: call a service, return RestUtil.createErrorResponse for an invalid ServiceOutcome,
 * otherwise wrap the returned accounts in beans through AccountBeanFactory or the AccountBean
 * constructor. Create and update share createOrUpdateAccount, which resolves users, customer and
 * category before building the Account. The class keeps no mutable state of its own, since every
 * field is a collaborator set once in the constructor.
 */
package com.pridedor.accounts.account.rest;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.SimpleErrorCollection;
import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.pridedor.accounts.account.api.Account;
import com.pridedor.accounts.account.api.AccountBuilderFactory;
import com.pridedor.accounts.account.api.AccountSearchModel;
import com.pridedor.accounts.account.api.AccountService;
import com.pridedor.accounts.account.api.DefaultAccountBuilderFactory;
import com.pridedor.accounts.attributes.api.Category;
import com.pridedor.accounts.attributes.api.CategoryService;
import com.pridedor.accounts.attributes.api.Customer;
import com.pridedor.accounts.attributes.api.CustomerService;
import com.pridedor.accounts.attributes.rest.CategoryResource;
import com.pridedor.accounts.attributes.rest.CustomerResource;
import com.pridedor.accounts.link.api.AccountLink;
import com.pridedor.accounts.link.api.AccountLinkService;
import com.pridedor.accounts.link.rest.AccountLinkBean;
import com.pridedor.accounts.query.ClauseContainer;
import com.pridedor.platform.api.i18n.I18nResources;
import com.pridedor.platform.api.project.ProjectRepository;
import com.pridedor.platform.api.project.TempoProject;
import com.pridedor.platform.api.service.RestUtil;
import com.pridedor.platform.api.user.TempoUser;
import com.pridedor.platform.api.user.UserAuthenticationContext;
import com.pridedor.platform.api.user.UserAvatarService;
import com.pridedor.platform.api.user.UserRepository;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * The class both produces and consumes JSON, so the bodies of the POST and PUT requests are
 * deserialized into AccountBean.
 */
@Path("/account")
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
public class AccountResource implements com.pridedor.accounts.account.api.AccountResource {
    /**
     * Builds Account instances, both fresh ones in createOrUpdateAccount and copies of a stored
     * account in setGlobal.
     */
    final private AccountBuilderFactory accountFactory;
    final private AccountLinkService linkService;
    final private AccountService accountService;
    final private UserAvatarService avatarService;
    /**
     * The attribute resources are used to get or create a customer or category and to update a
     * category while saving, while the matching services are used only for lookup by id.
     */
    final private CategoryResource categoryResource;
    final private CategoryService categoryService;
    final private CustomerResource customerResource;
    final private CustomerService customerService;
    final private UserAuthenticationContext authContext;
    final private ProjectRepository projectRepository;
    final private UserRepository userRepository;
    final private I18nResources i18nResources;
    final private AccountBeanFactory accountBeanFactory;

    /**
     * Spring injects every collaborator and each one is stored as given; the parameter order
     * differs from the field order, so match by name when adding one.
     */
    @Autowired
    public AccountResource(AccountBuilderFactory accountFactory, AccountLinkService linkService,
                           AccountService accountService, AccountBeanFactory accountBeanFactory,
                           UserAvatarService avatarService, CategoryResource categoryResource,
                           CategoryService categoryService, CustomerResource customerResource,
                           CustomerService customerService, UserAuthenticationContext authContext,
                           ProjectRepository projectRepository, UserRepository userRepository,
                           I18nResources i18nResources) {
        this.accountFactory = accountFactory;
        this.linkService = linkService;
        this.accountService = accountService;
        this.accountBeanFactory = accountBeanFactory;
        this.avatarService = avatarService;
        this.categoryResource = categoryResource;
        this.categoryService = categoryService;
        this.customerResource = customerResource;
        this.customerService = customerService;
        this.authContext = authContext;
        this.projectRepository = projectRepository;
        this.userRepository = userRepository;
        this.i18nResources = i18nResources;
    }

    /**
     * skipArchived is read with Boolean.parseBoolean, so only a case-insensitive "true" skips
     * archived accounts, and a value such as "yes" or "1" includes them. expand switches to the
     * conversion that also carries links.
     */
    @GET
    public Response getAccounts(
            @QueryParam("skipArchived") @DefaultValue("true") final String skipArchivedAccounts,
            @QueryParam("expand") @DefaultValue("false") final Boolean expand) {

        ServiceOutcome<Collection<Account>> accounts =
                accountService.getAccounts(Boolean.parseBoolean(skipArchivedAccounts));

        if (!accounts.isValid()) {
            return RestUtil.createErrorResponse(accounts);
        }

        Collection<Account> accountCollection = accounts.getReturnedValue();
        Collection<AccountBean> entity = expand
                ? convertAccountCollectionWithLinks(accountCollection)
                : convertAccountCollection(accountCollection);

        return Response.ok(entity).build();
    }

    /**
     * Returns one page of accounts matching a TQL filter plus a free-text query. The result bean
     * carries the paging figures from AccountSearchModel next to the converted accounts, with
     * links only when includeLinks parses as true.
     */
    @Override
    @Path("/search")
    @GET
    public Response getFilteredAccounts(@QueryParam("tqlQuery") @DefaultValue("status = OPEN") String tqlQuery,
                                        @QueryParam("query") String query,
                                        @QueryParam("limit") @DefaultValue("100") int limit,
                                        @QueryParam("offset") @DefaultValue("0") int offset,
                                        @QueryParam("orderBy") @DefaultValue("name ASC") String orderBy,
                                        @QueryParam("includeLinks") @DefaultValue("false") String includeLinks) {
        // orderBy defaults to "name ASC", so an ORDER BY clause is appended whenever the parameter
        // is omitted. A non-blank filter is put in parentheses first, so "status = OPEN" gives "(
        // status = OPEN )  ORDER BY name ASC", while a blank filter leaves " ORDER BY name ASC".
        if (orderBy != null) {
            tqlQuery = (StringUtils.isNotBlank(tqlQuery) ? "( " + tqlQuery + " ) " : "") + " ORDER BY " + orderBy;
        }
        ServiceOutcome<AccountSearchModel> accountsByQuery = accountService.searchAccounts(tqlQuery, query, limit, offset);
        if (!accountsByQuery.isValid()) {
            return RestUtil.createErrorResponse(accountsByQuery);
        }
        return Response.ok(new AccountSearchBean(accountsByQuery.getReturnedValue(), Boolean.parseBoolean(includeLinks) ?
                convertAccountCollectionWithLinks(accountsByQuery.getReturnedValue().getAccounts()) : convertAccountCollection(accountsByQuery.getReturnedValue().getAccounts()))).build();
    }

    /**
     * A null id with isUpdate false makes createOrUpdateAccount skip the lookup of a stored
     * account and call createAccount.
     */
    @POST
    public Response createAccount(AccountBean accountBean) {
        return createOrUpdateAccount(accountBean, null, false);
    }

    @GET
    @Path("/{id}")
    public Response getAccountById(@PathParam("id") int id) {
        final ServiceOutcome<Account> result = accountService.getAccountById(id);
        if (!result.isValid()) {
            return RestUtil.createErrorResponse(result);
        }
        final Account account = result.getReturnedValue();
        // This endpoint uses the plain AccountBean constructor, while the header endpoint goes
        // through AccountBeanFactory.getHeaderBean.
        AccountBean bean = new AccountBean(account, avatarService);

        return Response.ok(bean).build();
    }

    @GET
    @Path("/{id}/header")
    public Response getAccountHeader(@PathParam("id") int id) {
        final ServiceOutcome<Account> result = accountService.getAccountById(id);
        if (!result.isValid()) {
            return RestUtil.createErrorResponse(result);
        }
        final Account account = result.getReturnedValue();
        return Response.ok(accountBeanFactory.getHeaderBean(account)).build();
    }

    @DELETE
    @Path("/{id}")
    public Response deleteAccount(@PathParam("id") int id) {
        // The account is looked up first, so an unknown id returns the lookup error and
        // deleteAccount is never called; on success the body is the Boolean the service returns.
        final ServiceOutcome<Account> accountResult = accountService.getAccountById(id);
        if (!accountResult.isValid()) {
            return RestUtil.createErrorResponse(accountResult);
        }
        final ServiceOutcome<Boolean> result = accountService.deleteAccount(id);
        if (!result.isValid()) {
            return RestUtil.createErrorResponse(result);
        }

        return Response.ok(result.getReturnedValue()).build();
    }

    @PUT
    @Path("/{id}")
    public Response updateAccount(AccountBean accountBean, @PathParam("id") int id) {
        // The builder takes its account id from the path, not from the request body.
        return createOrUpdateAccount(accountBean, id, true);
    }

    @GET
    @Path("/{id}/link")
    public Response getLinks(@PathParam("id") int accountId) {
        ServiceOutcome<Account> accountById = accountService.getAccountById(accountId);
        if (!accountById.isValid()) {
            return RestUtil.createErrorResponse(accountById);
        }
        Account account = accountById.get();
        List<AccountLinkBean> beans = Lists.newArrayList();
        if (!account.isGlobal()) {
            ServiceOutcome<Collection<AccountLink>> links = linkService.getLinks(account);
            if (!links.isValid()) {
                return RestUtil.createErrorResponse(links);
            }
            // Returning here avoids loading the user's projects when there are no links to
            // resolve.
            if (links.get().isEmpty()) {
                return Response.ok(beans).build();
            }
            // A link whose project is missing from this index is still returned, with a null
            // project and browse permission false; for example, a link to project 10200 that the
            // user cannot see becomes AccountLinkBean(link, null, false).
            Map<Long, TempoProject> projects = getUserVisibleProjects();
            for (AccountLink accountLink : links.getReturnedValue()) {
                // Links of any scope type other than PROJECT are left out of the response.
                if (AccountLink.ScopeType.PROJECT.equals(accountLink.getScopeType())) {
                    TempoProject project = projects.get(accountLink.getScope());
                    boolean hasBrowseProjectPermission = project != null;
                    beans.add(new AccountLinkBean(accountLink, project, hasBrowseProjectPermission));
                }
            }
        }
        return Response.ok(beans).build();
    }

    @PUT
    @Path("/{id}/global/{global}")
    public Response setGlobal(@PathParam("id") int id, @PathParam("global") boolean global) {
        ServiceOutcome<Account> accountById = accountService.getAccountById(id);
        if (!accountById.isValid()) {
            return RestUtil.createErrorResponse(accountById);
        }
        Account account = accountById.getReturnedValue();
        for (AccountLink link : account.getLinks()) {
            ServiceOutcome<Boolean> booleanServiceOutcome = linkService.deleteLink(link.getId());
            if (!booleanServiceOutcome.isValid()) {
                return RestUtil.createErrorResponse(booleanServiceOutcome);
            }
        }
        // The builder starts from the stored account, so the global flag is the only value that
        // changes.
        Account globalAccount = accountFactory.createBuilder(account).global(global).build();
        ServiceOutcome<Account> accountServiceOutcome = accountService.updateAccount(globalAccount);
        if (!accountServiceOutcome.isValid()) {
            return RestUtil.createErrorResponse(accountServiceOutcome);
        }
        return Response.ok(new AccountBean(accountServiceOutcome.getReturnedValue(), avatarService)).build();
    }

    @GET
    @Path("key/{key}")
    public Response getAccountByKey(@PathParam("key") String accountKey) {
        final ServiceOutcome<Account> result = accountService.getAccountByKey(accountKey);
        if (!result.isValid()) {
            return RestUtil.createErrorResponse(result);
        }
        return Response.ok(new AccountBean(result.getReturnedValue(), avatarService)).build();
    }

    @GET
    @Path("/lead")
    public Response getAccountsByLead() {
        // The TreeSet orders the OPEN accounts by Account's natural ordering and drops any that
        // this ordering counts as equal, so Account must be Comparable for the adds to succeed.
        Collection<Account> returnAccounts = Sets.newTreeSet();
        final ServiceOutcome<Collection<Account>> accountsByLead =
                accountService.getAccountsByLead(authContext.getAuthenticatedUser());
        if (accountsByLead.isValid()) {
            for (Account account : accountsByLead.getReturnedValue()) {
                if (Account.Status.OPEN.equals(account.getStatus())) {
                    returnAccounts.add(account);
                }
            }
            return Response.ok(convertAccountCollection(returnAccounts)).build();
        }
        return RestUtil.createErrorResponse(accountsByLead);
    }

    @GET
    @Path("/customer/{customerId}")
    public Response getAccountsByCustomer(@PathParam("customerId") int customerId) {
        // The customer is resolved first, so an unknown customerId returns the customer lookup
        // error and no accounts are queried.
        ServiceOutcome<Customer> customerResult = customerService.getAttributeById(customerId);
        if (customerResult.isValid()) {
            ServiceOutcome<Collection<Account>> accountsResult =
                    accountService.getAccountsByCustomer(customerResult.getReturnedValue(), true);
            if (accountsResult.isValid()) {
                return Response.ok(convertAccountCollection(accountsResult.getReturnedValue())).build();
            } else {
                return RestUtil.createErrorResponse(accountsResult);
            }
        } else {
            return RestUtil.createErrorResponse(customerResult);
        }
    }

    @GET
    @Path("/category/{categoryId}")
    public Response getAccountsByCategory(@PathParam("categoryId") int categoryId) {
        // Same flow as the customer endpoint, with the category lookup and category query in place
        // of the customer ones.
        ServiceOutcome<Category> categoryResult = categoryService.getAttributeById(categoryId);
        if (categoryResult.isValid()) {
            ServiceOutcome<Collection<Account>> accountsResult =
                    accountService.getAccountsByCategory(categoryResult.getReturnedValue(), true);
            if (accountsResult.isValid()) {
                return Response.ok(convertAccountCollection(accountsResult.getReturnedValue())).build();
            } else {
                return RestUtil.createErrorResponse(accountsResult);
            }
        } else {
            return RestUtil.createErrorResponse(categoryResult);
        }
    }

    @GET
    @Path("/status/{status}")
    public Response getAccountsByStatus(@PathParam("status") String statusStr) {
        ErrorCollection errorCollection = new SimpleErrorCollection();
        // A blank status and an unknown status both produce a VALIDATION_FAILED response with the
        // same message.
        if (StringUtils.isBlank(statusStr)) {
            errorCollection.addError("status", i18nResources.getText("tempo-accounts.error.account.status.invalid"));
            return RestUtil.createErrorResponse(errorCollection, ErrorCollection.Reason.VALIDATION_FAILED);
        }
        Account.Status status;
        try {
            // Upper-casing first lets "open" and "Open" both map to OPEN; any other unknown name
            // makes valueOf throw IllegalArgumentException.
            status = Account.Status.valueOf(StringUtils.upperCase(statusStr));
        } catch (IllegalArgumentException e) {
            errorCollection.addError("status", i18nResources.getText("tempo-accounts.error.account.status.invalid"));
            return RestUtil.createErrorResponse(errorCollection, ErrorCollection.Reason.VALIDATION_FAILED);
        }
        final ServiceOutcome<Collection<Account>> accountsByStatus =
                accountService.getAccountsByStatus(status);
        if (accountsByStatus.isValid()) {
            return Response.ok(convertAccountCollection(accountsByStatus.getReturnedValue())).build();
        }
        return RestUtil.createErrorResponse(accountsByStatus);
    }

    @GET
    @Path("/project/{projectId}")
    public Response getAccountsByProject(@PathParam("projectId") long projectId) {
        // Unlike the customer and category endpoints, the project id goes straight to the service
        // without the project being looked up first.
        final ServiceOutcome<Collection<Account>> accountsByProject =
                accountService.getAccountsByProject(projectId);
        if (accountsByProject.isValid()) {
            return Response.ok(convertAccountCollection(accountsByProject.getReturnedValue())).build();
        }
        return RestUtil.createErrorResponse(accountsByProject);
    }

    @Path("/project/{projectId}/picker")
    @GET
    public Response getAccountsForIssuePicker(@PathParam("projectId") long projectId,
                                              @QueryParam("query") String query) {
        // A LinkedHashMap keeps the JSON keys in insertion order: default, then linked, then
        // global.
        Map<String, Collection<AccountBean>> accountMap = Maps.newLinkedHashMap();
        final ServiceOutcome<AccountLink> defaultLinkToScope =
                linkService.getDefaultLinkToScope(projectId, AccountLink.ScopeType.PROJECT);
        if (defaultLinkToScope.isValid() && defaultLinkToScope.getReturnedValue() != null) {
            final ServiceOutcome<Account> defaultAccountById =
                    accountService.getAccountById(defaultLinkToScope.getReturnedValue().getAccountId());
            if (defaultAccountById.isValid()) {
                accountMap.put("default", convertAccountCollection(Lists.newArrayList(defaultAccountById.getReturnedValue())));
            }
        }
        // Each search returns at most 10 accounts from offset 0 and also applies the caller's
        // free-text query.
        int limit = 10;
        String statusQuery = ClauseContainer.QueryField.STATUS.name() + " = " + Account.Status.OPEN.name();
        // For project 10100 this gives "STATUS = OPEN AND PROJECT = 10100".
        String linkedSearchQuery = statusQuery + " AND " + ClauseContainer.QueryField.PROJECT.name() + " = " + projectId;
        final ServiceOutcome<AccountSearchModel> linkedAccountsSearchModel =
                accountService.searchAccounts(linkedSearchQuery, query, limit, 0);
        if (linkedAccountsSearchModel.isValid()) {
            final AccountLink defaultAccountLink;
            // The default link is used even when the lookup of its account failed above, so that
            // account is still left out of "linked".
            if (defaultLinkToScope.isValid()) {
                defaultAccountLink = defaultLinkToScope.getReturnedValue();
            } else {
                defaultAccountLink = null;
            }
            // The default account is filtered out here so it appears only under "default", which
            // can leave "linked" with fewer than 10 entries; Collections2.filter returns a
            // filtered view rather than a copy.
            Collection<Account> linkedAccounts = Collections2.filter(
                    linkedAccountsSearchModel.getReturnedValue().getAccounts(),
                    new Predicate<Account>() {
                        @Override
                        public boolean apply(Account account) {
                            return defaultAccountLink == null || defaultAccountLink.getAccountId() != account.getId();
                        }
                    }
            );
            accountMap.put("linked", convertAccountCollection(linkedAccounts));
        }
        // The global section passes the literal GLOBAL as the project value, giving "STATUS = OPEN
        // AND PROJECT = GLOBAL".
        String globalSearchQuery = statusQuery + " AND " + ClauseContainer.QueryField.PROJECT.name() + " = " + "GLOBAL";
        final ServiceOutcome<AccountSearchModel> globalAccounts =
                accountService.searchAccounts(globalSearchQuery, query, limit, 0);
        if (globalAccounts.isValid()) {
            accountMap.put("global", convertAccountCollection(globalAccounts.getReturnedValue().getAccounts()));
        }

        return Response.ok(accountMap).build();
    }

    @GET
    @Path("/issue/{issueKey}/current")
    public Response getCurrentAccountByIssueKey(@PathParam("issueKey") String issueKey) {

        ServiceOutcome<Account> accountResult = accountService.getCurrentAccountForIssue(issueKey);

        // An invalid outcome returns 200 with an empty body instead of an error response.
        if (accountResult.isValid()) {
            return Response.ok(new AccountBean(accountResult.getReturnedValue(), avatarService)).build();
        } else {
            return Response.ok().build();
        }
    }

    @GET
    @Path("/leads")
    public Response getLeads() {
        ServiceOutcome<Collection<TempoUser>> leads = accountService.getTempoLeads();
        if (!leads.isValid()) {
            return RestUtil.createErrorResponse(leads);
        }
        // Collections2.transform returns a lazy view, so each PeopleBean is built only as the
        // entity is iterated, and a null user becomes a null entry rather than being dropped.
        return Response.ok(Collections2.transform(leads.getReturnedValue(), new Function<TempoUser, PeopleBean>() {
            @Override
            public PeopleBean apply(TempoUser user) {
                if (user == null) {
                    return null;
                }
                return new PeopleBean(user, "tempo-accounts.lead", avatarService);
            }
        })).build();
    }

    /**
     * Shared by create and update: builds an Account from the bean, resolves the lead and contact
     * users by name, gets or creates the customer and category, then calls createAccount or
     * updateAccount. A customer or category that cannot be resolved returns VALIDATION_FAILED
     * before the account service is called.
     */
    private Response createOrUpdateAccount(final AccountBean accountBean, Integer accountId, boolean isUpdate) {
        ErrorCollection errors = new SimpleErrorCollection();

        DefaultAccountBuilderFactory.Builder builder = accountFactory.createBuilder(
                accountBean.getKey(),
                accountBean.getName(),
                getUser(accountBean.getLead()),
                accountBean.getStatus())
                .contact(getUser(accountBean.getContact()))
                .monthlyBudget(accountBean.getMonthlyBudget());

        // Only the update path sets id and global, so on create the bean's global flag never
        // reaches the builder.
        if (isUpdate && accountId != null) {
            builder.id(accountId);
            builder.global(accountBean.isGlobal());
            // If this lookup fails, the budget stays as sent (possibly null) and the update still
            // goes ahead.
            ServiceOutcome<Account> accountById = accountService.getAccountById(accountId);
            if (accountById.isValid()) {
                // keep the stored monthly budget when none was sent
                if (accountBean.getMonthlyBudget() == null) {
                    builder.monthlyBudget(accountById.getReturnedValue().getMonthlyBudget());
                }
            }
        }

        if (accountBean.getCustomer() != null) {
            // A null result means no customer could be found or created from the bean.
            Customer customer = customerResource.getOrCreateAttribute(accountBean.getCustomer());
            if (customer == null) {
                errors.addError("customer", i18nResources.getText("tempo-accounts.error.customer.invalid"));
                return RestUtil.createErrorResponse(errors, ErrorCollection.Reason.VALIDATION_FAILED);
            }
            builder.customerId(customer.getId());
        }

        if (accountBean.getCategory() != null) {
            Category category = categoryResource.getOrCreateAttribute(accountBean.getCategory());
            if (category == null) {
                errors.addError("category", i18nResources.getText("tempo-accounts.error.category.invalid"));
                return RestUtil.createErrorResponse(errors, ErrorCollection.Reason.VALIDATION_FAILED);
            }
            // update the category when both key and name are given
            if (StringUtils.isNotBlank(accountBean.getCategory().getKey())
                    && StringUtils.isNotBlank(accountBean.getCategory().getName())) {
                categoryResource.updateAttribute(category.getId(), accountBean.getCategory());
            }

            builder.categoryId(category.getId());
        }

        final ServiceOutcome<Account> result;
        // isUpdate alone chooses the service call; the null check on accountId above only guards
        // the id and global settings on the builder.
        if (isUpdate) {
            result = accountService.updateAccount(builder.build());
        } else {
            result = accountService.createAccount(builder.build());
        }
        if (!result.isValid()) {
            return RestUtil.createErrorResponse(result);
        }

        return Response.ok(new AccountBean(result.getReturnedValue(), avatarService)).build();
    }

    private TempoUser getUser(String userName) {
        // A null name gives a null user, so the builder gets no lead or contact; any other name
        // goes to getUserByNameEvenWhenUnknown.
        return userName == null ? null : userRepository.getUserByNameEvenWhenUnknown(userName);
    }

    /**
     * Uses the bean's name, or its username when the name is null or empty; for example name ""
     * with username "lead1" looks up "lead1".
     */
    private TempoUser getUser(PeopleBean bean) {
        if (bean == null) {
            return null;
        } else {
            return getUser(StringUtils.isEmpty(bean.getName()) ? bean.getUsername() : bean.getName());
        }
    }

    // just delegates to the AccountBeanFactory
    private Collection<AccountBean> convertAccountCollection(final Collection<Account> accountCollection) {
        return accountBeanFactory.convertAccountCollection(accountCollection);
    }

    /**
     * Used where links are requested: expand on getAccounts and includeLinks on the search
     * endpoint.
     */
    private Collection<AccountBean> convertAccountCollectionWithLinks(final Collection<Account> accountCollection) {
        return accountBeanFactory.convertAccountCollectionWithLinks(accountCollection);
    }

    /**
     * Only the projects returned by getMyProjects appear here, and getLinks treats presence in
     * this map as browse permission.
     */
    private Map<Long, TempoProject> getUserVisibleProjects() {
        return toProjectIdBasedIndex(projectRepository.getMyProjects());
    }

    /**
     * An invalid outcome yields an empty map, which makes every project link look unbrowsable to
     * getLinks; if an id repeats, the last project with that id is kept.
     */
    public static Map<Long, TempoProject> toProjectIdBasedIndex(ServiceOutcome<List<TempoProject>> projectList) {
        Map<Long, TempoProject> projects = Maps.newHashMap();
        if (projectList.isValid()) {
            for (TempoProject aProject : projectList.get()) {
                projects.put(aProject.getId(), aProject);
            }
        }
        return projects;
    }
}
