/*
 * Declares put and get by object key, plus a link to a parent provider.
 */
package com.ellelia.util;

public interface ISerializationDataProvider
{

  public abstract void put(Object key, Object value);

  public abstract Object get(Object key);

  public abstract void setParent(ISerializationDataProvider parent);

}
