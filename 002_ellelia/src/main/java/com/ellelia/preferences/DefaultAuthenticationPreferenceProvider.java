/*
 * Fixed authentication defaults: each getter returns an empty string, zero or false, and each
 * setter discards its argument, so none of these values can change.
 */
package com.ellelia.preferences;

/**
 * Default authentication settings: no authentication and empty credentials.
 */
public class DefaultAuthenticationPreferenceProvider implements AuthenticationPreferenceProvider {

	public String getUsernameStr() {
		return "";
	}
	public void setUsername(String username) {};
	public String getPasswordStr() {
		return "";
	};
	public void setPassword(String password) {};

	public String getServiceStr() {
		return "";
	}
	public void setService(String service) {};

	public int getAuthType() {
		return 0;
	}
	public void setAuthType(int authType) {};
	
	public boolean getUseAuth() {
		return false;
	}
	public void setUseAuth(boolean b) {};
	
}
