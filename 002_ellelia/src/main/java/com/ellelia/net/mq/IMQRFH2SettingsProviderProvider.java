/*
 * Gives access to an IMQRFH2SettingsProvider through its single getter.
 */
package com.ellelia.net.mq;

public interface IMQRFH2SettingsProviderProvider
{
	public IMQRFH2SettingsProvider getProvider();

}
