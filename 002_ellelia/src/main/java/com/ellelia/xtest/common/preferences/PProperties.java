package com.ellelia.xtest.common.preferences;

import java.util.Properties;

/**
 * The properties (key/value text) a preference store keeps.
 */
public class PProperties extends Properties
{
  private static final long serialVersionUID = 1L;

  public PProperties()
  {
    super();
  }

  public PProperties(PProperties defaults)
  {
    super(defaults);
  }
}
