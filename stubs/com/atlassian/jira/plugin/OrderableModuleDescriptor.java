/* Part of the host stand-in (stubs/): a module descriptor with a position among its kind. Not the real host API. */
package com.atlassian.jira.plugin;

public interface OrderableModuleDescriptor
{
    /** Lower orders come first. */
    int getOrder();
}
