/* Part of the host stand-in (stubs/): gives the assembler of the web resources of the page being built. Not the real host API. */
package com.atlassian.webresource.api.assembler;

public interface PageBuilderService
{
    WebResourceAssembler assembler();
}
