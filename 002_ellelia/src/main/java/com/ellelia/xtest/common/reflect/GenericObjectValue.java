package com.ellelia.xtest.common.reflect;

import java.io.Serializable;

/**
 * An object of the monitored program as the monitoring sends it: its class name, its string form
 * and, where it has one, its XML form.
 */
public class GenericObjectValue implements Serializable
{
  private static final long serialVersionUID = 1L;

  /** The name of the object's class. */
  public String _classname;
  /** The object's toString(). */
  public String _toString;
  /** The object as XML, or null. */
  public String _toXML;

  public GenericObjectValue()
  {
  }

  public GenericObjectValue(String classname, String toString, String toXML)
  {
    _classname = classname;
    _toString = toString;
    _toXML = toXML;
  }

  public String toString()
  {
    return _classname + ": " + _toString;
  }
}
