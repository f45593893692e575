package com.ellelia.property;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

/**
 * Helpers for property users.
 */
public class PropertyUtil
{
  private PropertyUtil()
  {
  }

  /**
   * Returns true when the user shares the named property (its share mode is not local and it
   * names that property).
   */
  public static boolean usesProperty(String name, PropertyUser user)
  {
    if (user == null || name == null)
      return false;
    return user.getShareMode() != PropertyUser.SHARE_MODE_LOCAL && name.equals(user.getPropertyName());
  }

  /**
   * Returns true when one of the provider's property users shares the named property.
   */
  public static boolean usesProperty(String name, PropertyUserProvider provider)
  {
    Vector<?> users = provider == null ? null : provider.getPropertyUsers();
    if (users == null)
      return false;
    for (Iterator<?> it = users.iterator(); it.hasNext(); )
    {
      Object o = it.next();
      if (o instanceof PropertyUser && usesProperty(name, (PropertyUser)o))
        return true;
    }
    return false;
  }

  /**
   * Makes each of the provider's property users that supports the type use the named property:
   * shared only, or combined with its own settings where the user allows that.
   */
  public static void setToSharedProperty(PropertyUserProvider provider, String name,
      PropertyType type, boolean sharedOnly)
  {
    Vector<?> users = provider == null ? null : provider.getPropertyUsers();
    if (users == null)
      return;
    for (Iterator<?> it = users.iterator(); it.hasNext(); )
    {
      Object o = it.next();
      if (!(o instanceof PropertyUser))
        continue;
      PropertyUser user = (PropertyUser)o;
      Collection<PropertyType> types = user.getSupportedPropertyTypes();
      if (types == null || !types.contains(type))
        continue;
      user.setPropertyName(name);
      user.setShareMode(sharedOnly || user.useSharedOnly()
          ? PropertyUser.SHARE_MODE_SHARED : PropertyUser.SHARE_MODE_COMBINED);
    }
  }
}
