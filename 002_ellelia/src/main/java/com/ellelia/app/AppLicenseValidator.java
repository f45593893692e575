package com.ellelia.app;

import com.ellelia.password.Password;
import com.ellelia.util.LicenseValidatorUtil;

/**
 * The AppLicenseValidator class delegates validation of the license password to the current validator.
 */
public  class AppLicenseValidator {

	static {
		// Runs once, when this class is first initialized. A validator set directly through
		// LicenseValidatorUtil before then is replaced here; one set through setValidator below is
		// not, because calling it initializes the class first.
		LicenseValidatorUtil.setValidator(new DefaultLicenseValidator());
	}
	
	public static LicenseValidator getValidator() {
		// The cast throws ClassCastException if LicenseValidatorUtil holds a validator that does
		// not implement LicenseValidator.
		return (LicenseValidator) LicenseValidatorUtil.getValidator();
	}
	
	public static void setValidator(LicenseValidator newValidator) {
		LicenseValidatorUtil.setValidator(newValidator);
	}

	/**
	 * Every method below looks up the current validator on each call, so a setValidator call takes
	 * effect for all later calls at once.
	 */
	public static boolean retrieveAndCheckPassword() {
		return getValidator().retrieveAndCheckPassword();
	}

	public static boolean checkPassword(Password password) {
		return getValidator().checkPassword(password);
	}

	public static boolean checkServerPassword(Password password) {
		return getValidator().checkServerPassword(password);
	}

	public static boolean validate(Password password) {
		return getValidator().validate(password);
	}
	
	public static String[] getCurrentlyLicensedFeatures(Password password) {
		return getValidator().getCurrentlyLicensedFeatures(password);
	}
	
	public static String[] getProductFeatureList() {
		return getValidator().getProductFeatureList();
	}

	public static String[] getVirtualUserLevels() {		
		return getValidator().getVirtualUserLevels();
	}
	
	public static boolean isFeatureEnabled(Password password, String feature) {
		return getValidator().isFeatureEnabled(password, feature);
	}
	
	public static boolean isVUConfigurable(Password password) {
		return getValidator().isVUConfigurable(password);
	}

	public static boolean isVUEnabled(Password password) {
		return getValidator().isVUEnabled(password);
	}
	
	public static boolean isGRSEnabled() {
		return getValidator().isGRSEnabled();
	}
	
	public static boolean isServerEnabled() {
		return getValidator().isServerEnabled();
	}
	
	public static boolean isRuleCreationEnabled() {
		return getValidator().isRuleCreationEnabled();
	}
	
	public static int getMaxVirtualUsers() {
		return getValidator().getMaxVirtualUsers();
	}
	
	public static void setMaxVirtualUsers(int max) {
		getValidator().setMaxVirtualUsers(max);
	}

	public static void startPasswordCheckTask() {
		getValidator().startPasswordCheckTask();
	}

	public static void cancelPasswordCheckTask() {
		getValidator().cancelPasswordCheckTask();
	}

	public static void releaseLicenseServerLicense() {
		getValidator().releaseLicenseServerLicense();
	}

	public static boolean isUsingCommandLineLicense() {
		return getValidator().isUsingCommandLineLicense();
	}

	public static void setUseCommandLineLicense(boolean useCommandLineLicense) {
		getValidator().setUseCommandLineLicense(useCommandLineLicense);
	}

	public static boolean isWebServiceEnabled() {
		return getValidator().isWebServiceEnabled();
	}
	
	public static boolean isStubServerEnabled() {
		return getValidator().isStubServerEnabled();
	}
	
	public static boolean isVirtualizeEnabled() {
		return getValidator().isVirtualizeEnabled();
	}
	
}
