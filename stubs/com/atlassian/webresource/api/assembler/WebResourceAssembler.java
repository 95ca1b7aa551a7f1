/* Part of the host stand-in (stubs/): collects the web resources a page needs. Not the real host API. */
package com.atlassian.webresource.api.assembler;

public interface WebResourceAssembler
{
    RequiredResources resources();
}
