/*
 * Holds a named group with an id, an active value and a collection of available values, and moves
 * it through SerializationOutput and SerializationInput. writeOn writes an int class version and
 * the runtime class name, then writeExternal writes a byte version and the four fields. readFrom
 * checks the int version, creates the named class by reflection and lets readExternal fill it. The
 * read order must match the write order field for field.
 */
package com.ellelia.stub.deployment;

import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

public class StubDataGroup
{
  private static final int VERSION = 1;
  
  private String _name;
  private String _id;
  private String _active;
  private Collection<String> _available;
  
  /**
   * Required by readFrom, which creates instances through Class.newInstance.
   */
  public StubDataGroup()
  {}
  
  
  public StubDataGroup( String id, String active )
  {
    _id = id;
    _active = active;
  }
  
  public StubDataGroup( String name, String id, String active, Collection<String> available )
  {
    _name = name;
    _id = id;
    _active = active;
    _available = available;
  }

  public String getId()
  {return _id; }
  
  public void setId( String id )
  {_id = id;}
  
  public String getName()
  { return _name;  }
  
  public String getActive()
  { return _active; }

  public void setActive( String active )
  { _active = active;  }

  /**
   * Returns the stored collection itself, so changes by callers affect this group.
   */
  public Collection<String> getAvailable()
  { return _available; }
  
  
  
  public void writeOn( SerializationOutput out )
    throws IOException
  {
    out.startClass( this );
    out.writeIntVersion( VERSION );
    // Writing the runtime class name lets readFrom rebuild a subclass rather than always a
    // StubDataGroup.
    out.writeClassName();
    writeExternal( out );
    out.endClass();
  }
  
  
  /**
   * Subclasses can override this to write more data, keeping the byte version and these four
   * fields first.
   */
  protected void writeExternal( SerializationOutput out )
    throws IOException
  {
    out.writeByteVersion( VERSION );
    out.writeUTF( _name, "name", "" );
    out.writeUTF( _id, "id", "" );
    out.writeUTF( _active, "active", "" );
    out.writeUTF( _available, "available", 0 );
  }
  
  
  @SuppressWarnings( "unchecked" ) 
  public static StubDataGroup readFrom( SerializationInput in )
    throws IOException, ClassNotFoundException
  {
    StubDataGroup group = null;
    in.startClass();
    int classVersion = in.readIntVersion();
    if( classVersion != VERSION ) {
      throw new UnsupportedVersion( classVersion );
    }
    String name = in.readClassName();
    try {
      Class<StubDataGroup> clazz = (Class<StubDataGroup>)Class.forName( name );
      group = clazz.newInstance();
    } catch( InstantiationException e ) {
      throw new IOException( e.getMessage() );
    } catch( IllegalAccessException e ) {
      throw new IOException( e.getMessage() );
    }
    group.readExternal( in );
    in.endClass();
    
    return group;
  }
  
  
  protected void readExternal( SerializationInput in )
    throws IOException, ClassNotFoundException
  {
    int version = in.readByteVersion();
    // Only version 1 is accepted; anything higher or lower is rejected before the fields are read.
    if( (version > VERSION) || (version < VERSION) ) {
      throw new UnsupportedVersion( version );
    }
    switch( version ) {
      case VERSION:
        _name = in.readUTF("name", "" );
        _id = in.readUTF("id", "" );
        _active = in.readUTF("active", "" );
        // Values are read into any collection already present, and a new ArrayList is created only
        // when none exists.
        if( _available == null ) {
          _available = new ArrayList<String>();
        }
        in.readUTF("available", _available, 0 );
        break;
      default:
        throw new UnsupportedVersion( version );
    }
  }

}
