/*
 * Abstract base that holds a proxy's host, port, output file and append flag, compares by value
 * over those four, and has a versioned serialized form. writeOn wraps the fields in a class
 * envelope marked with int version 1 and the concrete class name. The static readFrom reads that
 * envelope, maps legacy class names, creates the named subclass through its no-argument
 * constructor, and lets readExternal restore the fields. Subclasses extend readExternal and
 * writeExternal and call the base versions, so the base fields sit inside their own data.
 */
package com.ellelia.stub.proxy;

import com.ellelia.util.HashCodeUtil;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

/**
 * Holds the host, port and file location of a proxy connection.
 * 
 * @see HttpProxyConnection
 * @see JmsProxyConnection
 */
public abstract class ProxyConnection
{
  // Fields

  private static final int VERSION = 3;

  // Members

  private String host;
  /**
   * These defaults matter only on the deserialization path, for fields an older stream leaves out.
   * Version 1 data leaves file as an empty string, and version 1 or 2 data leaves append false.
   */
  private int port = 80;
  private String file = "";
  private boolean append;

  /**
   * Constructor declared for deserialization support. Do not call directly.
   */
  @Deprecated
  protected ProxyConnection() {
    // empty
  }

  public ProxyConnection( String host, int port )
  {
    this( host, port, "" );
  }

  public ProxyConnection( String host, int port, String file )
  {
    this( host, port, file, false );
  }

  public ProxyConnection( String host, int port, String file, boolean append )
  {
    this.host = host;
    this.port = port;
    this.file = file;
    this.append = append;
  }

  // Methods

  public String getHost()
  {
    return host;
  }

  public void setHost( String host )
  {
    this.host = host;
  }

  public int getPort()
  {
    return port;
  }

  public void setPort( int port )
  {
    this.port = port;
  }

  public String getFile()
  {
    return file;
  }

  public void setFile( String file )
  {
    this.file = file;
  }

  public boolean getAppend()
  {
    return append;
  }

  public void setAppend( boolean append )
  {
    this.append = append;
  }

  @Override
  public boolean equals( Object obj )
  {
    boolean ret = false;
    if( this == obj ) {
      ret = true;
    } 
    else if( obj instanceof ProxyConnection ) {
      ProxyConnection other = (ProxyConnection)obj;
      ret = StringUtil.equals( this.host, other.host ) &&
            this.port == other.port &&
            StringUtil.equals( this.file, other.file ) &&
            this.append == other.append;
    }
    return ret;
  }

  @Override
  public int hashCode()
  {
    // append is left out of the hash. Equal objects still hash alike, because equals also requires
    // matching host, port and file.
    return HashCodeUtil.hash( this.host, Integer.valueOf( this.port ), this.file );
  }

  // -----------------------------------------------------------------------    
  //   Serialization code    
  // -----------------------------------------------------------------------    

  public static ProxyConnection readFrom( SerializationInput in ) throws IOException, ClassNotFoundException
  {
    in.startClass();
    final int tver = in.readIntVersion();
    // This envelope version is separate from the per-class byte VERSION, and writeOn always writes
    // 1 here.
    if( tver != 1 ) {
      throw new UnsupportedVersion( tver );
    }

    String name = in.readClassName();
    // Map legacy serialized class names to the current class names.
    if( "com.ellelia.stub.proxy.StubProxy".equals( name ) ) {
      name = ProxyConnection.class.getName();
    } else if( "com.ellelia.stub.proxy.HttpProxy".equals( name ) ) {
      name = HttpProxyConnection.class.getName();
    } else if( "com.ellelia.stub.proxy.JmsProxy".equals( name ) ) {
      name = JmsProxyConnection.class.getName();
    }

    ProxyConnection proxy;
    try {
      // The class is loaded without running its static initializers, and it must be a
      // ProxyConnection subtype before any instance is made. newInstance then invokes its
      // no-argument constructor.
      Class<?> loaded = Class.forName( name, false, ProxyConnection.class.getClassLoader() );
      if( !ProxyConnection.class.isAssignableFrom( loaded ) ) {
        throw new IOException( "Unexpected class: " + name );
      }
      Class<? extends ProxyConnection> clazz = loaded.asSubclass( ProxyConnection.class );
      proxy = clazz.newInstance();
    } 
    catch( InstantiationException e ) {
      throw new IOException( e.getMessage() );
    } 
    catch( IllegalAccessException e ) {
      throw new IOException( e.getMessage() );
    }
    proxy.readExternal( in );
    in.endClass();
    return proxy;
  }
  
  protected void readExternal( SerializationInput in ) throws IOException, ClassNotFoundException
  {
    final int version = in.readByteVersion();
    if( !(version <= VERSION && version >= 1) ) throw new UnsupportedVersion( version );
    switch( version ) {
      // The cases fall through. A version 3 stream reads append, then file, then host and port;
      // version 2 starts at file, and version 1 starts at host. This matches the order
      // writeExternal uses.
      case 3:
        append = in.readBoolean( "append", false );
      case 2:
        file = in.readString( "file", "" );
      case 1:
        this.host = in.readString( "host", "" );
        this.port = in.readInt( "port", 0 );
      default:
    }
  }

  public void writeOn( SerializationOutput out ) throws IOException
  {
    out.startClass( this );
    out.writeIntVersion( 1 );
    out.writeClassName();
    writeExternal( out );
    out.endClass();
  }

  protected void writeExternal( SerializationOutput out ) throws IOException
  {
    // The newest layout, VERSION 3, is always written, so the field order here must stay append,
    // file, host, port to match the fall-through in readExternal.
    out.writeByteVersion( VERSION );
    out.writeBoolean( this.append, "append" );
    out.writeString( this.file, "file", "" );
    out.writeString( this.host, "host", "" );
    out.writeInt( this.port, "port", 0 );
  }
}
