/*
 * Finds the stub configuration whose location matches a branch by going through the servlet's
 * deployment manager and its current deployment configuration; it returns null when the manager,
 * the configuration or a matching stub is missing.
 */
package com.ellelia.stub.deployment;

import com.ellelia.stub.ParaServlet;
import com.ellelia.util.Branch;

/**
 * Utility class for operations on StubConfiguration objects.
 */
public class StubConfigurationUtil
{

  public static StubConfiguration getStubConfiguration( Branch branch )
  {
    StubConfiguration ret = null;
    StubDeploymentManager manager = ParaServlet.getStubDeploymentManager();
    if( manager != null ) {
      StubDeploymentConfiguration config = manager.getStubDeploymentConfiguration();
      if( config != null ) {
        StubConfiguration stubConfig = config.getStubConfiguration( branch );
        if( stubConfig != null ) {
          ret = stubConfig;
        }
      }
    }
    return ret;
  }

}
