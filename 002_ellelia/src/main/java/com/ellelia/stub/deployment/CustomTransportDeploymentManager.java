/*
 * Builds transport handlers for the custom transport: createTransportHandler wraps a
 * CustomTransportConfiguration in a CustomTransportMessageHandler and returns null for any other
 * configuration type. The worker count is fixed at one whatever the configuration holds, while the
 * property name constant is still handed to the base class.
 */
package com.ellelia.stub.deployment;

import com.ellelia.stub.StubException;
import com.ellelia.stub.TransportConfiguration;
import com.ellelia.stub.TransportHandler;
import com.ellelia.stub.custom.CustomTransportMessageHandler;

/**
 * Custom transport deployment manager.
 */
public class CustomTransportDeploymentManager extends DeploymentManager
{
  private static final String NL_WORKER_COUNT = "com.ellelia.stub.custom.threadCount";
  
  /* (non-Javadoc)
   * @see com.ellelia.stub.deployment.DeploymentManager#createTransportHandler(com.ellelia.stub.TransportConfiguration, boolean)
   */
  @Override
  protected TransportHandler createTransportHandler(TransportConfiguration config, boolean quiet)
  throws StubException
  {
    TransportHandler handler = null;
    // Any other configuration type yields null rather than an exception, so callers must handle a
    // null handler.
    if (config instanceof CustomTransportConfiguration)
    {
      try
      {
        handler = new CustomTransportMessageHandler((CustomTransportConfiguration)config, quiet);
      }
      catch (Exception e)
      {
        // Wrapping means every failure from the handler constructor reaches the caller as the
        // declared StubException.
        throw new StubException(e);
      }
    }
    return handler;
  }
  
  /* (non-Javadoc)
   * @see com.ellelia.stub.deployment.DeploymentManager#getConfiguredWorkerCount
   */
  @Override
  protected int getConfiguredWorkerCount(TransportConfiguration config)
  {
    // always a single worker thread
    return 1;
  }

  /* (non-Javadoc)
   * @see com.ellelia.stub.deployment.DeploymentManager#getWorkerCountPropertyName()
   */
  @Override
  protected String getWorkerCountPropertyName()
  {
    return NL_WORKER_COUNT;
  }
}
