/*
 * A string data value that reports null from all three getters while it is flagged as excluded or
 * nil; the flags' setters are package-private.
 */
package com.ellelia.data;

public class RepositoryStringDataValue extends DataValue
{
  private boolean _isExclude = false;
  private boolean _isNil = false;

  public RepositoryStringDataValue(String str)
  {
    super(str);
  }

  public boolean isExclude()
  {
    return _isExclude;
  }

  void setIsExclude(boolean isExclude)
  {
    _isExclude = isExclude;
  }

  public boolean isNil()
  {
    return _isNil;
  }

  void setIsNil(boolean isNil)
  {
    _isNil = isNil;
  }

  @Override
  protected String getValue()
  {
    // Either flag hides the stored string without discarding it, so clearing both flags restores
    // the original value.
    return ((_isExclude) || (_isNil)) ? null : super.getValue();
  }

  @Override
  public String getValueAsString()
  {
    return ((_isExclude) || (_isNil)) ? null : super.getValueAsString();
  }

  @Override
  public String getValueForKey()
  {
    return ((_isExclude) || (_isNil)) ? null : super.getValueForKey();
  }
}
