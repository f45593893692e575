/*
 * Manages pools of transport handlers keyed by transport configuration, so stubs deployed with
 * equal configurations share one pool. deploy looks up an equal configuration with
 * findMatchingConfiguration, then either registers the stub on every handler of that pool or
 * builds a new pool, sized by getWorkerCount, through the subclass factory createTransportHandler.
 * undeploy unregisters the stub from each handler of the matching pool, and removes and shuts down
 * the pool once no handler reports use. All methods share the transportHandlers map, and shutDown
 * stops every handler and empties it.
 */
package com.ellelia.stub.deployment;

import com.ellelia.stub.StubException;
import com.ellelia.stub.TransportConfiguration;
import com.ellelia.stub.TransportHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Common operations for receiving deployment callback from server. This ensures
 * first instance of a given message handler is started up, and each subsequent
 * deployment of the same configuration is reused.
 * 
 */
public abstract class DeploymentManager
{
  /**
   * Each value is the pool built for one configuration key; deployGlobal stores a single-element
   * list here.
   */
  protected HashMap<TransportConfiguration, List<TransportHandler>> transportHandlers = new HashMap<TransportConfiguration, List<TransportHandler>>();

  public void deploy(String stubId, TransportConfiguration config) throws StubException
  {
    // Null or invalid configurations are silently ignored, so no pool is created and no exception
    // reaches the caller.
    if ((config == null) || (!config.isValidConfiguration()))
    {
      return;
    }

    Map.Entry<TransportConfiguration, List<TransportHandler>> match = findMatchingConfiguration(config);
    if (match == null)
    {
      // A count of 0 skips the loop and stores an empty pool for this configuration.
      int poolCapacity = getWorkerCount(config);
      List<TransportHandler> handlers = new ArrayList<TransportHandler>(poolCapacity);
      for (int i = 0; i < poolCapacity; ++i)
      {
        TransportHandler handler;
        try
        {
          // Only index 0 is created as the primary worker; with a count of 3 the flags passed are
          // false, true, true.
          handler = createTransportHandler(config, i > 0);
        }
        catch (StubException e)
        {
          // Handlers already built for this pool are stopped before rethrowing, and the map is
          // left unchanged because the put below is never reached.
          for (TransportHandler created : handlers)
          {
            created.shutDown();
          }
          throw e;
        }
        if (handler != null)
        {
          handlers.add(handler);
          handler.registerStub(stubId);
          Logger.getLogger().debug("created new transport handler for stub " + stubId);
        }
        else
        {
          // A null handler is skipped, so the stored pool may hold fewer handlers than the
          // requested count.
          Logger.getLogger().error("transport handler not created for stub " + stubId);
        }
      }
      transportHandlers.put(config, handlers);
      if (poolCapacity > 1)
      {
        Logger.getLogger().info("Started " + poolCapacity + " listener(s)");
      }
    }
    else
    {
      Logger.getLogger().debug("reusing existing transport handler for stub " + stubId);
      // The existing pool is reused as is; its size is not recomputed from the current worker
      // count.
      List<TransportHandler> handlers = match.getValue();
      for(TransportHandler handler : handlers)
      {
        handler.registerStub(stubId);
      }
    }
  }
    
  protected abstract TransportHandler createTransportHandler(TransportConfiguration config, boolean secondaryWorker) throws StubException;

  protected abstract int getConfiguredWorkerCount(TransportConfiguration config);

  protected abstract String getWorkerCountPropertyName();
  
  public boolean undeploy(String stubId, TransportConfiguration config)
  {
    if (config != null)
    {
      Map.Entry<TransportConfiguration, List<TransportHandler>> match = findMatchingConfiguration(config);

      if (match != null)
      {
        TransportConfiguration actualConfig = match.getKey();
        List<TransportHandler> handlers =  match.getValue();

        // A pool stored empty makes undeploy return false, and its entry stays in the map.
        if (handlers != null && !handlers.isEmpty())
        {
          // every handler of the pool is consulted
          boolean stillUsed = false;
          for (TransportHandler handler1 : handlers) {
            Logger.getLogger().debug("removing stub from TransportHandler: " + stubId);
            handler1.unregisterStub(stubId);
            // stillUsed ends true if any single handler reports use.
            stillUsed |= handler1.isStillBeingUsed();
          }
            // The whole pool is removed and shut down once no handler in it is still used.
            if (!stillUsed)
            {
              // The key from the match is used for removal because it is the instance the map
              // actually holds.
              List<TransportHandler> handlersToShutdown = transportHandlers.remove(actualConfig);

              for(TransportHandler toShutdown : handlersToShutdown) {
                if (toShutdown != null)
                {
                  Logger.getLogger().debug("shutting down TransportHandler");
                  toShutdown.shutDown();
                }
                else
                {
                  Logger.getLogger().warn("could not remove TransportConfiguration");
                }
              }

              return true; // pool removed
            }
            else
            {
              Logger.getLogger().debug("not removing TransportHandler");
              // True means the stub was unregistered, whether or not the pool was stopped.
              return true;
            }
        }
      }
      else
      {
        Logger.getLogger().debug("no TransportHandlers to remove");
      }
    }

    return false;
  }
  
  protected Map.Entry<TransportConfiguration, List<TransportHandler>> findMatchingConfiguration(TransportConfiguration config)
  {
    // Linear scan using equals; the returned entry is the map's live entry, with the key first
    // stored for this configuration.
    for(Iterator<Map.Entry<TransportConfiguration, List<TransportHandler>>> it = transportHandlers.entrySet().iterator(); it.hasNext();)
    {
      Map.Entry<TransportConfiguration, List<TransportHandler>> candidate = it.next();
      TransportConfiguration other = candidate.getKey();
      if (other.equals(config))
        return candidate;
    }
    return null;
  }

  /**
   * Every pool's handlers are stopped before the map is cleared, so later deploys start new pools.
   */
  public final void shutDown()
  {
    for (List<TransportHandler> pool : transportHandlers.values())
    {
      for (TransportHandler handler : pool)
      {
        handler.shutDown();
      }
    }
    
    transportHandlers.clear();
  }
  
  public Iterator<Map.Entry<TransportConfiguration, List<TransportHandler>>> getDeployedMessageHandlers()
  {
    // The iterator runs over the live entries, so removing through it drops a pool without
    // shutting its handlers down.
    return transportHandlers.entrySet().iterator();
  }
  
  public void deployGlobal(TransportConfiguration globalConfiguration)
  {
    if(globalConfiguration!=null && globalConfiguration.isValidConfiguration()) 
    {
      try
      {
        // Factory failures are logged rather than thrown, unlike in deploy.
        TransportHandler handler = createTransportHandler(globalConfiguration, false);
        if (handler != null)
        {
          handler.setGlobal(true);
          // Global handlers share the map, so a deploy with an equal configuration reuses this
          // handler and shutDown stops it.
          transportHandlers.put(globalConfiguration, Collections.singletonList(handler));
        }
      }
      catch (StubException e)
      {
        Logger.getLogger().error(e);
      }
    }
  }
  
  public int getWorkerCount(TransportConfiguration config)
  {
    // A system property named by the subclass overrides the configured count; if it is missing,
    // unparsable or not positive, the count falls back to getConfiguredWorkerCount, so 4 is used
    // as is while 0 defers.
    int workerCount = Integer.getInteger(getWorkerCountPropertyName(), -1);
    if (workerCount <= 0)
    {
      workerCount = getConfiguredWorkerCount(config);
    }
    return workerCount;
  }
}
