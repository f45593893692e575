/*
 * Extends StubDeploymentManager with overrides that take no action: each void override has an
 * empty body, and each override that returns a value gives null, or false for the boolean checks.
 * Nothing is loaded, validated, saved or recorded, and no state is kept here, so the calls may
 * come in any order.
 */
package com.ellelia.stub.deployment;

import com.ellelia.file.BaseFile;
import com.ellelia.stub.ServerAssetTypeNameProvider;
import com.ellelia.stub.StubException;
import com.ellelia.stub.proxy.ProxyConfiguration;
import com.ellelia.util.BaseLocation;

import java.util.List;
import java.util.Set;

import javax.activation.DataHandler;

/**
 * Basic implementation of the {@link StubDeploymentManager} that disables operations from the base class.
 */
public class NullStubDeploymentManager extends StubDeploymentManager
{
  /**
   * Default constructor.
   */
  public NullStubDeploymentManager()
  {
    super();
  }

  /**
   * Loading and unloading routers do nothing, so a configuration passed here never produces a
   * router.
   */
  @Override
  protected void loadAbstractMessageRouter(StubConfiguration config) throws StubException
  {
  }

  @Override
  protected void unloadAbstractMessageRouter(StubConfiguration config)
  {
  }
    
  /**
   * Validation never throws StubException here, so every stub and proxy configuration passes.
   */
  @Override
  protected void validateStubConfiguration(StubConfiguration sc) throws StubException
  {
  }
  
  @Override
  protected void loadAbstractProxyMessageRouter(ProxyConfiguration config) throws StubException
  {
  }

  @Override
  protected void unloadAbstractProxyMessageRouter(String stubId)
  {
  }

  @Override
  protected void validateProxyConfiguration(ProxyConfiguration sc) throws StubException
  {
  }
    
  /**
   * Returns null for every stub id, so callers must check for null before using the result.
   */
  @Override
  public ProxyConfiguration getProxyConfiguration(String stubId)
  {
    return null;
  }

  @Override
  protected void shutdownAbstractMessageRouters()
  {
  }

  @Override
  public void saveChanges()
  {
  }
  
  @Override
  public void saveChanges(boolean showMessage)
  {
  }
  
  @Override
  public ServerAssetTypeNameProvider getServerAssetTypeNameProvider()
  {
    return null;
  }

  @Override
  public void initStubPerformanceConfiguraton(StubConfiguration sc)
  {
  }

  @Override
  public RootResponderSetPerformanceOptions getRootResponderSetPerformanceOptions(StubConfiguration sc)
  {
    return null;
  }

  @Override
  public void setActiveDataGroups(String stubDeploymentId, List<StubDataGroup> list) throws StubException
  {
  }
  
  @Override
  public List<StubDataGroup> getStubDataSourceDataGroups(String stubDeploymentId) throws StubException
  {
    return null;
  }

  /**
   * Always false, so any configuration is reported as not ready.
   */
  @Override
  protected boolean isStubConfigurationReady(StubConfiguration config)
  {
    return false;
  }

  /**
   * Every asset is reported as unlicensed, whatever is passed.
   */
  @Override
  public boolean isLicensed(Deployable asset)
  {
    return false;
  }

  /**
   * Both recording methods return null and neither starts nor stops any recording.
   */
  @Override
  protected ProxyConfiguration startProxyRecording(String stubId)
  {
    return null;
  }

  @Override
  protected ProxyConfiguration stopProxyRecording(String stubId)
  {
    return null;
  }

  @Override
  public void refreshStubDeploymentConfiguration()
  {
  }

  /**
   * Both base stub location getters return null, whatever isVirtual is.
   */
  @Override
  public BaseFile getBaseStubLocation()
  {
    return null;
  }
  
  @Override
  public BaseFile getBaseStubLocation(boolean isVirtual)
  {
    return null;
  }
  
  @Override
  public List<String> getDependentFilesResourceDescriptions(BaseLocation baseLoc)
  {
    return null;
  }

  @Override
  public List<String> createDataRepositoryFiles(Set<BaseLocation> baseLocs)
  {
    return null;
  }

  /**
   * Returns null without reading the data handler or contacting the given host and port.
   */
  @Override
  public String importDataRepositories(DataHandler dh, String host, int port, String repository, String username, 
      String password, boolean overwrite)
      throws StubException
  {
    return null;
  }
}
