/*
 * Connects to a Java monitoring runtime through an insure client and turns each traced-method
 * notification into a JavaEvent reported through the EventProducer base. start checks that the
 * module is installed and licensed, then resolves the host and port. It connects, registers this
 * object as a listener, limits transmission to traced-method data and launches a runner thread
 * that blocks in runAndWait. stop closes the client, joins that thread and rethrows any
 * IOException the runner recorded in _e, so start must come before stop for stop to return true.
 */
package com.ellelia.event;

import com.ellelia.api.IEvent;
import com.ellelia.app.AppLicenseValidator;
import com.ellelia.util.AppLogger;
import com.ellelia.util.Branch;
import com.ellelia.util.DetailedMessageException;
import com.ellelia.util.VariableResolver;
import com.ellelia.util.VariableResolverUtil;
import com.ellelia.xtest.insure.client.IInsureClient;
import com.ellelia.xtest.insure.client.IInsureClientListener;
import com.ellelia.xtest.insure.client.event.ITracedMethodDataEvent;
import com.ellelia.xtest.insure.client.event.IViolationDataEvent;
import com.ellelia.xtest.insure.client.event.InsureEventType;
import com.ellelia.xtest.insure.module.IInsureModule;
import com.ellelia.xtest.insure.module.UInsureModule;

import java.io.IOException;

public class JavaEventProducer
extends EventProducer
implements IInsureClientListener
{
  /**
   * Set by start and never cleared by stop, so a second start finds it non-null and closes it
   * first.
   */
  private IInsureClient _client;
  private int _duration;
  /**
   * Written by the runner thread and read by stop only after join, which makes the runner's write
   * visible to the stopping thread.
   */
  private Exception _e;
  private Thread _runner;

  public JavaEventProducer(JavaEventSource src, int duration) {
    _src = src;
    _duration = duration;
  }

  @Override
  public boolean start(final VariableResolver resolver, final Branch branch) throws DetailedMessageException 
  {
    IInsureModule module = UInsureModule.getInstance().getInsureModule();
    if (module == null) {
      throw new DetailedMessageException(null, EventConstants.get("monitoring.client.not.installed"), null);
    }
    
    if (!AppLicenseValidator.getValidator().isSOAtestJtestConnectEnabled()) {
      throw new DetailedMessageException(null, EventConstants.get("monitoring.client.not.licensed"), null);
    }
    
    JavaEventSource src = (JavaEventSource)_src;
    if (_client != null) {
      AppLogger.firewall("starting JavaEventProducer with an already started InsureClient");
      _client.close();
      _e = null;
    }
    String portStr = src.getPort();
    int port;
    String host;
    try {
      // Both values go through variable resolution before use. The bad-port message carries the
      // resolved text, and any other failure, including one thrown by resolve, becomes the generic
      // start error.
      portStr = VariableResolverUtil.resolve(src.getPort(), resolver, branch);
      port = Integer.parseInt(portStr);
      host = VariableResolverUtil.resolve(src.getHost(), resolver, branch);
    } catch (NumberFormatException e) {
      throw new DetailedMessageException(e, EventConstants.get("bad.port.compound", portStr), e.getMessage());
    } catch (Throwable e) {
      throw new DetailedMessageException(e, EventConstants.get("error.occurred.starting.monitoring.client"), e.getMessage());
    }
    _client = module.createInsureClient(host, port);
    
    try {
      _client.connectToRuntime();
    } catch (IOException e) {
      throw new DetailedMessageException(e, EventConstants.get("failed.connect.parasoft.java.agent"), e.getMessage());
    }
    _client.addListener(this);
    // Only traced-method data is transmitted, which matches the one listener method that reports
    // events.
    _client.setTransmitOnly(new InsureEventType[]{InsureEventType.TRACED_METHOD_DATA});
    
    InsureClientRunner r = new InsureClientRunner();
    Thread t = new Thread(r);
    _runner = t;
    t.start();
    return true;
  }
  
  @Override
  public boolean stop() throws DetailedMessageException 
  {
    if (_client != null) {
      _client.close();
      if (_runner != null) {
        try {
          _runner.join();
        } catch (InterruptedException ie) {
          // Restores the interrupt flag and still goes on to check _e.
          Thread.currentThread().interrupt();
        }
      }
      
      if (_e != null) {
        throw new DetailedMessageException(_e, EventConstants.get("error.occurred.starting.monitoring.client"), _e.getMessage());
      } else {
        return true;
      }
    } else {
      AppLogger.firewall("InsureClient was not created");
      return false;
    }
  }
  
  private class InsureClientRunner
  implements Runnable
  {
    @Override
    public void run() {
      _e = null;
      try {
        // Integer division turns the duration into the wait argument: 5000 gives 4, 1500 gives 0
        // and anything below 1000 gives -1.
        _client.runAndWait(_duration / 1000 - 1);
      } catch (IOException e) {
        _e = e;
      }
    }
  }

  public void handleViolation(IViolationDataEvent violationEvent) {
  }

  public void tracedMethodInvoked(ITracedMethodDataEvent tracedMethodDataEvent) 
  {
    IEvent event = new JavaEvent(tracedMethodDataEvent);
    reportEvent(event);
  }
}
