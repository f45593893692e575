/*
 * Callbacks run when a deployable object is deployed or undeployed, or when a JDBC proxy
 * configuration changes; each callback may throw StubException.
 */
package com.ellelia.stub.deployment;

import com.ellelia.stub.StubException;
import com.ellelia.stub.jdbc.JdbcProxyConfiguration;

/**
 * Handles deploying objects to the DeploymentManager.
 * 
 * 
 */
public interface IStubDeploymentObserver
{
  void onDeploy(Deployable ds) throws StubException;
  
  void onUnDeploy(Deployable ds) throws StubException;

  void onJdbcProxyChanged(JdbcProxyConfiguration configuration) throws StubException;
}
