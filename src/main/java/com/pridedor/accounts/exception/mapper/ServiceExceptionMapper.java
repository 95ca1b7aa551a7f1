/*
 * Exposes the shared core service exception mapper as a JAX-RS provider, unchanged.
 */
package com.pridedor.accounts.exception.mapper;

import javax.ws.rs.ext.Provider;

@Provider
public class ServiceExceptionMapper extends com.pridedor.core.rest.exception.mappers.ServiceExceptionMapper
{
}
