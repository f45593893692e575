/*
 * Always reports an empty MIME type list, built fresh on each call; setTypes ignores its argument.
 */
package com.ellelia.preferences;

import java.util.Vector;

/**
 * Default implementation of the MIME preferences.
 * 
 */
public class DefaultMIMEPreferenceProvider implements MIMEPreferenceProvider {

  @Override
  public Vector<?> getTypes() {
    return new Vector();
  }

  @Override
  public void setTypes(final Vector<?> t) {
  }
}
