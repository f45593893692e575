package com.ellelia.xtest.lic.client.internal;

import com.ellelia.xtest.common.async.AsyncParams;
import com.ellelia.xtest.lic.client.LicenseDefinitionStorage;
import com.ellelia.xtest.lic.client.LicenseStatus;

/**
 * Stand-in for the client of the network licence server (and of the native licence code behind
 * the machine identity). No licence server client is part of this build, so it always refuses:
 * the licence status is never OK, no feature is granted, and there is no machine identity.
 * Nothing here can make a licence check pass.
 */
public class InternalLicenseManager
{
  private static final String NL_NO_MACHINE_ID = "unavailable (no native licence code)";

  private final LicenseDefinitionStorage storage;
  private final FeaturesStates featuresStates = new FeaturesStates();

  public InternalLicenseManager(LicenseDefinitionStorage storage)
  {
    this.storage = storage;
  }

  public LicenseDefinitionStorage getStorage()
  {
    return storage;
  }

  /** Prepares the client; there is nothing to prepare. */
  public void doInitialize()
  {
  }

  /**
   * Asks the licence server for a licence. There is no licence server client, so nothing is
   * granted.
   */
  public void activateLicense(Object feature, AsyncParams params)
  {
  }

  /** Gives back a licence taken from the licence server; none is ever taken. */
  public void releaseLicense(AsyncParams params)
  {
  }

  /**
   * The result of asking for the licence status: always refused.
   */
  public StatusResult getLicenseStatus(AsyncParams params)
  {
    return new StatusResult(LicenseStatus.refused(null));
  }

  /** The features granted: none. */
  public FeaturesStates getFeaturesStates()
  {
    return featuresStates;
  }

  /**
   * The identity of this machine as licences name it. The native licence code that computes it
   * is not available, so no machine has an identity: the text says so, and no licence can name
   * this machine.
   */
  public static String getMachineId()
  {
    return NL_NO_MACHINE_ID;
  }

  /**
   * The answer to a status request.
   */
  public static final class StatusResult
  {
    private final LicenseStatus status;

    StatusResult(LicenseStatus status)
    {
      this.status = status;
    }

    public LicenseStatus getStatus()
    {
      return status;
    }
  }
}
