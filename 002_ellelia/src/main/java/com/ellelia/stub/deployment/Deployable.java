/*
 * Provides the base for named objects that carry an id, a description and an enabled flag, and
 * that can be written as XML attributes and serialized. writeOn writes a class header, an int
 * version, the concrete class name and then the fields from writeExternal. readFrom reads them
 * back in the same order: it instantiates the named class by reflection and lets that instance's
 * readExternal read the fields. Subclasses override readExternal and writeExternal, and the two
 * must stay in step. An id of "0" means the object has no id yet.
 */
package com.ellelia.stub.deployment;

import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.xml.XMLUtil;

import java.io.IOException;

/**
 * Base class for deployable objects.
 */
public abstract class Deployable
{
  /**
   * One constant serves both the outer int version that readFrom checks and the inner byte version
   * that writeExternal and readExternal use.
   */
  private static final int    VERSION = 1;
  /**
   * "0" marks an unassigned id: setId maps null to it, and hasId reports it as absent.
   */
  private static final String NL_DEFAULT_ID = "0";
  protected String  _id = NL_DEFAULT_ID;
  protected String  _name = "";
  protected String  _description = "";
  protected boolean _enabled = false;
  
  public Deployable()
  {
  }
  
  public Deployable(String name)
  {
    _name = name;
  }

  public String getId()
  {
    return _id;
  }

  public void setId(String id)
  {
    // Mapping null to "0" keeps _id non-null for ids set here, which hashCode relies on when it
    // calls _id.hashCode().
    if (id == null)
      _id = NL_DEFAULT_ID;
    else
      _id = id;
  }
  
  public boolean hasId()
  {
    // True only for an id that StringUtil.hasContent accepts and that is not "0". For example,
    // "42" gives true and "0" gives false.
    if (StringUtil.hasContent(_id) && !NL_DEFAULT_ID.equals(_id))
      return true;
    else
      return false;
  }

  public String getName()
  {
    return _name;
  }

  public void setName(String name)
  {
    this._name = name;
  }
  
  public String getDescription()
  {
    return _description;
  }

  public void setDescription(String description)
  {
    _description = description;
  }
  
  public boolean isEnabled()
  {
    return _enabled;
  }

  /**
   * Sets whether the deployable object is enabled.
   * 
   * @param enabled
   */
  public void setEnabled(boolean enabled)
  {
    _enabled = enabled;
  }
  
  public String toString()
  {
    return _name;
  }
  
  public int hashCode()
  {
    // The hash depends only on the id, so all objects with the default id hash the same as "0".
    return _id.hashCode();
  }
  
  protected void toXML(StringBuilder sb)
  {
    // A space follows each attribute so the caller can append further attributes or the tag close.
    // The order is id, name, enabled, description.
    sb.append(getAttribute("id", _id)).append(" ");
    sb.append(getAttribute("name", _name)).append(" ");
    sb.append(getAttribute("enabled", Boolean.toString(_enabled))).append(" ");
    sb.append(getAttribute("description", _description)).append(" ");
  }
  
  protected String getAttribute(String name, String value)
  {
    // The value is escaped with XMLUtil.toAttributeXML and then quoted, producing a fragment such
    // as name="value".
    return new StringBuilder(name).append("=\"").append(XMLUtil.toAttributeXML(value, true)).append("\"").toString();
  }
  
  /**
   * Reads and instantiates a deployable object.
   */
  public static Deployable readFrom(SerializationInput in) throws IOException, ClassNotFoundException
  {
    // This sequence must mirror writeOn: class start, int version, class name, fields, class end.
    in.startClass();
    
    int tver = in.readIntVersion();
    
    // Only the exact current outer version is accepted.
    if (tver != VERSION)
      throw new UnsupportedVersion(tver);
    
    String name = in.readClassName();
    Deployable deployable;
    
    try
    {
      @SuppressWarnings("unchecked")
      Class<Deployable> clazz = (Class<Deployable>)Class.forName(name);
      deployable = clazz.newInstance();
    }
    catch (InstantiationException e)
    {
      throw new IOException(e.getMessage());
    }
    catch (IllegalAccessException e)
    {
      throw new IOException(e.getMessage());
    }
    
    // The concrete instance reads its own fields, so a subclass override decides what follows the
    // class name.
    deployable.readExternal(in);
    in.endClass();
    
    return deployable;
  }
  
  /**
   * Reads attributes from the stream.
   * 
   * @param in
   * @throws IOException
   * @throws ClassNotFoundException
   */
  protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException
  {
    // start every implementation with the following lines
    int version = in.readByteVersion();
    
    // The inner version must lie between 1 and VERSION.
    if (version > VERSION || version < 1)
      throw new UnsupportedVersion(version);
    
    switch(version)
    {
      case 1:
        _name = in.readUTF("name");
        // The second argument to each reader is the fallback value. A missing enabled value reads
        // as true, not as the field's initial false.
        _id = in.readString("id", NL_DEFAULT_ID);
        _description = in.readUTF("description", "");
        _enabled = in.readBoolean("enabled", true);
        break;
      default:
        throw new UnsupportedVersion(version);
    }
  }
  
  /**
   * Writes object onto the stream.
   */
  public void writeOn(SerializationOutput out) throws IOException
  {
    out.startClass(this);
    
    // Writing the class name after the version lets readFrom recreate the concrete subclass before
    // it calls readExternal.
    out.writeIntVersion(VERSION);
    out.writeClassName();
    writeExternal(out);
    
    out.endClass();
  }
  
  /**
   * Writes attributes on the stream.
   * 
   * @param out
   * @throws IOException
   */
  protected void writeExternal(SerializationOutput out) throws IOException
  {
    // start every implementation with the following lines
    out.writeByteVersion(VERSION);

    // Fields are written in the same order, and with the same fallback values, that readExternal
    // uses when reading.
    out.writeUTF(_name, "name");
    out.writeString(_id, "id", NL_DEFAULT_ID);
    out.writeUTF(_description, "description", "");
    out.writeBoolean(_enabled, "enabled", true);
  }
}
