package com.ellelia.property;

import com.ellelia.app.App;
import com.ellelia.gui.ControlFactory;
import com.ellelia.gui.GuiConstants;
import com.ellelia.gui.ReferenceableObject;
import com.ellelia.util.Branch;
import com.ellelia.util.NamedObject;
import com.ellelia.util.ReadyProvider;
import com.ellelia.util.RelocatableBranch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.awt.Component;
import java.io.IOException;

import javax.swing.JOptionPane;

/**
 * A Property instance is an object that holds a logical piece of 
 * property data in a minimum of five fields: 
 * (1) the instance value of 'type', which is a  PropertyType object or 
 * child, 
 * (2) the 'name' field of type String,
 * (3) the 'referenced?' flag,
 * (4) the parent Branch, and
 * (5) the data in its final form.
 * <p>
 * A Property instance holds a logical piece of property data that may 
 * have any number of forms.  For instance, the database account 
 * property data may start out as an account name and a password that
 * turns into a properly formatted connection string within the 
 * PropertyDataUser object to which the data is passed.  Needless to say,
 * the 'data' methods must be overridden appropriately.
 */
public abstract class Property implements NamedObject, ReadyProvider, 
  ReferenceableObject, RelocatableBranch, Comparable, PropertyDataUser,
  ControlFactory {
  /**
   * Written by both writeOn and writeExternal. readFrom and readExternal accept only this value;
   * any other byte raises UnsupportedVersion.
   */
  private static final byte VERSION = 1;
  protected static final String STR_UNTITLED = 
    GuiConstants.get("untitled");
  protected static final String STR_YOU_ABOUT_DELETE = 
    GuiConstants.get("you.are.about.to.delete.one.or.more.properties");
  protected static final String STR_CONFIRM = 
    GuiConstants.get("do.you.wish.to.continue");

  
  private PropertyType type = null;
  private boolean referenced = false;
  /**
   * Not part of the data writeExternal writes; readFrom sets it from its parent argument.
   */
  private transient Branch parent;
  private String name;
  
  /**
   * Creates a new <code>Property</code> object.
   */ 
  public Property() {
  }
  
  /**
   * Constructor for <code>Property</code> subclasses to call.
   */
  protected Property(PropertyType type, String name) {
    setType(type);
    setName(name);
  }

  /**
   * Returns the value of the name field.
   */ 
  public String getName() {
    return name;
  }
  
  /**
   * Sets the value of the name field.
   */ 
  public void setName(String name) {
    // Null is stored as an empty string, so after any setName call getName never returns null.
    if (name == null) {
      this.name = "";
    } else {
      this.name = name;
    }
  }
  
  /**
   * Gets the PropertyType field's value.
   * @return the PropertyType field's value.
   */
  public PropertyType getType() {
    return type;
  }
  
  /**
   * Sets the value of the PropertyType field.
   * @param type the new field value
   */ 
  protected void setType(PropertyType type) {
    this.type = type;
  }
  
  /**
   * Returns true if the name field has been set.
   */ 
  public boolean isReady() {
    // setName never stores null, so this is false only for a no-arg instance that has had no name
    // set or read.
    if (name != null) {
      return true;
    }
    return false;
  }

  /**
   * Returns true if the "referenced?" field is true.
   */ 
  public boolean getIsReferenced() {
    return referenced;
  }
  
  /**
   * Sets the value of the "referenced?" field.
   */ 
  public void setIsReferenced(boolean referenced) {
    this.referenced = referenced;
  }
  
  /**
   * Sets the parent Branch of this object.
   */ 
  public void setParentBranch(Branch parent) {
    this.parent = parent;
  }
  
  /**
   * Gets the parent Branch of this object.
   */ 
  public Branch getParentBranch() {
    return parent;
  }

  /**
   * Implements the compareTo method.  Compares two Property objects
   * by name.  Objects that are not of this object's class sort after it.
   * <p>
   * @return int less than zero if this < o; zero if this == o; and 
   *  int greater than zero if this > o.
   */
  public int compareTo(Object o) {
    // Null, and objects whose class is neither this class nor a subclass of it, give -1. Otherwise
    // the order is by name only, so two compatible properties with equal names compare 0 whatever
    // their type or data.
    if (this == o) {
      return 0;
    }
    if (o == null || !this.getClass().isAssignableFrom(o.getClass())) {
      return -1;
    }
    Property other = (Property)o;
    return getName().compareTo(other.getName());
  }

  /**
   * Overridden equals method.
   * @param o object to compare with.
   * @return true if this object is the same as the argument object.
   */
  public boolean equals(Object o) {
    // Equality is by name through compareTo, so type, data and the referenced flag are ignored.
    if (compareTo(o) == 0) {
      return true;
    }
    return false;
  }

  /**
   * Overridden hashCode method, consistent with equals (by name).
   * @return hash code of this property's name.
   */
  public int hashCode() {
    return name == null ? 0 : name.hashCode();
  }
  
  /**
   * Returns this property's name as a String.
   */ 
  public String toString() {
    return getName();
  }
  
  /**
   * Creates the control that displays this property's data.
   * @return a reference to the created control
   */  
  public abstract Component createDataControl();
  
  /**
   * Displays a YES-NO confirmation dialog box before the deletion operation.
   * @return <code>true</code> if the action should be performed
   *         <code>false</code> if the action should be canceled
   */  
  public static boolean shouldDeleteProperty() {
    // The message has two lines, the warning and then the question; the question is also the
    // dialog title.
    StringBuilder buf = new StringBuilder();
    buf.append(STR_YOU_ABOUT_DELETE);
    buf.append('\n');
    buf.append(STR_CONFIRM);
    // Only an explicit YES returns true; NO or closing the dialog cancels.
    if (JOptionPane.showConfirmDialog(App.getAppConsole(), 
      buf.toString(), STR_CONFIRM, JOptionPane.YES_NO_OPTION) ==
      JOptionPane.YES_OPTION) {
      return true;
    }
    return false;
  }    

  /**
   * When a stream names the first class, the second class is loaded in its place.
   */
  private static final String NL_WEBTOOL_DB_DBACCOUNTPROPERTY     = "webtool.db.DbAccountProperty";
  private static final String NL_COM_PARASOFT_DB_DBACCOUNTPROPERTY = "com.ellelia.db.DbAccountProperty";
  
  /**
   * Reads a Property subtype.  Instantiates the subtype and calls 
   * the 'readExternal' method on the new instance.
   * @param in 'open' stream for reading object data
   * @param parent parent of the property being read
   * @throws IOException
   * @throws ClassNotFoundException
   */  
  public static Property readFrom(SerializationInput in, Branch parent) 
    throws IOException, ClassNotFoundException {  
    // Reads in the order writeOn writes: class marker, version byte, class name, then the subclass
    // data. That data starts with a second version byte of its own.
    Class cls = null;
    in.startClass();
    int version = in.readByteVersion();
    if (version != VERSION)  {
      throw new UnsupportedVersion(version);
    }       
    String className = in.readClassName();
    Property p;
    try {
      if( NL_WEBTOOL_DB_DBACCOUNTPROPERTY.equals(className) ) {
        className = NL_COM_PARASOFT_DB_DBACCOUNTPROPERTY;
      }
      // The named class must be a Property subclass with a public no-arg constructor.
      // Instantiation and access failures become IOException with the same message.
      cls = Class.forName(className);
      p = (Property)cls.newInstance();
      // The parent is set before readExternal runs, so it is already available while the data is
      // read.
      p.setParentBranch(parent);
    } catch (InstantiationException e) {
      throw new IOException(e.getMessage());
    } catch (IllegalAccessException e) {
      throw new IOException(e.getMessage());
    }
    p.readExternal(in);
    in.endClass();
    return p;
  } 
  
  /**
   * Writes a Property subtype.  Calls the 'writeExternal' method on the
   * argument object.
   * @param out 'open' stream for writing object data
   * @throws IOException
   */  
  public void writeOn(SerializationOutput out) 
    throws IOException {
    out.startClass(this);
    out.writeByteVersion(VERSION);
    out.writeClassName();
    writeExternal(out);
    out.endClass(); 
  }

  /**
   * Property subclasses should extend readExternal by calling super,
   * then reading and setting the required field data.
   * @param in 'open' stream for reading object data
   * @throws IOException
   */   
  protected void readExternal(SerializationInput in)
    throws IOException, ClassNotFoundException {  
    // Only VERSION passes, so only case 1 below ever runs; it falls through to the break.
    int version = in.readByteVersion();
    if (version > VERSION || version < VERSION) {
      throw new UnsupportedVersion(version);
    }
    //---- BEGIN VERSION 1 ----
    switch (version) {
      case 1:
        name = in.readUTF("name");
      default:
        break;
    }
  }

  /**
   * Property subclasses should extend writeExternal by calling super
   * and writing the necessary field data for the specific subclass.
   * @param out 'open' stream for writing object data
   * @throws IOException
   */   
  protected void writeExternal(SerializationOutput out)
    throws IOException {  
    // This version byte heads the base-class data and is read back by readExternal. Subclasses
    // write their own fields after calling super.
    out.writeByteVersion(VERSION);
    out.writeUTF(name, "name");
  }
}
