package com.ellelia.stub.proxy;

import com.ellelia.stub.deployment.Deployable;
import com.ellelia.stub.message.AbstractProxyRouter;
import com.ellelia.util.HashCodeUtil;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

/**
 * ProxyConfiguration is a deployable container for a collection of proxy connections.
 */
public class ProxyConfiguration extends Deployable
{
  // Fields

  private static final int VERSION = 1;
  private static final String NL_NAME_DEFAULT = "Proxy";
  private static final String NL_PROXY_COUNT = "proxyCount";

  /**
   * Only the proxies are serialized. Routers and the recording flag are lost on a round trip.
   */
  private List<ProxyConnection> _proxies;
  /**
   * Null until setRouters is called. Neither constructor sets it.
   */
  private List<AbstractProxyRouter> _routers;

  private boolean _recording = false;

  // Constructors

  public ProxyConfiguration()
  {
    this( NL_NAME_DEFAULT );
  }

  public ProxyConfiguration( String name )
  {
    super( name );
    _proxies = new LinkedList<ProxyConnection>();
    _name = name;
  }

  // Methods

  /**
   * Returns true if currently recording.
   */
  public boolean isRecording()
  {
    return _recording;
  }

  /**
   * Sets whether this ProxyConfiguration is recording.
   */
  public void setRecording( boolean recording )
  {
    _recording = recording;
  }

  /**
   * Gets the proxy routers of this ProxyConfiguration.
   */
  public List<AbstractProxyRouter> getRouters() 
  {
    return _routers;
  }
  
  /**
   * Sets routers to a list of ProxyRouters.
   */
  public void setRouters( List<AbstractProxyRouter> routers )
  {
    _routers =  routers;
  }

  /**
   * Gets a list of all registered ProxyConnections.
   */
  public List<ProxyConnection> getProxies()
  {
    // Returns the live list, not a copy, so callers' changes affect this configuration.
    return _proxies;
  }

  /**
   * Adds a new proxy connection to this ProxyConfiguration.
   */
  public void addProxy( ProxyConnection proxy )
  {
    _proxies.add( proxy );
  }

  /**
   * Removes all proxy connections from this ProxyConfiguration.
   */
  public void clear()
  {
    _proxies.clear();
  }

  // -----------------------------------------------------------------------    
  //   Object methods    
  // -----------------------------------------------------------------------    

  @Override
  public boolean equals( Object other )
  {
    // Identity is the id alone. Name and proxies are ignored, so configurations with the same id
    // are equal. ProxyConfigurations.deploy relies on this.
    if( other instanceof ProxyConfiguration ) {
      return StringUtil.equals( ((ProxyConfiguration)other).getId(), this.getId() );
    } 
    else {
      return false;
    }
  }

  @Override
  public int hashCode()
  {
    return HashCodeUtil.hash( getId() );
  }

  // -----------------------------------------------------------------------    
  //   Serialization code    
  // -----------------------------------------------------------------------    

  @Override
  protected void readExternal( SerializationInput in ) throws IOException, ClassNotFoundException
  {
    final int version = in.readByteVersion();
    if( !(version <= VERSION && version >= 1) ) throw new UnsupportedVersion( version );
    super.readExternal( in );
    switch( version ) {
      case 1:
        // The count is stored as a short and must match the writeShort call in writeExternal.
        int proxyCount = in.readShort( NL_PROXY_COUNT, 0 );
        for( int i = 0; i < proxyCount; i++ ) {
          ProxyConnection proxy = ProxyConnection.readFrom( in );
          // Appends to the existing list, so reading into an instance that already has proxies
          // keeps the old ones.
          this._proxies.add( proxy );
        }
      default:
    }
  }

  @Override
  protected void writeExternal( SerializationOutput out ) throws IOException
  {
    // Order is version byte, Deployable fields, proxy count, then each proxy. readExternal reads
    // in the same order.
    out.writeByteVersion( VERSION );
    super.writeExternal( out );
    out.writeShort( this._proxies.size(), NL_PROXY_COUNT, 0 );
    for( ProxyConnection proxy : this._proxies ) {
      proxy.writeOn( out );
    }
  }

  /**
   * Gets the default name of a ProxyConfiguration.
   */
  public static String getDefaultName()  
  {  
    return NL_NAME_DEFAULT;  
  }  
}
