/* Part of the host stand-in (stubs/): static access to host components for code that is not injected. Not the real host API. */
package com.atlassian.jira.component;

import standin.HostContainer;

public final class ComponentAccessor
{
    private ComponentAccessor()
    {
    }

    public static <T> T getComponent(Class<T> componentClass)
    {
        return HostContainer.getComponent(componentClass);
    }
}
