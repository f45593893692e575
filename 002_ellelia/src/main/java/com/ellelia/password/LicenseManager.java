package com.ellelia.password;

import com.ellelia.util.AppLogger;
import com.ellelia.util.LicenseProvider;
import com.ellelia.util.Util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * License manager -- obtain license information concerning a user.<br>
 *
 */
public class LicenseManager {
	/**
	 * Created on the first getInstance call and reused. The static methods below never use it.
	 */
	private static LicenseManager manager;

	/**
	 * Reference to the name of provider for IONA licensing system.
	 */
	private static final String NL_IONA_LICENSE_PROVIDER= "com.ellelia.password.iona.IonaLicenseProvider"; //$NON-NLS-1$
	/**
	 * The name of the method returning an instance of a license provider.
	 */
	private static final String NL_IONA_LICENSE_PROV_METHOD= "getInstance"; //$NON-NLS-1$

	/**
	 * Built-in license provider
	 **/
	public static final int PROVIDER_PARASOFT= 0;
	/**
	 * IONA license provider
	 **/
	public static final int PROVIDER_IONA= 1;

	/**
	 * Hidden constructor.
	 */
	private LicenseManager() {
		super();
	}

	/**
	 * Returns an instance of LicenseManager.
	 */
	public static LicenseManager getInstance() {
		if (manager == null) {
			manager= new LicenseManager();
		}

		return manager;
	}

	/**
	 * @param provId Id of the LicenseProvider to initialize.
	 * @param value Initialization value.
	 * @see #PROVIDER_IONA
	 * @see #PROVIDER_PARASOFT
	 **/
	public static void init(int provId, String value) {
		// With PROVIDER_PARASOFT the lookup gives null, so this does nothing.
		LicenseProvider provider= getLicenseProvider(provId);
		if (provider != null) {
			provider.init(value);
		}
	}

	/**
	 * Check availability of a given licence provider.
	 * @param provider A provider id to check, one of {@link LicenseManager#PROVIDER_IONA} or {@link LicenseManager#PROVIDER_PARASOFT}
	 * @return <i>TRUE</i> if the provider is available, <i>FALSE</i> if it is not.
	 */
	public static boolean checkProviderAvailability(int provider) {
		// PROVIDER_PARASOFT always reports unavailable, since its lookup returns null.
		if (getLicenseProvider(provider) == null) {
			return false;
		}

		return true;
	}

	/**
	 * Check availability of a license for a tool described by {@link Password}.
	 * @param password A valid {@link Password} object describing the tool
	 * @param provId one of {@link LicenseManager#PROVIDER_IONA} or {@link LicenseManager#PROVIDER_PARASOFT}
	 * @return <i>TRUE</i> if the license is valid, <i>FALSE</i> if invalid
	 */
	public static boolean isValid(Password password, int provId) {
		// The password is read only when a provider exists, so for PROVIDER_PARASOFT even a null
		// password just gives false.
		LicenseProvider provider= getLicenseProvider(provId);

		if (provider != null) {
			return provider.isValid(password.getAppName(), password.getToolName(), password.getMajor(), password.getMinor());
		}

		return false;
	}

	/**
	 * Obtain a {@link LicenseProvider} of a given type.
	 * @param provId Integer describing the license provider to be returned, one of {@link LicenseManager#PROVIDER_IONA} or {@link LicenseManager#PROVIDER_PARASOFT}
	 * @return LicenseProvider
	 */
	private static LicenseProvider getLicenseProvider(int provId) {
		// Nothing is cached: every call repeats the lookup, and for IONA it reflects and calls
		// getInstance again.
		switch (provId) {
			case PROVIDER_PARASOFT :
				return null;

			case PROVIDER_IONA :
				// The IONA provider is looked up by reflection, since it may not be present.
				try {
					Class providerClass= Class.forName(NL_IONA_LICENSE_PROVIDER);
					// Null parameter types and arguments mean a no-argument getInstance, invoked
					// statically.
					Method method= providerClass.getMethod(NL_IONA_LICENSE_PROV_METHOD, null);

					Object provider= method.invoke(null, null);

					if (provider instanceof LicenseProvider) {
						return (LicenseProvider) provider;
					}
					if (provider == null) { // No exception, but no object either... It happens!
						return null;
					}
					AppLogger.firewall("Got something that is not a LicenseProvider " + Util.debug(provider)); //$NON-NLS-1$
					return null;
				} catch (NoClassDefFoundError e) { // This code is sometimes called when there is no IonaLicenseProvider around
					return null;
				} catch (ClassNotFoundException e) { // This code is sometimes called when there is no IonaLicenseProvider around
					return null;
				} catch (SecurityException e) {
					return null;
				} catch (NoSuchMethodException e) {
					AppLogger.logException(e);
					return null;
				} catch (IllegalArgumentException e) {
					AppLogger.logException(e);
					return null;
				} catch (IllegalAccessException e) {
					AppLogger.logException(e);
					return null;
				} catch (InvocationTargetException e) {
					AppLogger.logException(e);
					return null;
				}

			default :
				// Any other id is logged and treated as unavailable.
				AppLogger.firewall("Unknown provider: " + provId); //$NON-NLS-1$
				return null;
		}
	}
}
