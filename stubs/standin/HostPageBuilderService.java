/* Part of the host stand-in (stubs/): records the web resources and contexts the current page requires. Not the real host API. */
package standin;

import java.util.LinkedHashSet;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import com.atlassian.jira.web.ExecutingHttpRequest;
import com.atlassian.webresource.api.assembler.PageBuilderService;
import com.atlassian.webresource.api.assembler.RequiredResources;
import com.atlassian.webresource.api.assembler.WebResourceAssembler;

/**
 * The page is the executing request: its requirements are kept on the request as "context:name" and
 * "resource:key" entries, in order. Outside a request nothing is built, so nothing is recorded.
 */
public class HostPageBuilderService implements PageBuilderService, WebResourceAssembler, RequiredResources
{
    private static final String ATTRIBUTE = HostPageBuilderService.class.getName() + ".required";

    @Override
    public WebResourceAssembler assembler()
    {
        return this;
    }

    @Override
    public RequiredResources resources()
    {
        return this;
    }

    @Override
    public RequiredResources requireWebResource(String moduleCompleteKey)
    {
        record("resource:" + moduleCompleteKey);
        return this;
    }

    @Override
    public RequiredResources requireContext(String context)
    {
        record("context:" + context);
        return this;
    }

    @SuppressWarnings("unchecked")
    private static void record(String requirement)
    {
        HttpServletRequest request = ExecutingHttpRequest.get();
        if (request != null)
        {
            Set<String> required = (Set<String>) request.getAttribute(ATTRIBUTE);
            if (required == null)
            {
                required = new LinkedHashSet<>();
                request.setAttribute(ATTRIBUTE, required);
            }
            required.add(requirement);
        }
    }
}
