package com.ellelia.xtest.common.ui.autoconf;

import com.ellelia.xtest.preference.api.autoconf.IAutoconfigSettingsProvider;

/**
 * An autoconfiguration provider that also tells which server the settings came from.
 */
public interface IAutoconfigSettingsProviderUI extends IAutoconfigSettingsProvider
{
  /** The server the settings came from. */
  IAutoconfServerInfoProvider getServerInfo();

  /**
   * Names a server.
   */
  interface IAutoconfServerInfoProvider
  {
    String getServerName();

    /** The port, as text. */
    String getServerPort();
  }
}
