package com.ellelia.stub.deployment;

/**
 * This interface represents stub/proxy server listener that is invoked when server has started or stopped.
 * 
 */
public interface IStubServerListener
{
  /**
   * This method is executed when stub/proxy server has been already started.
   */
  public void serverStarted();
  
  /**
   * This method is executed when stub/proxy server has been stopped.
   */
  public void serverStopped();
}
