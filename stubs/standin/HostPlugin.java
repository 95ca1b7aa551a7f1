/* Part of the host stand-in (stubs/): the one installed plug-in, as its descriptor names it. Not the real host API. */
package standin;

import com.atlassian.plugin.Plugin;

public final class HostPlugin implements Plugin
{
    public static final HostPlugin INSTANCE = new HostPlugin();

    private HostPlugin()
    {
    }
}
