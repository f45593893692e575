package com.ellelia.password;

import com.ellelia.xtest.application.api.tool.IApplicationTool;
import com.ellelia.xtest.lic.client.internal.FeaturesStates;
import com.ellelia.xtest.services.api.license.LicenseEdition;
import com.ellelia.xtest.services.api.license.LicenseFeature;
import com.ellelia.xtest.services.api.license.LicensedToolInfo;

/**
 * A license found in some directory, tying a tool to its editions and licensed features.
 */
public interface IApplicationLicense {
	public LicensedToolInfo getLicensedToolInfo();
	
	/**
	 * @return an array containing all license editions associated with 
	 * this license.  Each edition is represented by an ID, and its value
	 * is the value provided by the cross-product specified edition field.
	 */
	public LicenseEdition[] getLicenseEditions();
	
	/**
	 * The main feature is the one which matches the base tool, or the
	 * first feature found associated with the base tool.
	 * @return the main feature.
	 */
	public LicenseFeature getMainFeature();
	/**
	 * All features of the license; getMainFeature picks one of them.
	 */
	public LicenseFeature[] getAllFeatures();
	/**
	 * @return the IApplicationTool associated with this license.
	 */
	public IApplicationTool getApplicationTool();
	
	/**
	 * @return String path to the directory where this IApplicationLicense
	 * was discovered.
	 */
	public String getLicenseDirectory();
	
	public String verifyFeatures(FeaturesStates features, String sharedTempDir);

}
