/* Part of the host stand-in (stubs/): the cross-product project API over the host's projects. Not the real host. */
package standin;

import java.util.Collection;
import java.util.stream.Collectors;

import com.atlassian.sal.api.project.ProjectManager;

public class HostSalProjectManager implements ProjectManager
{
    @Override
    public Collection<String> getAllProjectKeys()
    {
        return HostData.get().allProjects().stream().map(project -> project.key).collect(Collectors.toList());
    }
}
