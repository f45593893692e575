/*
 * Describes the load test tool as one lazily created instance, with fixed version, identifier and
 * name, and tool id 0.
 */
package com.ellelia.password;

import com.ellelia.xtest.application.api.tool.SupportableFeature;

/**
 * Implementation of IApplicationTool interface for loadtest tool.
 */
public class LoadTestApplicationTool extends AbstractApplicationTool {
  private static final String NL_CONFIG_VERSION_STRING= "9.0.0"; //$NON-NLS-1$
  private static final String NL_LOAD_TEST_ID= "loadtest"; //$NON-NLS-1$
  private static final String NL_LOAD_TEST_NAME= "Load Test"; //$NON-NLS-1$

  private static LoadTestApplicationTool _instance;

  private LoadTestApplicationTool() {
    // The version string 9.0.0 passed here is what getVersion later returns.
    super(NL_CONFIG_VERSION_STRING, NL_LOAD_TEST_ID, NL_LOAD_TEST_NAME, 0);
  }

	/**
	 * Always returns false, so this tool reports support for no feature.
	 */
	public boolean isFeatureSupported(SupportableFeature feature) {
    return false;
  }

  public static LoadTestApplicationTool getInstance() {
    if ( _instance == null ) {
      _instance= new LoadTestApplicationTool();
    }
    return _instance;
  }

}
