package com.pridedor.accounts.rates.rest;

import static com.pridedor.accounts.rates.rest.RateBean.BEAN_TO_RATE;
import static com.pridedor.accounts.rates.rest.RateBean.RATE_TO_BEAN;
import static com.pridedor.accounts.rates.rest.RateTableBean.BEAN_TO_RATE_TABLE;
import static com.pridedor.accounts.rates.rest.RateTableBean.RATE_TABLE_TO_BEAN;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.SimpleErrorCollection;
import com.google.common.collect.Collections2;
import com.pridedor.accounts.rates.api.Rate;
import com.pridedor.accounts.rates.api.RateService;
import com.pridedor.accounts.rates.api.RateTable;
import com.pridedor.accounts.rates.api.RateTable.ScopeType;
import com.pridedor.accounts.rates.api.ScopedRateTable;
import com.pridedor.core.rest.api.RestHelper;
import com.pridedor.platform.api.i18n.I18nResources;
import com.pridedor.platform.api.service.RestUtil;
import com.pridedor.platform.api.service.ServiceException;

import java.util.Collection;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.lang.StringUtils;

/**
 * REST endpoints for rate tables and rates. Service failures are turned into error responses,
 * except in the scoped listing, which throws ServiceException.
 */
@Path("ratetable")
@Produces(value = {MediaType.APPLICATION_JSON})
@Consumes(value = {MediaType.APPLICATION_JSON})
public class RateResource {
    private final RateService rateService;
    private final I18nResources i18nResources;

    public RateResource(RateService rateService, I18nResources i18nResources) {
        this.rateService = rateService;
        this.i18nResources = i18nResources;
    }

    /**
     * Creates a rate table
     *
     * @param rateTableBean rate table properties
     * @return JSON representation of the created rate table with its id set, or a list of error messages otherwise
     */
    @POST
    public Response createRateTable(final RateTableBean rateTableBean) {
        return getRateTableResponse(
                rateService.createRateTable(BEAN_TO_RATE_TABLE.apply(rateTableBean)));
    }

    /**
     * Get all the rate tables, or the single rate table for a scope when a scope type is given
     * (the default rate table if no scope id is given)
     *
     * @return JSON list of rate tables or a single rate table, or a list of error messages otherwise
     */
    @GET
    public Response getRateTables(@QueryParam("scopeType") String scopeTypeInput,
                                  @QueryParam("scopeId") String scopeIdInput) {
        // An unknown scope type is rejected; a missing or blank one means no scope filter. The
        // scope id follows the same rule.
        ScopeType scopeType = ScopeType.parseScopeType(scopeTypeInput);
        if (StringUtils.isNotBlank(scopeTypeInput) && scopeType == null) {
            return scopeTypeValidationErrorResponse();
        }

        Integer scopeId = RestHelper.parseInteger(scopeIdInput);
        if (StringUtils.isNotBlank(scopeIdInput) && scopeId == null) {
            return scopeIdValidationErrorResponse();
        }

        if (scopeType != null) {
            // A scope type with no scope id returns the default rate table, not every table of
            // that type.
            if (scopeId == null) {
                ServiceOutcome<RateTable> defaultRateTable = rateService.getDefaultRateTable();
                if (!defaultRateTable.isValid()) {
                    return RestUtil.createErrorResponse(defaultRateTable);
                }
                return Response.ok(RATE_TABLE_TO_BEAN.apply(defaultRateTable.getReturnedValue())).build();
            }

            ServiceOutcome<RateTable> scopeRateTable = rateService.getRateTableByScope(scopeType, scopeId);
            if (!scopeRateTable.isValid()) {
                return RestUtil.createErrorResponse(scopeRateTable);
            }
            return Response.ok(RATE_TABLE_TO_BEAN.apply(scopeRateTable.getReturnedValue())).build();
        }

        ServiceOutcome<Collection<RateTable>> rateTables = rateService.getRateTables();
        if (!rateTables.isValid()) {
            return RestUtil.createErrorResponse(rateTables);
        }
        // Collections2.transform gives a lazy view, so beans are built while the response is
        // serialized.
        return Response.ok(Collections2.transform(rateTables.getReturnedValue(), RATE_TABLE_TO_BEAN)).build();
    }

    /**
     * Get all rate tables scoped to entities (default included)
     *
     * @return JSON tree of rate tables per scope
     */
    @GET
    @Path("scoped")
    public Response getScopedRateTables(@QueryParam("scopeType") String scopeTypeInput) {
        // An unknown scope type is rejected, but a missing one is passed to the service as null.
        ScopeType scopeType = ScopeType.parseScopeType(scopeTypeInput);
        if (StringUtils.isNotBlank(scopeTypeInput) && scopeType == null) {
            return scopeTypeValidationErrorResponse();
        }

        RateTable defaultRateTable = findDefaultRateTable();
        Collection<ScopedRateTable> scopedRateTables = getScopedRateTables(scopeType);

        return Response.ok(ScopedRateTablesBean.from(defaultRateTable, scopedRateTables)).build();
    }

    /**
     * Get all rate tables defined on the global scope
     *
     * @return JSON representation of the rate tables list, or a list of error messages otherwise
     */
    @GET
    @Path("global")
    public Response getGlobalRateTables() {
        ServiceOutcome<Collection<RateTable>> globalRateTables = rateService.getGlobalRateTables();
        if (!globalRateTables.isValid()) {
            return RestUtil.createErrorResponse(globalRateTables);
        }

        return Response.ok(Collections2.transform(globalRateTables.getReturnedValue(), RATE_TABLE_TO_BEAN)).build();
    }

    /**
     * Get the global default currency
     *
     * @return JSON representation of the global default currency, or a list of error messages otherwise
     */
    @GET
    @Path("currency")
    public Response getCurrency() {
        ServiceOutcome<String> globalDefaultCurrencyCode = rateService.getDefaultCurrency();
        if (!globalDefaultCurrencyCode.isValid()) {
            return RestUtil.createErrorResponse(globalDefaultCurrencyCode);
        }

        return Response.ok(new CurrencyBean(globalDefaultCurrencyCode.getReturnedValue())).build();
    }

    /**
     * Get the scope ids used by children of a given parent rate table
     *
     * @param parentRateTableId id of the parent rate table
     * @param scopeTypeStr      scope type of the children
     * @return JSON list of scope ids, or a list of error messages otherwise
     */
    @GET
    @Path("scope/{parentId}")
    public Response getScopeIdsByParentAndScopeType(@PathParam("parentId") int parentRateTableId,
                                                    @QueryParam("scopeType") String scopeTypeStr) {
        // Unlike the other endpoints, an unknown scope type is not rejected here; it is passed on
        // as null and left to the service.
        ScopeType scopeType = ScopeType.parseScopeType(scopeTypeStr);
        ServiceOutcome<Collection<Integer>> usageByScopeType = rateService.getScopeIdsByParentAndScopeType(parentRateTableId, scopeType);

        if (!usageByScopeType.isValid()) {
            return RestUtil.createErrorResponse(usageByScopeType);
        }
        return Response.ok(usageByScopeType.getReturnedValue()).build();
    }

    /**
     * Get the rate table with id rateTableId
     *
     * @param rateTableId id of the rate table to retrieve
     * @return JSON representation of the rate table, or a list of error messages otherwise
     */
    @GET
    @Path("{id}")
    public Response getRateTable(@PathParam("id") final int rateTableId) {
        return getRateTableResponse(rateService.getRateTable(rateTableId));
    }

    /**
     * Update the rate table with id rateTableId
     *
     * @param rateTableId   id of the rate table to update
     * @param rateTableBean rate table properties
     * @return JSON representation of the updated rate table, or a list of error messages otherwise
     */
    @PUT
    @Path("{id}")
    public Response updateRateTable(@PathParam("id") final int rateTableId, final RateTableBean rateTableBean) {
        // The path id replaces any id in the body. A missing body stays null so the service
        // reports it.
        RateTable rateTable = BEAN_TO_RATE_TABLE.apply(rateTableBean != null ? new RateTableBean(rateTableBean, rateTableId) : null);
        return getRateTableResponse(rateService.updateRateTable(rateTable));
    }

    /**
     * Delete the rate table with id rateTableId
     *
     * @param rateTableId id of the rate table to delete
     * @return the result of the deletion, or a list of error messages
     */
    @DELETE
    @Path("{id}")
    public Response deleteRateTable(@PathParam("id") final int rateTableId) {
        ServiceOutcome<Boolean> deleteRateTable = rateService.deleteRateTable(rateTableId);

        if (!deleteRateTable.isValid()) {
            return RestUtil.createErrorResponse(deleteRateTable);
        }
        return Response.ok(deleteRateTable.getReturnedValue()).build();
    }

    /**
     * Create a rate
     *
     * @param rateBean rate properties
     * @return JSON representation of the rate with its id set, or a list of error messages otherwise
     */
    @POST
    @Path("rate")
    public Response createRate(final RateBean rateBean) {
        Rate rate = BEAN_TO_RATE.apply(rateBean);
        return getRateResponse(rateService.createRate(rate));
    }

    /**
     * Get all rates
     *
     * @return JSON list of rates, or a list of error messages otherwise
     */
    @GET
    @Path("rate")
    public Response getRates() {
        ServiceOutcome<Collection<Rate>> rates = rateService.getRates();
        if (!rates.isValid()) {
            return RestUtil.createErrorResponse(rates);
        }
        return Response.ok(Collections2.transform(rates.getReturnedValue(), RATE_TO_BEAN)).build();
    }

    /**
     * Get the rate with id rateId
     *
     * @param rateId id of the rate to retrieve
     * @return the rate, or a list of error messages
     */
    @GET
    @Path("rate/{id}")
    public Response getRate(@PathParam("id") final int rateId) {
        return getRateResponse(rateService.getRate(rateId));
    }

    /**
     * Update the rate with id rateId
     *
     * @param rateId   id of the rate to update
     * @param rateBean rate properties
     * @return JSON representation of the updated rate, or a list of error messages otherwise
     */
    @PUT
    @Path("rate/{id}")
    public Response updateRate(@PathParam("id") final int rateId, final RateBean rateBean) {
        // As with tables, the rate id comes from the path and a missing body is passed on as null.
        Rate rate = BEAN_TO_RATE.apply(rateBean != null ? new RateBean(rateBean, rateId) : null);
        return getRateResponse(rateService.updateRate(rate));
    }

    private Response getRateTableResponse(ServiceOutcome<RateTable> rateTableServiceOutcome) {
        if (!rateTableServiceOutcome.isValid()) {
            return RestUtil.createErrorResponse(rateTableServiceOutcome);
        }

        return Response.ok(RATE_TABLE_TO_BEAN.apply(rateTableServiceOutcome.getReturnedValue())).build();
    }

    private Response getRateResponse(ServiceOutcome<Rate> rateServiceOutcome) {
        if (!rateServiceOutcome.isValid()) {
            return RestUtil.createErrorResponse(rateServiceOutcome);
        }

        return Response.ok(RATE_TO_BEAN.apply(rateServiceOutcome.getReturnedValue())).build();
    }

    // Throws instead of returning an error response, so the scoped endpoint fails as a whole when
    // the default table cannot be read.
    private RateTable findDefaultRateTable() {
        ServiceOutcome<RateTable> outcome = rateService.getDefaultRateTable();

        if (!outcome.isValid()) {
            throw new ServiceException(outcome.getErrorCollection());
        }

        return outcome.get();
    }

    private Collection<ScopedRateTable> getScopedRateTables(ScopeType scopeType) {
        ServiceOutcome<Collection<ScopedRateTable>> outcome = rateService.getScopedRateTables(scopeType);

        if (!outcome.isValid()) {
            throw new ServiceException(outcome.getErrorCollection());
        }

        return outcome.get();
    }

    private Response scopeTypeValidationErrorResponse() {
        return validationErrorResponse("scopeType", "tempo-accounts.ratetable.error.scopeType.invalid");
    }

    private Response scopeIdValidationErrorResponse() {
        return validationErrorResponse("scopeId", "tempo-accounts.ratetable.error.scopeId.invalid");
    }

    // Errors are added with no reason of their own; the response is marked as a validation failure
    // as a whole.
    private Response validationErrorResponse(final String field, final String errorKey) {
        ErrorCollection errorCollection = new SimpleErrorCollection();
        errorCollection.addError(field, i18nResources.getText(errorKey));
        return RestUtil.createErrorResponse(errorCollection, ErrorCollection.Reason.VALIDATION_FAILED);
    }
}
