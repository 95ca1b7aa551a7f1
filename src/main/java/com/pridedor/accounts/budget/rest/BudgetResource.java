/*
 * Exposes Target records over REST under /budget in the shape of the deprecated BudgetBean,
 * offering create, read, update and a per-account listing. Each endpoint hands a TargetService
 * call's ServiceOutcome either to RestUtil's error response when invalid or converts the returned
 * targets with TARGET_TO_BEAN. Incoming beans become targets through BEAN_TO_TARGET, which carries
 * the bean's id along.
 */
package com.pridedor.accounts.budget.rest;

import static javax.ws.rs.core.MediaType.APPLICATION_JSON;

import com.atlassian.jira.bc.ServiceOutcome;
import com.google.common.base.Function;
import com.google.common.collect.Collections2;
import com.pridedor.accounts.target.api.Target;
import com.pridedor.accounts.target.api.Target.ScopeType;
import com.pridedor.accounts.target.api.Target.ValueType;
import com.pridedor.accounts.target.api.TargetService;
import com.pridedor.platform.api.service.RestUtil;

import java.util.Collection;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.EnumUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * REST resource for Targets
 */
@Path("/budget")
@Produces(APPLICATION_JSON)
@Consumes(APPLICATION_JSON)
public class BudgetResource {

    private final TargetService targetService;

    @Autowired
    public BudgetResource(TargetService targetService) {
        this.targetService = targetService;
    }

    @POST
    public Response createBudget(BudgetBean budgetBean) {
        return getBudgetResponse(targetService.createTarget(BEAN_TO_TARGET.apply(budgetBean)));
    }

    @GET
    @Path("/{id}")
    public Response getBudgetById(@PathParam("id") int id) {
        return getBudgetResponse(targetService.getTargetById(id));
    }

    @PUT
    @Path("/{id}")
    public Response updateBudget(@PathParam("id") int id, BudgetBean budgetBean) {
        // The id from the path replaces any id in the body by copying the bean; a missing body
        // becomes a null target and the service decides the outcome.
        Target target = BEAN_TO_TARGET.apply(budgetBean != null ? new BudgetBean(budgetBean, id) : null);
        return getBudgetResponse(targetService.updateTarget(target));
    }

    @GET
    @Path("/account/{accountId}")
    public Response getBudgetsByAccount(@PathParam("accountId") int accountId,
                                        @QueryParam("valueType") String valueTypeStr) {
        if (StringUtils.isNotBlank(valueTypeStr)) {
            // The match is case-sensitive and anything that names no ValueType constant falls back
            // to MONEY rather than failing the request.
            ValueType valueType = EnumUtils.isValidEnum(ValueType.class, valueTypeStr) ?
                    EnumUtils.getEnum(ValueType.class, valueTypeStr) : ValueType.MONEY;
            ServiceOutcome<Collection<Target>> budgetsByScopeAndType = targetService.getTargetsByScopeAndType(ScopeType.ACCOUNT, accountId, valueType);
            if (!budgetsByScopeAndType.isValid()) {
                return RestUtil.createErrorResponse(budgetsByScopeAndType);
            }
            // Collections2.transform gives a lazy view, so each target is converted to a bean as
            // the response is written.
            return Response.ok(Collections2.transform(budgetsByScopeAndType.getReturnedValue(), TARGET_TO_BEAN)).build();
        } else {
            ServiceOutcome<Collection<Target>> budgetsByScope = targetService.getTargetsByScope(ScopeType.ACCOUNT, accountId);
            if (!budgetsByScope.isValid()) {
                return RestUtil.createErrorResponse(budgetsByScope);
            }
            return Response.ok(Collections2.transform(budgetsByScope.getReturnedValue(), TARGET_TO_BEAN)).build();
        }
    }

    private Response getBudgetResponse(ServiceOutcome<Target> budgetResult) {
        if (!budgetResult.isValid()) {
            return RestUtil.createErrorResponse(budgetResult);
        }
        return Response.ok(TARGET_TO_BEAN.apply(budgetResult.getReturnedValue())).build();
    }

	/**
	 * These instance fields are set when the resource is constructed, before any request method
	 * runs, so declaring them last is harmless.
	 */
	private Function<BudgetBean, Target> BEAN_TO_TARGET = new Function<BudgetBean, Target>() {
		@Override
		public Target apply(BudgetBean budgetBean) {
			if (budgetBean == null) {
				return null;
			}
			// Value, value type, scope type and scope id go to the builder's constructor and the
			// id is set separately.
			return new Target.Builder(budgetBean.getValue(), budgetBean.getValueType(), budgetBean.getScopeType(), budgetBean.getScopeId())
					.id(budgetBean.getId()).build();
		}
	};
    private Function<Target, BudgetBean> TARGET_TO_BEAN = new Function<Target, BudgetBean>() {
        @Override
        public BudgetBean apply(Target target) {
            return new BudgetBean(target);
        }
    };
}
