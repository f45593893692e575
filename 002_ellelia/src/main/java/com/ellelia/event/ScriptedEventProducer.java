package com.ellelia.event;

import com.ellelia.api.EventSubscriber;
import com.ellelia.api.IEvent;
import com.ellelia.api.UserMethodException;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.BatchResultProvider;
import com.ellelia.util.AppLogger;
import com.ellelia.util.Branch;
import com.ellelia.util.DetailedMessageException;
import com.ellelia.util.ThreadUtil;
import com.ellelia.util.VariableResolver;

import java.text.ParseException;

/**
 * This class manages events based on a number of strategies for event retrieval.
 */
public class ScriptedEventProducer extends EventProducer {
  /**
   * Loop condition of the TimedTrigger thread; stop clears it to end timed polling.
   */
  private volatile boolean  _started = false;
  private Thread       _pollThread; // thread running the TimedTrigger for timed polling
  private BatchContext         _bc;
  private EventSubscriber      _subscriber;
  private Object               _connection; // connection created by the connection script
  private VariableResolver     _resolver;
  private Branch               _branch;

  /**
   * Connection to the source to read this channel from
   *
   * @param src  model implementation for this producer
   * @param bc   an implementation for recording events triggered as a result of this instance
   */
  public ScriptedEventProducer(ScriptedEventSource src, BatchContext bc) {
    // The inherited _src is typed more generally; the casts to ScriptedEventSource below rely on
    // this constructor.
    _src = src;
    _bc  = bc;
  }

  /**
   * Turns this event producer on. Each time this method is called, it must restart the event
   * retrieval mechanism.
   *
   * @param resolver variable resolver
   * @param branch   branch being exercised
   *
   * @return <code>true</code> if this producer successfully turned on; otherwise, return false;
   */
  public boolean start(VariableResolver resolver, Branch branch) throws DetailedMessageException {
    _resolver = resolver;
    _branch   = branch;

    // 0 polls on a timer, 1 polls after each test, and 2 hands events to a script-provided
    // subscriber. stop, finishTestExecution and testExecutionStopped test the same codes.
    switch (_src.getPattern()) {
      case 0 : { // timed polling
        _connection = invokeGetConnectionScript();
        // The connection exists before the thread runs, and _started is set before t.start() so
        // the loop does not exit at once.
        Thread t = new Thread(new TimedTrigger());
        _pollThread = t;
        _started = true;
        t.start();
        break;
      }
      case 1 : { // polled after each test
        _connection = invokeGetConnectionScript();
        _started = true;
        break;
      }
      case 2 : { // script-provided subscriber
        _subscriber = getEventSubscriberFromScript();
        // When the script yields no subscriber, _started is left unchanged and start returns it.
        if (_subscriber != null) {
          // Attached before start so the subscriber can report events as soon as it runs.
          _subscriber.setEventProducer(this);
          try {
            _subscriber.start();
          }
          catch (Exception e) {
            AppLogger.logException(e);
            throw new DetailedMessageException(e,
                                         _subscriber.getClass() + ".start() threw the exception: " + e.getClass(),
                                         e.getMessage());
          }
          _started = true;
        }
        break;
      }
      default : {
        AppLogger.firewall("Unknown pattern:" + _src.getPattern());
        return false;
      }
    }

    return _started;
  }

  /**
   * Shuts down the management of events / result retrieval of this object. Each time this method is
   * called, it must stop the event retrieval mechanism
   *
   * @return <code>true</code> if this producer successfully turned off; otherwise, return false;
   */
  public boolean stop() throws DetailedMessageException {
    if (_started) {
      // Cleared first so the TimedTrigger loop exits at its next check.
      _started = false;
      if (_src.getPattern() == 2) {
        if (_subscriber != null) {
          try {
            _subscriber.stop();
          }
          catch (Exception e) {
            handleError(e, EventConstants.get("exception.thrown.stop.compound", _subscriber.getClass(), ".stop()"));
            return false;
          }
          finally {
            // Runs even when stop throws, so the subscriber is always detached and dropped.
            _started = false;
            _subscriber.setEventProducer(null);
            _subscriber = null;
          }
        }
  
        return true;
      }
      else if (_src.getPattern() == 1 ||
               _src.getPattern() == 0) {
        if (_pollThread != null && _pollThread != Thread.currentThread()) {
          try {
            _pollThread.join();
          }
          catch (InterruptedException e) {
            Thread.currentThread().interrupt();
          }
        }
        _pollThread = null;
        // The destroy script receives the connection before it is dropped.
        invokeDestroyConnectionScript();
        _connection = null;
      }
    }

    return true;
  }

  /**
   * Checks for events after a test is executed
   */
  public void finishTestExecution(TestIdentifierData testIdentifierData, int result, String dataSourceRow,
                                  BatchResultProvider resultProvider, ExecutionType executionType) {
    // Only the per-test pattern polls here; timed polling runs on its own thread.
    if (_started && _src.getPattern() == 1) invokeEventScript();

    super.finishTestExecution(testIdentifierData, result, dataSourceRow, resultProvider, executionType);
  }

  /**
   * Checks for events on the channel currently being polled
   */
  public void testExecutionStopped() {
    // Polls once more when execution stops, so events raised since the last test are collected.
    if (_started && _src.getPattern() == 1) invokeEventScript();

    super.testExecutionStopped();
  }

  /**
   * Script errors go to handleError and are not rethrown; a null array means no events.
   */
  private void invokeEventScript() {
    ScriptedEventSource src = (ScriptedEventSource) _src;
    try {
      IEvent[] events = src.getScriptEvent(_bc, _connection, _resolver, _branch);
      if (events != null) {
        for (int i = 0; i < events.length; i++) {
          reportEvent(events[i]);
        }
      }
    }
    catch (UserMethodException e) {
      handleError(e, EventConstants.get("error.exec.user.code"));
    }
    catch (ParseException e) {
      handleError(e, EventConstants.get("error.exec.user.code"));
    }
  }

  /**
   * Returns null after a script error has been reported.
   */
  private EventSubscriber getEventSubscriberFromScript() {
    ScriptedEventSource src = (ScriptedEventSource) _src;
    try {
      return src.getScriptEventSubscriber(_bc, _resolver, _branch);
    }
    catch (UserMethodException e) {
      handleError(e, EventConstants.get("error.exec.user.code.eventsubscriber"));
    }
    catch (ParseException e) {
      handleError(e, EventConstants.get("error.exec.user.code.eventsubscriber"));
    }

    return null;
  }

  /**
   * Returns null after a script error has been reported; the later polls then receive a null
   * connection.
   */
  private Object invokeGetConnectionScript() {
    ScriptedEventSource src = (ScriptedEventSource) _src;
    try {
      return src.getScriptConnection(_bc, _resolver, _branch);
    }
    catch (UserMethodException e) {
      handleError(e, EventConstants.get("error.exec.user.code.createconnection", "createConnection"));
    }
    catch (ParseException e) {
      handleError(e, EventConstants.get("error.exec.user.code.createconnection", "createConnection"));
    }

    return null;
  }

  private boolean invokeDestroyConnectionScript() {
    ScriptedEventSource src = (ScriptedEventSource) _src;
    try {
      return src.destroyScriptConnection(_bc, _connection);
    }
    catch (UserMethodException e) {
      handleError(e, EventConstants.get("error.exec.user.code.createconnection", "destroyConnection"));
      return false;
    }
  }

  /**
   * Without a batch context the error is only shown as a message; with one it is reported as a
   * fatal batch error.
   */
  private void handleError(Exception e, String msg) {
    if (_bc == null) {
      AppLogger.showMessage(msg + "\n" + e.getMessage());
    }
    else {
      _bc.reportFatalError(new DetailedMessageException(e, msg, e.getMessage()));
    }
  }

  /**
   * A simple time-based trigger for retrieving events
   */
  private class TimedTrigger implements Runnable {
    public void run() {
      ScriptedEventSource src = (ScriptedEventSource) _src;
      // Polls first and then sleeps for the source's interval.
      while (_started) {
        invokeEventScript();
        ThreadUtil.sleep(src.getTimeInterval());
      }
    }
  }
}
