/*
 * Supplies one lazily created tool description that passes a configuration version string, two
 * identical name strings and the number 4 to its base class, and reports every supportable feature
 * as unsupported.
 */
package com.ellelia.password;

import com.ellelia.xtest.application.api.tool.SupportableFeature;

public class SOAtestApplicationTool extends AbstractApplicationTool {

  /** Version string of the configuration */
  private static final String NL_CONFIG_VERSION_STRING = "9.0.0";

  private static SOAtestApplicationTool _instance;

  /**
   * Private constructor
   */
  private SOAtestApplicationTool() {
    super(NL_CONFIG_VERSION_STRING, "SOAtest", "SOAtest", 4);
  }

  public boolean isFeatureSupported(SupportableFeature feature) {
    return false;
  }

  public static SOAtestApplicationTool getInstance() {
    if (_instance == null) {
      _instance = new SOAtestApplicationTool();
    }
    return _instance;
  }
}
