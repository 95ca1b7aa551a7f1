/*
 * Base JAX-RS resource for one kind of account attribute, such as categories or customers.
 * Subclasses supply the attribute list, conversions between attribute and bean, and the clean-up
 * of archived accounts; this class holds the HTTP flow for list, read, create, update and delete.
 * Each handler calls the AttributeService and turns an invalid outcome into an error response.
 * getOrCreateAttribute is a helper outside HTTP: it resolves a bean to an existing attribute or
 * creates one.
 */
package com.pridedor.accounts.attributes.rest;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.util.ErrorCollection;
import com.google.common.base.Function;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.pridedor.accounts.account.api.AccountManager;
import com.pridedor.accounts.attributes.api.Attribute;
import com.pridedor.accounts.attributes.api.AttributeService;
import com.pridedor.accounts.attributes.filters.AttributeSearchMatch;
import com.pridedor.platform.api.service.RestUtil;
import com.pridedor.platform.api.user.UserAuthenticationContext;
import com.pridedor.platform.api.user.UserRepository;

import java.util.Collection;

import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;

/**
 * T is the domain attribute and E its REST bean; subclasses tie the two together through the
 * abstract conversion methods.
 */
public abstract class AttributeResource<T extends Attribute, E extends AttributeBean>
{
    protected final UserAuthenticationContext authenticationContext;
    protected final AttributeService<T> attributeService;
    protected final UserRepository userRepository;
    protected final AccountManager accountManager;

    public AttributeResource(UserAuthenticationContext authenticationContext,
                           AttributeService<T> attributeService,
                           UserRepository userRepository,
                             AccountManager accountManager)
    {
        this.authenticationContext = authenticationContext;
        this.attributeService = attributeService;
        this.userRepository = userRepository;
        this.accountManager = accountManager;
    }

    /**
     * Lists attributes, narrowed by a non-blank query; countAccounts selects the bean function
     * that adds account counts.
     */
    @GET
    public Response getAttribute(@QueryParam("query") final String query,
                                 @QueryParam("countAccounts") final boolean countAccounts)
    {
        try
        {
            // Runtime failures from loading, filtering or converting become an error response
            // instead of propagating out of the handler.
            Collection<T> attributes = getAttributes();
            if (StringUtils.isNotBlank(query))
            {
                AttributeSearchMatch<T> filter = new AttributeSearchMatch<>(query);
                attributes = filter.getAllSatisfiedBy(attributes);
            }
            // Collections2.transform is lazy, so copying it into a list runs every conversion
            // here, inside the try. getToBeanFunction is called again for each attribute.
            return Response.ok(Lists.newArrayList(Collections2.transform(attributes, attribute -> getToBeanFunction(countAccounts).apply(attribute))))
                    .build();
        }
        catch (final RuntimeException e)
        {
            return RestUtil.createErrorResponse(e);
        }
    }

    protected abstract Collection<T> getAttributes();

    /**
     * Any failed create is reported as VALIDATION_FAILED, whatever reason the service gave.
     */
    @POST
    public Response postAttribute(E attributeBean)
    {
        T attribute = beanToAttribute(attributeBean);
        final ServiceOutcome<T> attributeResult = attributeService.createAttribute(attribute);
        if (!attributeResult.isValid())
        {
            return RestUtil.createErrorResponse(attributeResult.getErrorCollection(),
                    ErrorCollection.Reason.VALIDATION_FAILED);
        }
        return Response.ok(attributeToBean(attributeResult.getReturnedValue())).build();
    }

    @GET
    @Path("/{id}")
    public Response getAttribute(@PathParam("id") int id)
    {
        // Unlike create, the error response is built from the outcome itself, so a not-found
        // reason is kept.
        final ServiceOutcome<T> attributeResult = attributeService.getAttributeById(id);
        if (!attributeResult.isValid())
        {
            return RestUtil.createErrorResponse(attributeResult);
        }

        return Response.ok(attributeToBean(attributeResult.getReturnedValue())).build();
    }

    @PUT
    @Path("/{id}")
    public Response updateAttribute(@PathParam("id") int id, E attributeBean)
    {
        // The path id is used, not any id inside the body.
        ServiceOutcome<T> attributeResult = attributeService.updateAttribute(beanToAttribute(attributeBean, id));

        if (!attributeResult.isValid())
        {
            return RestUtil.createErrorResponse(attributeResult.getErrorCollection(), ErrorCollection.Reason.VALIDATION_FAILED);
        }

        return Response.ok(attributeToBean(attributeResult.getReturnedValue())).build();

    }

    @DELETE
    @Path("/{id}")
    public Response deleteAttribute(@PathParam("id") int id, @QueryParam("evenIfUsedByArchivedAccount")
    @DefaultValue("false") boolean evenIfUsedByArchivedAccount)
    {
        // The lookup comes first, so a missing id returns an error before any archived account is
        // changed.
        ServiceOutcome<T> attributeResult = attributeService.getAttributeById(id);

        if (!attributeResult.isValid())
        {
            return RestUtil.createErrorResponse(attributeResult);
        }

        // Archived accounts lose the attribute only when the caller allows it, before the delete
        // (their link would block it); while another account uses it they keep it, so a refused
        // delete changes nothing.
        if (evenIfUsedByArchivedAccount)
        {
            removeAttributesInArchivedAccounts(attributeResult.getReturnedValue());
        }

        // Deletes by the id of the fetched attribute and passes the same flag, so the service can
        // ignore links from archived accounts.
        ServiceOutcome<Boolean> deleteResult = attributeService.deleteAttribute(attributeResult.getReturnedValue().getId(),
                evenIfUsedByArchivedAccount);

        if (!deleteResult.isValid())
        {
            return RestUtil.createErrorResponse(deleteResult.getErrorCollection(), ErrorCollection.Reason.VALIDATION_FAILED);
        }
        return Response.ok(deleteResult.getReturnedValue()).build();
    }

    protected abstract void removeAttributesInArchivedAccounts(T attributeToDelete);

    /**
     * Returns null for a null bean. A non-zero id looks up by id only; otherwise a non-null key
     * looks up by key. If nothing is found, or the lookup fails, the attribute is created from the
     * bean, and a failed create also returns null. Example: bean id 7 with no such attribute goes
     * on to createAttribute.
     */
    public T getOrCreateAttribute(E attributeBean)
    {
        T attribute = null;
        if (attributeBean != null)
        {
            if (attributeBean.getId() != 0)
            {
                final ServiceOutcome<T> attributeResult = attributeService.getAttributeById(attributeBean.getId());
                if (attributeResult.isValid())
                {
                    attribute = attributeResult.getReturnedValue();
                }
            }
            else if (attributeBean.getKey() != null)
            {
                final ServiceOutcome<T> attributeResult = attributeService.getAttributeByKey(attributeBean.getKey());
                if (attributeResult.isValid())
                {
                    attribute = attributeResult.getReturnedValue();
                }
            }
            if (attribute == null)
            {
                final ServiceOutcome<T> attributeResult = attributeService.createAttribute(beanToAttribute(attributeBean));
                if (attributeResult.isValid())
                {
                    attribute = attributeResult.getReturnedValue();
                }
            }
        }
        return attribute;
    }

    protected abstract E attributeToBean(T attribute);

    protected abstract T beanToAttribute(E bean);

    protected abstract T beanToAttribute(E bean, int id);

    /**
     * includeCounts is the countAccounts query flag; subclasses decide what counting costs and
     * adds.
     */
    protected abstract Function<T, E> getToBeanFunction(boolean includeCounts);
}
