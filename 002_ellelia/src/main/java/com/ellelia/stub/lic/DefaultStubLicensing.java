/*
 * Fallback licensing that UStubLic starts with. Every tier and feature flag reports false, so the
 * daily limit computed from it is 0. The license directory is the user's home, and both version
 * queries return empty arrays, not null.
 */
package com.ellelia.stub.lic;

import com.ellelia.util.SystemUtil;

import java.io.File;

public class DefaultStubLicensing implements IStubLicensing {

	public boolean isStub1KEnabled() {
		return false;
	}

	public boolean isStub10KEnabled() {
		return false;
	}

	public boolean isStub25KEnabled() {
		return false;
	}

	public boolean isStub50KEnabled() {
		return false;
	}

	public boolean isStub100KEnabled() {
		return false;
	}

	public boolean isStub500KEnabled() {
		return false;
	}

	public boolean isStub1MillionEnabled() {
		return false;
	}

	public boolean isStubUnlimitedEnabled() {
		return false;
	}

  public File getHomeLicenseDir() {
    return SystemUtil.getUserHome();
  }

  public boolean isValidateEnabled() {
    return false;
  }

  public boolean isVirtualizeEnabled() {
    return false;
  }

  public int[] getVirtualizeVersion() {
    return new int[]{};
  }

  public int[] getSOAtestVersion() {
    return new int[]{};
  }
}
