package com.ellelia.property;

import com.ellelia.util.ParasoftExternalizable;

import java.util.Collection;

/**
 * Something (a tool or a part of one) whose settings can be its own, or come from a shared
 * property of its test suite, or both.
 */
public interface PropertyUser extends ParasoftExternalizable, PropertyNameChangeListener
{
  /** Share mode: the settings are the user's own. */
  int SHARE_MODE_LOCAL = 0;
  /** Share mode: the settings come from the shared property. */
  int SHARE_MODE_SHARED = 1;
  /** Share mode: the user's own settings and the shared property's are used together. */
  int SHARE_MODE_COMBINED = 2;

  /** The name of the shared property used, or null. */
  String getPropertyName();

  void setPropertyName(String propertyName);

  /** One of the SHARE_MODE_... values. */
  int getShareMode();

  void setShareMode(int shareMode);

  /** The types of shared property the user can use. */
  Collection<PropertyType> getSupportedPropertyTypes();

  /** Returns true when the user cannot combine its own settings with a shared property's. */
  boolean useSharedOnly();

  /** Returns true when the user uses the shared property of that name. */
  boolean usesProperty(String name);

  /** Returns true when the user's settings are complete. */
  boolean isReady();
}
