package com.ellelia.loadtest.component.example.composite;

import com.ellelia.simulator.api.PrivateContext;
import com.ellelia.simulator.api.SimApiException;
import com.ellelia.simulator.api.SimEvent;
import com.ellelia.simulator.api.SimRunnable;
import com.ellelia.simulator.api.SimRunnableSnapshot;
import com.ellelia.simulator.api.SubProfileRunnable;
import com.ellelia.simulator.api.SubProfileRunnableProvider;
import com.ellelia.simulator.api.output.CommonTestOutput;
import com.ellelia.simulator.api.output.SimRunnableOutput;
import com.ellelia.simulator.api.path.Path;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

/**
 * A load test runnable made of several sub profile runnables (tests): each
 * invocation of a virtual user runs the next one in turn, until it has run
 * them all. Subclasses fill in the sub profile runnables and make the output
 * of each.
 */
public abstract class CompositeRunnable extends SimRunnable implements SubProfileRunnableProvider {

  private static final int VERSION = 1;
  private static final String NL_RUNNABLE_OUTPUT = "runnable.output"; //$NON-NLS-1$

  /** Told (with TRUE) when a local run starts and (with FALSE) when it stops. */
  private static final Observable LOCAL_START_STOP = new Observable() {
    public void notifyObservers(Object arg) {
      setChanged();
      super.notifyObservers(arg);
    }
  };

  /** The sub profile runnables, in run order. */
  protected Vector subProfileRunnables = new Vector();

  /** Describes the selected sub profile runnables. */
  protected StringBuffer descriptor = new StringBuffer();

  /** Index of the sub profile runnable to run next. */
  protected int cursor = 0;

  /** What this runnable is doing, for monitoring. */
  protected SimRunnableSnapshot snapshot = new SimRunnableSnapshot();

  public CompositeRunnable() {
    super();
  }

  /**
   * Sets the one observer told of local starts and stops (null for none).
   */
  public static synchronized void setLocalStartStopObserver(Observer observer) {
    LOCAL_START_STOP.deleteObservers();
    if (observer != null) {
      LOCAL_START_STOP.addObserver(observer);
    }
  }

  public Vector<SubProfileRunnable> getSubProfileRunnables() {
    return subProfileRunnables;
  }

  public String getDescriptor() {
    return descriptor.toString();
  }

  public SimRunnableSnapshot getSnapshot() {
    return new SimRunnableSnapshot(snapshot);
  }

  /**
   * A virtual user is done once it has run each of its sub profile runnables; the simulation then
   * replaces it with a fresh one.
   */
  public boolean done() {
    return cursor >= subProfileRunnables.size();
  }

  public void simCallback(SimEvent event) {
    switch (event.getType()) {
      case SimEvent.BEFORE_LOCAL_START:
        beforeLocalStart(event);
        break;
      case SimEvent.AFTER_LOCAL_STOP:
        afterLocalStop(event);
        break;
      default:
        break;
    }
  }

  /**
   * Called before a run starts on this machine.
   */
  protected void beforeLocalStart(SimEvent event) {
    cursor = 0;
    LOCAL_START_STOP.notifyObservers(Boolean.TRUE);
  }

  /**
   * Called after a run stopped on this machine.
   */
  protected void afterLocalStop(SimEvent event) {
    LOCAL_START_STOP.notifyObservers(Boolean.FALSE);
  }

  /**
   * Returns the sub profile runnable to run next, or null if there is none.
   */
  protected SubProfileRunnable getCurrent() {
    if (subProfileRunnables.isEmpty()) {
      return null;
    }
    if (cursor >= subProfileRunnables.size()) {
      cursor = 0;
    }
    return (SubProfileRunnable) subProfileRunnables.elementAt(cursor);
  }

  /**
   * Makes the output of the sub profile runnable to run next.
   */
  protected SimRunnableOutput createOutput(PrivateContext context) {
    SubProfileRunnable spr = getCurrent();
    if (spr == null) {
      return createOutput(null, -1, null, null);
    }
    String parentName = spr.getParent() == null ? null : spr.getParent().getName();
    return createOutput(parentName, spr.getIndex(), spr.getName(), spr.getPath());
  }

  /**
   * Makes the output of one sub profile runnable.
   */
  protected abstract CommonTestOutput createOutput(String parentName, int index, String name, Path outputPath);

  /**
   * Runs the next sub profile runnable and moves on to the one after it.
   */
  public SimRunnableOutput run(PrivateContext context) throws InterruptedException {
    SimRunnableOutput output = createOutput(context);
    context.put(NL_RUNNABLE_OUTPUT, output);
    SubProfileRunnable spr = getCurrent();
    if (spr != null) {
      snapshot.setState(spr.getName());
      try {
        spr.run(context);
      } catch (SimApiException e) {
        throw new IllegalStateException(e.getMessage(), e);
      } finally {
        cursor++;
        snapshot.setState(SimRunnableSnapshot.STATE_WAITING);
      }
    }
    Object out = context.get(NL_RUNNABLE_OUTPUT);
    return out instanceof SimRunnableOutput ? (SimRunnableOutput) out : output;
  }

  public void writeExternal(SerializationOutput out) throws IOException {
    out.writeIntVersion(VERSION);
  }

  public void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
    int version = in.readIntVersion();
    if (version != VERSION) {
      throw new UnsupportedVersion(version);
    }
  }
}
