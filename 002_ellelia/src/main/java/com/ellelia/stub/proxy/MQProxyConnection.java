/*
 * Ties a proxy connection to MQ proxy settings. The constructor hands the settings' server host
 * and port to the base class, and the display and toString text come from the settings.
 * Serialization writes a version byte, the base fields, then the settings, and readExternal reads
 * them back in that same order.
 */
package com.ellelia.stub.proxy;

import com.ellelia.net.ProxySettings;
import com.ellelia.net.mq.MQProxySettings;
import com.ellelia.stub.StubConstants;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

public class MQProxyConnection extends ProxyConnection
{
  // Fields

  private static final int VERSION = 1;

  // Members

  private MQProxySettings _settings;

  /**
   * Default constructor declared for deserialization support. Do not call directly.
   */
  @Deprecated
  public MQProxyConnection() {
    // empty
  }

  public MQProxyConnection(MQProxySettings settings)
  {
    // Host and port are copied into the base fields once, so later changes to the settings' server
    // settings do not reach them. The base constructor chain leaves file empty and append false.
    super( settings.getServerSettings().getHost(), settings.getServerSettings().getPort() );
    _settings = settings;
  }

  // Methods

  /**
   * Gets a String representation of this ProxyConnection suitable for UI display.
   */
  public String getDisplayString()
  {
    return _settings.getProxyDisplayString();
  }

  @Override
  public String toString()
  {
    return StubConstants.get( "connection.mq", _settings.getProxyDisplayString(), _settings.getServiceDisplayString() );
  }

  public MQProxySettings getSettings()
  {
    return _settings;
  }

  @Override
  public boolean equals( Object obj )
  {
    // Base equality (host, port, file, append) must hold first. The inherited hashCode stays
    // consistent, because equal objects share those base fields.
    if( super.equals( obj ) && obj instanceof MQProxyConnection ) {
      MQProxyConnection other = (MQProxyConnection)obj;
      return _settings.equals( other._settings );
    } 
    else {
      return false;
    }
  }

  @Override
  protected void readExternal( SerializationInput in ) throws IOException, ClassNotFoundException
  {
    final int version = in.readByteVersion();
    // Only version 1 passes this check, so the switch below can reach case 1 alone.
    if( !(version <= VERSION && version >= 1) ) throw new UnsupportedVersion( version );
    super.readExternal( in );
    switch( version ) {
      case 1:
        // A stream that holds a different ProxySettings subtype fails here with a
        // ClassCastException.
        _settings = (MQProxySettings)ProxySettings.readFrom( in );
      default:
    }
  }

  @Override
  protected void writeExternal( SerializationOutput out ) throws IOException
  {
    // This order must mirror readExternal: version byte, then base fields, then settings.
    out.writeByteVersion( VERSION );
    super.writeExternal( out );
    _settings.writeOn( out );
  }
}
