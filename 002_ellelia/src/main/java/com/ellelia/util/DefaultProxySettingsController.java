/*
 * Sets no proxy: setProxy returns false and resetProxy does nothing.
 */
package com.ellelia.util;

import java.net.URL;

public class DefaultProxySettingsController implements ProxySettingsController {
	@Override
	public boolean setProxy(URL url) {
		return false;
	}

	@Override
	public void resetProxy() {
		// no-op
	}
}
