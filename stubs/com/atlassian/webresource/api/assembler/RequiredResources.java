/* Part of the host stand-in (stubs/): requests web resources (by key) and resource contexts for a page. Not the real host API. */
package com.atlassian.webresource.api.assembler;

public interface RequiredResources
{
    RequiredResources requireWebResource(String moduleCompleteKey);

    RequiredResources requireContext(String context);
}
