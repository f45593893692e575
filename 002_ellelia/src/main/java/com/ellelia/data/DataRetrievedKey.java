package com.ellelia.data;

import com.ellelia.util.StringUtil;

/**
 * Provides class for holding information about retrieved data.
 */
public class DataRetrievedKey implements Comparable<DataRetrievedKey>
{
  public static final int REGULAR = 0;
  public static final int SECURITY = 1;

  //数据的键
  private String _key;
  //表示种类，是通常还是安全代码
  private int _type = REGULAR;
  
  /**
   * Constructs a regular type data retrieved key
   * @param key The key of the data
   */
  public DataRetrievedKey(String key)
  {
    this(key, REGULAR);
  }

  /**
   * Constructs a specified type data retrieved key
   * @param key The key of the data
   * @param type The type of the data
   */
  public DataRetrievedKey(String key, int type)
  {
    // The key is copied into a new String; a null key throws NullPointerException.
    _key = new String(key.toCharArray());
    _type = type;
  }
  
  /**
   * @return The key of the element
   */
  public String getKey()
  {
    return _key;
  }
  
  /**
   * @return The type of the element
   */
  public int getType()
  {
    return _type;
  }
  
  /**
   * @return The string representation of the element
   * It is the key of the element
   */
  public String toString()
  {
    return _key;
  }
  
  /**
   * @return True if this is a security data, otherwise false
   */
  public boolean isSecurityKey()
  {
    return (_type == SECURITY) ? true : false;
  }

  /**
   * Compares this object with the specified object for order.    
   * @return A negative integer, zero, or a positive integer as this object is less than, equal to, or greater than the specified object.
   */
  public int compareTo(DataRetrievedKey other)
  {
    int ret = 0;
    if (other != null)
    {
      // Orders by key, then by type: for equal keys SECURITY sorts after REGULAR
      // (1 - 0 = 1). A null other sorts first.
      ret = StringUtil.compareTo(_key,other._key,false);
      if (ret == 0)
      {
        ret = _type - other._type;
      }
    }
    else
    {
      ret = 1;
    }
    
    return ret;   
  }
  
  /**
   * The equality function
   */
  public boolean equals(Object obj)
  {
    if (obj instanceof DataRetrievedKey)
    {
      // Equality follows compareTo, so it uses the same key comparison as sorting.
      if (compareTo((DataRetrievedKey)obj) == 0)
      {
        return true;
      }
    }
    
    return false;
  }
  
  /**
   * The hash function
   */
  public int hashCode()
  {
    int ret = 0;
    if (_key != null)
    {
      ret += _key.hashCode();
    }
    ret += _type;
    
    return ret;
  }
}
