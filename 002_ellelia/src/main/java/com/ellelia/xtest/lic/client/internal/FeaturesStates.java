package com.ellelia.xtest.lic.client.internal;

import com.ellelia.xtest.lic.client.LicenseStatus;
import com.ellelia.xtest.services.api.license.LicenseFeature;

/**
 * The status of each licence feature, as a licence server gave it. No licence server client is
 * part of this build, so every feature is refused.
 */
public class FeaturesStates
{
  /** The status of the feature: refused. */
  public LicenseStatus getState(LicenseFeature feature)
  {
    return LicenseStatus.refused(null);
  }
}
