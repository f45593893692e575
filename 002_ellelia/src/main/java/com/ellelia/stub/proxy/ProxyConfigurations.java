package com.ellelia.stub.proxy;

import com.ellelia.stub.deployment.Deployable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.SerializationOutputContext;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.Util;
import com.ellelia.xml.XMLSerializationOutput;
import com.ellelia.xml.XMLSerializationOutputCreator;
import com.ellelia.xml.XMLUtil;
import com.ellelia.xtest.logging.api.ParasoftLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Holds deployed ProxyConfigurations keyed by id. Mutators and readers lock this instance.
 */
public class ProxyConfigurations
{
  // Fields
  private static final int VERSION = 1;
  private static final String NL_CONFIG_COUNT = "ProxyConfigurationCount";
  
  // Members
  private final List<ProxyConfiguration> proxyConfigs;

  // Constructors
  public ProxyConfigurations()  
  {  
    proxyConfigs = new LinkedList<ProxyConfiguration>(); 
  } 
  
  // Methods
  /** 
   * Gets a {@link ProxyConfiguration} with the given id. 
   * @param id Id of configuration. 
   * @return Found configuration with matching id, null otherwise. 
   */  
  public ProxyConfiguration getConfiguration( String id )  
  {  
    synchronized( this ) {  
      for( ProxyConfiguration pc : proxyConfigs ) {  
        if( StringUtil.equals( id, pc.getId() ) ) {  
          return pc;   
        }   
      }  
    }  
    return null;  
  }  
   
  /**   
   * Gets a copy of the list of all {@link ProxyConfiguration <code>ProxyConfiguration</code>}s.   
   * @return A new list of all configurations.   
   */    
  public synchronized List<ProxyConfiguration> getConfigurations()  
  {  
    // A copy lets callers iterate without holding the lock while deploy or remove change the list.
    List<ProxyConfiguration> result = new LinkedList<ProxyConfiguration>();  
    result.addAll( proxyConfigs );  
    return result;     
  }  
     
  /**   
   * Adds the given configuration to this <code>ProxyConfigurations</code>.   
   * If a configuration with the same id is already present it is replaced.   
   * If it has no id, its id is set to <code>newUniqueId</code>.   
   *    
   * @param configuration The configuration to add.   
   * @param newUniqueId A unique identifier for use if the given configuration   
   *        does not have its id set. A measure should be taken by the caller   
   *        to make this a unique identifier, as no checks are performed   
   *        in here.   
   */    
  public synchronized void deploy( ProxyConfiguration configuration, String newUniqueId )  
  {  
    if( configuration.hasId() ) {  
      // indexOf uses ProxyConfiguration.equals, which compares ids only. A different instance with
      // the same id is therefore found and replaced in the same position.
      int index = proxyConfigs.indexOf( configuration );  
      if( index > -1 ) {  
        // already have configuration for this, so remove old and add new  
        proxyConfigs.remove( index );  
        proxyConfigs.add( index, configuration );  
      } else {  
        // don't currently have configuration for this, so just add  
        proxyConfigs.add( configuration );  
      }  
    } else {  
      // No duplicate check is made here. The caller must supply an id not already in use.
      configuration.setId( newUniqueId );  
      proxyConfigs.add( configuration );  
    }    
  }  
  
  /**
   * Removes given configuration from configurations.
   */
  public synchronized void removeProxyConfiguration( ProxyConfiguration configuration )
  {
    // Matching is by id through equals, so this removes the first entry with the same id, not
    // necessarily this instance.
    this.proxyConfigs.remove( configuration );
  }
  
  /**
   * Removes configuration with the given id. If it doesn't exist, this does nothing.
   */
  public synchronized void removeProxyConfiguration( String id )
  {
    Iterator<ProxyConfiguration> pcItr = proxyConfigs.iterator();
    while( pcItr.hasNext() ) {
      ProxyConfiguration pc = pcItr.next();
      if( StringUtil.equals( pc.getId(), id ) ) {
        // Iterator removal drops every entry with the id without a
        // ConcurrentModificationException.
        pcItr.remove();
      }
    }
  }
  
  // -----------------------------------------------------------------------  
  //   Serialization code  
  // -----------------------------------------------------------------------  
   
  public static ProxyConfigurations readFrom( SerializationInput in ) throws IOException, ClassNotFoundException  
  {  
    in.startClass();  
    // The class header version is an int and must be exactly 1. The body has its own byte version
    // in readExternal.
    final int tver = in.readIntVersion();  
    if( tver != VERSION ) {  
      throw new UnsupportedVersion( tver );  
    }  
       
    final String name = in.readClassName();  
    ProxyConfigurations pc;  
    try {  
      // Loading does not initialize the class. A name that is not a ProxyConfigurations subclass
      // is rejected before any instance is made.
      Class<?> loaded = Class.forName( name, false, ProxyConfigurations.class.getClassLoader() );  
      if( !ProxyConfigurations.class.isAssignableFrom( loaded ) ) {  
        throw new IOException( "Unexpected class: " + name );  
      }  
      Class<? extends ProxyConfigurations> clazz = loaded.asSubclass( ProxyConfigurations.class );  
      // Needs an accessible no-arg constructor. Reflection failures become IOExceptions carrying
      // only the message.
      pc = clazz.newInstance();  
    } catch( InstantiationException e ) {  
      throw new IOException( e.getMessage() );  
    } catch( IllegalAccessException e ) {  
      throw new IOException( e.getMessage() );  
    }  
    pc.readExternal( in );  
    in.endClass();  
       
    return pc;  
  }  
   
  /**
   * Not synchronized. readFrom calls it only on a freshly created instance.
   */
  protected void readExternal( SerializationInput in ) throws IOException, ClassNotFoundException   
  {  
    final int version = in.readByteVersion();  
    if( !(version <= VERSION && version >= 1) ) throw new UnsupportedVersion( version );  
    switch( version ) {  
      case 1:
        int proxyCount = in.readShort( NL_CONFIG_COUNT, 0 );
        for( int i = 0; i < proxyCount; i++ ) {
          // An entry that is some other Deployable fails this cast with a ClassCastException.
          ProxyConfiguration proxyConfig = (ProxyConfiguration)Deployable.readFrom( in );
          this.proxyConfigs.add( proxyConfig );
        }
      default:  
    }  
  }  
   
  public void writeOn( SerializationOutput out ) throws IOException  
  {  
    // Header order (start, int version, class name) must mirror readFrom.
    out.startClass( this );  
    out.writeIntVersion( VERSION );  
    out.writeClassName();  
    writeExternal( out );  
    out.endClass();  
  }  
   
  protected void writeExternal( SerializationOutput out ) throws IOException   
  {  
    out.writeByteVersion( VERSION );  
    out.writeShort( this.proxyConfigs.size(), NL_CONFIG_COUNT, 0 );
    for( ProxyConfiguration proxy : this.proxyConfigs ) {
       proxy.writeOn( out );
    }
  }  
 
  /**   
   * Serializes this object into its XML representation.   
   * @return An XML representation of this object.   
   */  
  public synchronized String toXML()  
  {  
    SerializationOutput out = null;  
    String productVersion = "0";  
    String spVersion = "0";  
    ByteArrayOutputStream os = new ByteArrayOutputStream();  
    SerializationOutputContext soc = new SerializationOutputContext( productVersion, 
                                       spVersion, new XMLSerializationOutputCreator(), "proxyConfigurations");  
    try {  
      out = new XMLSerializationOutput( os, soc );  
      writeOn( out );  
      out.flush();  
      // The closing root tag is appended after the flushed output, and the XML prolog is then
      // removed.
      String xml = os.toString() + XMLUtil.closeElement( "proxyConfigurations" );  
      return XMLUtil.stripXMLProlog( xml );  
    } catch( IOException e ) {  
      ParasoftLogger.getLogger().error( "Failed to serialize " + Util.debug( this ), e );  
    }  
    // On an IOException the error is logged and an empty proxyConfigurations element is returned,
    // so callers always receive XML.
    return XMLUtil.createElement( "proxyConfigurations", null );  
  }  
 
  /**   
   * Returns true if there is a {@link ProxyConfiguration} with the given id, false otherwise.   
   */  
  public synchronized boolean containsId( String id )  
  {  
    // A null or empty id returns false without scanning.
    if( StringUtil.hasContent( id ) ) {  
      for( ProxyConfiguration pc : proxyConfigs ) {  
        if( id.equals( pc.getId() ) ) {  
          return true;  
        }  
      }  
    }  
    return false;  
  }  
}
