/*
 * Provides a validator that grants nothing: each query returns false, zero or null, and each
 * setter and task method does nothing, so callers see no features, no virtual users and no expiry.
 * Because no state is kept, a setter has no effect on its getter; setMaxVirtualUsers(5) followed
 * by getMaxVirtualUsers() still returns 0.
 */
package com.ellelia.util;

import java.util.Date;

public class DefaultBaseLicenseValidator implements IBaseLicenseValidator {
	@Override
	public void cancelPasswordCheckTask() {
		// no-op
	}

	public long getDemoExpiration() {
		// Returns 0, and getEvaluationExpiration returns null, so callers comparing either against
		// the current time must handle those values.
		return 0;
	}

	public Date getEvaluationExpiration() {
		return null;
	}

	@Override
	public int getMaxVirtualUsers() {
		return 0;
	}

	@Override
	public String[] getProductFeatureList() {
		// Returns null, not an empty array, and so does getVirtualUserLevels; callers that loop
		// over either result need a null check.
		return null;
	}

	public boolean getUseEvaluationLicense() {
		return false;
	}

	@Override
	public String[] getVirtualUserLevels() {
		return null;
	}

	public boolean hasEvaluationLicense() {
		return false;
	}

	@Override
	public boolean isGRSEnabled() {
		return false;
	}

	public boolean isGroupwareEnabled() {
		return false;
	}

	@Override
	public boolean isRuleCreationEnabled() {
		return false;
	}

	public boolean isSecurityEnabled() {
		return false;
	}

	@Override
	public boolean isServerEnabled() {
		return false;
	}

	@Override
	public boolean isUsingCommandLineLicense() {
		return false;
	}

	public boolean isWebBoxEnabled() {
		return false;
	}

	@Override
	public void releaseLicenseServerLicense() {
		// no-op

	}

	@Override
	public boolean retrieveAndCheckPassword() {
		// Reports that the check did not pass, since no password is ever looked up.
		return false;
	}

	public void setAllowEvaluationLicense(boolean allowEvaluationLicense) {
		// no-op
	}

	@Override
	public void setMaxVirtualUsers(int maxVirtualUsers) {
		// no-op
	}

	@Override
	public void setUseCommandLineLicense(boolean useCommandLineLicense) {
		// no-op
	}

	public void setUseEvaluationLicense(boolean useEvaluationLicense) {
		// no-op
	}

	@Override
	public void startPasswordCheckTask() {
		// no-op
	}

	@Override
	public boolean isWebServiceEnabled() {
		return false;
	}

	@Override
	public boolean isSOAtestJtestConnectEnabled() {
		return false;
	}

	@Override
	public boolean isStubServerEnabled() {
		return false;
	}

	@Override
	public boolean isVirtualizeEnabled() {
		return false;
	}

	@Override
	public boolean isStubDesktopEnabled() {
		return false;
	}

	@Override
	public boolean isStub1KEnabled() {
		return false;
	}

	@Override
	public boolean isStub10KEnabled() {
		return false;
	}

	@Override
	public boolean isStub25KEnabled() {
		return false;
	}

	@Override
	public boolean isStub50KEnabled() {
		return false;
	}

	@Override
	public boolean isStub100KEnabled() {
		return false;
	}

	@Override
	public boolean isStub500KEnabled() {
		return false;
	}

	@Override
	public boolean isStub1MillionEnabled() {
		return false;
	}

	@Override
	public boolean isStubUnlimitedEnabled() {
		return false;
	}

	@Override
	public boolean isMessagePacksEnabled() {
		return false;
	}

	public boolean isValidateEnabled() {
		return false;
	}

}
