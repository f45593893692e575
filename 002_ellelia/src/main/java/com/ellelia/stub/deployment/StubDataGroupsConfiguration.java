/*
 * Holds the list of data groups for a stub and turns it into XML or binary form with the same
 * serialization framework as StubDataGroup. writeOn and readFrom wrap the body in a class frame
 * with an int version and class name, while writeExternal and readExternal handle a byte version,
 * a group count and then each group's own framed record. toXML runs writeOn against an in-memory
 * XML output and returns the resulting element text.
 */
package com.ellelia.stub.deployment;

import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.SerializationOutputContext;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.Util;
import com.ellelia.xml.XMLSerializationOutput;
import com.ellelia.xml.XMLSerializationOutputCreator;
import com.ellelia.xml.XMLUtil;
import com.ellelia.xtest.logging.api.ParasoftLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class StubDataGroupsConfiguration
{
  private static final int VERSION = 1;
  
  private List<StubDataGroup> _groups = null;
  
  public StubDataGroupsConfiguration()
  { 
    _groups = new LinkedList<StubDataGroup>();
  }

  public void setDataGroups( List<StubDataGroup> groups )
  {
    // A null list is replaced by an empty one, so _groups is not null after this setter.
    if( groups == null ) {
      groups = new LinkedList<StubDataGroup>();
    }
    _groups = groups;
  }
  
  public List<StubDataGroup> getDataGroups()
  {
    return _groups;
  }
  
  protected void writeExternal( SerializationOutput out ) 
    throws IOException
  {
    out.writeByteVersion( VERSION );
    // The count is written before the groups so readExternal knows how many records to read back.
    out.writeShort( _groups.size(),"dataGroupsCount", 0 ); 
    for( StubDataGroup group : _groups ) {
      group.writeOn( out );
    }
  }
  
  
  public void writeOn( SerializationOutput out )
    throws IOException
  {
    out.startClass( this );
    out.writeIntVersion( VERSION );
    out.writeClassName();
    writeExternal( out );
    out.endClass();
  }
  
  /**
   * Create and return the XML representation of this instance.
   *
   * @return String The XML representation.
   */
  public String toXML()
  {
    SerializationOutput out = null;
    // Both version strings given to the output context are "0"; the last constructor argument
    // names the root element, dataGroupsConfigurations.
    String productVersion = "0";
    String spVersion = "0";
    ByteArrayOutputStream os = new ByteArrayOutputStream();
    SerializationOutputContext soc = new SerializationOutputContext( productVersion, spVersion,
                                                                     new XMLSerializationOutputCreator(), "dataGroupsConfigurations" );
    try {
      out = new XMLSerializationOutput( os, soc );
      writeOn( out );
      out.flush();
      // The closing root tag is appended by hand after flushing, and the XML prolog is removed so
      // the text can sit inside the stub element that StubConfiguration.toXML builds.
      String xml = os.toString() + XMLUtil.closeElement( "dataGroupsConfigurations" );
      return XMLUtil.stripXMLProlog( xml );
    } catch( IOException e ) {
      ParasoftLogger.getLogger().error( "Failed to serialize " + Util.debug( this ), e );
      // On a write failure the error is logged and an element named dataGroupsConfigurations,
      // built with null content, is returned instead of throwing.
      return XMLUtil.createElement( "dataGroupsConfigurations", null );
    }
  }

  @SuppressWarnings("unchecked")
  public static StubDataGroupsConfiguration readFrom( SerializationInput in )
    throws IOException, ClassNotFoundException
  {
    in.startClass();
    int classVersion = in.readIntVersion();
    if( classVersion != VERSION ) {
      throw new UnsupportedVersion( classVersion );
    }
    String name = in.readClassName();
    StubDataGroupsConfiguration config = null;
    try {
      Class<StubDataGroupsConfiguration> clazz = (Class<StubDataGroupsConfiguration>)Class.forName( name );
      config = clazz.newInstance();
    } catch( InstantiationException e ) {
      throw new IOException( e.getMessage() );
    } catch( IllegalAccessException e ) {
      throw new IOException( e.getMessage() );
    }
    config.readExternal( in );
    in.endClass();
    return config;
  }

  protected void readExternal( SerializationInput in )
    throws IOException, ClassNotFoundException
  {
    int version = in.readByteVersion();
    if( (version > VERSION) || (version < VERSION) ) {
      throw new UnsupportedVersion( version );
    }
    switch( version ) {
      case VERSION:
        int groupCount = in.readShort("dataGroupsCount", 0 );
        for( int i = 0; i < groupCount; ++i ) {
          // Groups are appended to the existing list, so a freshly created instance, whose
          // constructor starts it empty, ends up with exactly groupCount entries.
          _groups.add( StubDataGroup.readFrom( in ) );
        }
        break;
      default:
        throw new UnsupportedVersion( version );
    }
  }

}
