/*
 * REST endpoint under /category, built on the generic attribute resource. It lists the categories
 * the logged-in user may view, lists category types, converts between Category and CategoryBean
 * (including the type), and can add account counts per category. Before a delete that may ignore
 * archived accounts, it clears the category from archived accounts, but only when no other account
 * uses it.
 */
package com.pridedor.accounts.attributes.rest;

import com.atlassian.jira.bc.ServiceOutcome;
import com.google.common.base.Function;
import com.google.common.collect.Collections2;
import com.pridedor.accounts.account.ao.AccountAOService;
import com.pridedor.accounts.account.api.Account;
import com.pridedor.accounts.account.api.AccountManager;
import com.pridedor.accounts.attributes.api.Category;
import com.pridedor.accounts.attributes.api.CategoryService;
import com.pridedor.accounts.attributes.api.CategoryType;
import com.pridedor.platform.api.service.RestUtil;
import com.pridedor.platform.api.user.UserAuthenticationContext;
import com.pridedor.platform.api.user.UserRepository;

import java.util.Collection;

import javax.annotation.Nullable;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Path( "/category" )
@Produces( MediaType.APPLICATION_JSON )
@Consumes( MediaType.APPLICATION_JSON )
@Component
public class CategoryResource extends AttributeResource<Category, CategoryBean>
{
    private static final Logger LOG = LoggerFactory.getLogger(CategoryResource.class);
    private final CategoryService categoryService;
    /**
     * Account persistence service, used to find the accounts linked to a category, both for counts
     * and for clearing archived links.
     */
    private final AccountAOService accountService;

    @Autowired
    public CategoryResource( final UserAuthenticationContext authenticationContext,
                             final CategoryService categoryService,
                             final AccountAOService accountService,
                             final UserRepository userRepository,
                             AccountManager accountManager )
    {
        super( authenticationContext, categoryService, userRepository, accountManager );
        this.categoryService = categoryService;
        this.accountService = accountService;
    }

    /**
     * Responds at /category/type; an invalid outcome becomes an error response that keeps its
     * reason.
     */
    @Path( "/type" )
    @GET
    public Response getCategoryTypes()
    {
        ServiceOutcome<Collection<CategoryType>> categoryTypes = categoryService.getCategoryTypes();
        if (!categoryTypes.isValid())
        {
            return RestUtil.createErrorResponse(categoryTypes);
        }
        // Lazy transform of the returned collection; null entries become null beans.
        return Response.ok(Collections2.transform(categoryTypes.getReturnedValue(), TYPE_TO_TYPEBEAN)).build();
    }

    @Override
    protected Collection<Category> getAttributes() {
        // Overrides the generic list so that only categories viewable by the logged-in user are
        // returned.
        return accountManager.getViewableCategoriesForLoggedInUser();
    }

    @Override
    protected void removeAttributesInArchivedAccounts(Category attributeToDelete)
    {
        // Only archived accounts lose the category, and only while no other account (true skips the
        // archived ones) uses it, as such an account blocks the delete.
        if (!accountService.getAccountsByCategory(attributeToDelete, true).isEmpty())
        {
            return;
        }
        // Fetches all linked accounts, keeps the archived ones and unsets the category on each in
        // parallel. A failure on one account is logged at info level and does not stop the others.
        accountService.getAccountsByCategory(attributeToDelete, false).parallelStream()
                .filter(acc -> acc.getStatus().equals(Account.Status.ARCHIVED))
                .forEach((acc) ->
                {
                    try
                    {
                        accountService.unsetCategory(acc);
                    }
                    catch (Exception e)
                    {
                        LOG.info("Cannot unset the category on the account." +
                                " This can happen only if an account was deleted in a fraction of time between fetching all linked accounts" +
                                " and trying to modify them in parallel map.");
                    }
                });
    }

    @Override
    protected CategoryBean attributeToBean(final Category category)
    {
        return new CategoryBean(category);
    }

    @Override
    protected Category beanToAttribute(final CategoryBean categoryBean)
    {
        // Uses the id carried in the body; updates go through the two-argument form with the path
        // id.
        return beanToAttribute(categoryBean, categoryBean.getId());
    }

    @Override
    protected Category beanToAttribute(final CategoryBean categoryBean, int id)
    {
        // A null type bean becomes a null category type; otherwise a new type is built from the
        // bean's name and id.
        return new Category.Builder()
                .categoryType(TYPEBEAN_TO_TYPE.apply(categoryBean.getCategoryType()))
                .key(categoryBean.getKey())
                .id(id)
                .name(categoryBean.getName())
                .build();
    }

    @Override
    protected Function<Category, CategoryBean> getToBeanFunction(final boolean includeCounts)
    {
        return category ->
        {
            if (category == null)
            {
                return null;
            }
            // Counting fetches every linked account for each category, including archived ones, so
            // counted lists cost one query per category.
            if (includeCounts)
            {
                Collection<Account> accounts = accountService.getAccountsByCategory(category, false);
                long archivedAccountsSize = accounts.stream()
                        .filter(ac -> ac.getStatus() == Account.Status.ARCHIVED)
                        .count();
                // Non-archived is the total minus archived: 5 linked accounts with 2 archived give
                // accountCount 3 and archivedAccountCount 2.
                int nonArchivedAccountsSize = accounts.size() - (int) archivedAccountsSize;
                return new CategoryBean(category, nonArchivedAccountsSize, (int) archivedAccountsSize);
            }
            return new CategoryBean(category);
        };
    }

    /**
     * Instance field rather than static, initialized when the resource is constructed; maps null
     * to null.
     */
    private final Function<CategoryType, CategoryTypeBean> TYPE_TO_TYPEBEAN = new Function<CategoryType, CategoryTypeBean>()
    {
        @Override
        public CategoryTypeBean apply(@Nullable final CategoryType categoryType)
        {
            return categoryType != null ? new CategoryTypeBean(categoryType) : null;
        }
    };

    /**
     * Inverse of TYPE_TO_TYPEBEAN, used by beanToAttribute; a bean id of 0 is passed on to the
     * builder unchanged.
     */
    private final Function<CategoryTypeBean, CategoryType> TYPEBEAN_TO_TYPE = new Function<CategoryTypeBean, CategoryType>()
    {
        @Override
        public CategoryType apply(@Nullable final CategoryTypeBean categoryTypeBean)
        {
            return categoryTypeBean == null ? null :
                    new CategoryType.Builder(categoryTypeBean.getName()).id(categoryTypeBean.getId()).build();
        }
    };
}
