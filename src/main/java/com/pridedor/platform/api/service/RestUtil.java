package com.pridedor.platform.api.service;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.util.ErrorCollection;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * Turns failed outcomes and error collections into REST responses. The status follows the errors'
 * reason (validation failed 400, not found 404, forbidden 403, not logged in 401; none 400); the
 * JSON body is {@code {"errorMessages": [...], "errors": {field: message}}}.
 */
public final class RestUtil {

    private RestUtil() {
    }

    public static Response createErrorResponse(ServiceOutcome<?> outcome) {
        // The outcome's errors and their reasons decide the response.
        return createErrorResponse(outcome.getErrorCollection(), null);
    }

    /**
     * @param reason the reason that decides the status; without one, the collection's own reasons decide.
     */
    public static Response createErrorResponse(ErrorCollection errors, ErrorCollection.Reason reason) {
        // An explicit reason overrides every reason in the collection.
        Collection<ErrorCollection.Reason> reasons = reason != null ? ImmutableList.of(reason) : errors.getReasons();
        return createResponse(toStatus(reasons), errors.getErrorMessages(), errors.getErrors());
    }

    /**
     * An unexpected failure: 500 with the exception's message.
     */
    public static Response createErrorResponse(RuntimeException e) {
        // A message-less exception reports its class name, e.g. a bare NullPointerException gives
        // "java.lang.NullPointerException".
        String message = e.getMessage() != null ? e.getMessage() : e.getClass().getName();
        return createResponse(Response.Status.INTERNAL_SERVER_ERROR.getStatusCode(),
                ImmutableList.of(message), ImmutableMap.of());
    }

    private static Response createResponse(int status, Collection<String> messages, Map<String, String> fieldErrors) {
        Map<String, Object> body = new LinkedHashMap<>();
        // Both parts are copied, so the body does not share the caller's collections; the map
        // keeps field order.
        body.put("errorMessages", ImmutableList.copyOf(messages));
        body.put("errors", new LinkedHashMap<>(fieldErrors));
        return Response.status(status).entity(body).type(MediaType.APPLICATION_JSON_TYPE).build();
    }

    /**
     * With several reasons the most severe one decides; without any the request was bad (400).
     */
    private static int toStatus(Collection<ErrorCollection.Reason> reasons) {
        // A collection without reasons yields null here, which is answered with 400.
        ErrorCollection.Reason worst = ErrorCollection.Reason.getWorstReason(reasons);
        return worst == null ? Response.Status.BAD_REQUEST.getStatusCode() : worst.getHttpStatusCode();
    }
}
