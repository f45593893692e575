package com.ellelia.preferences;

import java.util.Vector;

/**
 * The MIME type settings.
 */
public interface MIMEPreferenceProvider
{
  Vector<?> getTypes();
  void setTypes(Vector<?> t);
}
