/* Part of the host stand-in (stubs/): the page builder the actions ask for web resources and contexts; this host serves no web resources. Not the real host API. */
package standin;

import com.atlassian.webresource.api.assembler.PageBuilderService;
import com.atlassian.webresource.api.assembler.RequiredResources;
import com.atlassian.webresource.api.assembler.WebResourceAssembler;

public class HostPageBuilderService implements PageBuilderService, WebResourceAssembler, RequiredResources
{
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
        return this;
    }

    @Override
    public RequiredResources requireContext(String context)
    {
        return this;
    }
}
