/* Part of the host stand-in (stubs/): the host's licence answer: no product of the family has a valid licence, always. Not the real host API. */
package standin;

import com.pridedor.core.license.api.TempoCoreLicenseService;

public final class NoLicenseService implements TempoCoreLicenseService
{
    /** Always false; no setting, key, date or class changes that. */
    @Override
    public boolean hasAnyTempoProductValidLicense()
    {
        return false;
    }
}
