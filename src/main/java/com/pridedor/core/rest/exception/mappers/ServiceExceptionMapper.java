package com.pridedor.core.rest.exception.mappers;

import com.pridedor.platform.api.service.RestUtil;
import com.pridedor.platform.api.service.ServiceException;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;

/**
 * Answers a {@link ServiceException} thrown by a REST resource with the error response its errors
 * imply.
 */
public class ServiceExceptionMapper implements ExceptionMapper<ServiceException> {

    @Override
    public Response toResponse(ServiceException exception) {
        // No reason is passed, so the error collection's own reasons choose the status.
        return RestUtil.createErrorResponse(exception.getErrorCollection(), null);
    }
}
