package com.ellelia.preferences;

import java.util.Vector;

/**
 * The system properties and class path entries set by the user.
 */
public interface SystemPropertiesPreferenceProvider
{
  ClassLoader getClassLoader();
  Vector getClasspath();
  void setClasspath(Vector vec);
  void setDirty();
  void initClasspath();
  void loadClasses();
  void updateJython();
}
