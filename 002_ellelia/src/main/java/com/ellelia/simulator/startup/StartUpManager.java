/*
 * Holds the ordered start-up tasks and the shared stop state they report into. Each added task
 * gets a back reference to this manager. A failing task stops the manager and stores the
 * exception, and the task that completes the set calls done. done waits on a separate thread until
 * every task is done, then closes the progress dialog once the minimum display time, counted from
 * setStartTime, has passed.
 */
package com.ellelia.simulator.startup;

import com.ellelia.simulator.Simulator;
import com.ellelia.simulator.startup.view.StartUpManagerProgressView;

import java.awt.Container;
import java.util.Iterator;
import java.util.Vector;

public class StartUpManager {

    // Provide a time minimum for the start-up display to avoid flashing.
    private static long MIN_DISPLAY_TIME_MS = 2000;

    // allows the display time minimum to be modified dynamically
    public static void setMinDisplayTimeMs(long minDisplayTimeMs) {
        StartUpManager.MIN_DISPLAY_TIME_MS = minDisplayTimeMs;
    }

    protected Vector tasks = new Vector();
    protected StartUpManagerProgressView view;
    protected Simulator sim;
    protected boolean stopped;
    protected StartUpException stopException;
    protected long startTime;

    public StartUpManager(Simulator sim) {
        this.sim = sim;
    }

    public StartUpManagerProgressView getView(Container parent) {
        this.view = new StartUpManagerProgressView(this, parent);
        return this.view;
    }

    public Vector getTasks() {
        return this.tasks;
    }

    public void addTask(StartUpTask task) {
        // The task needs this back reference before run, which reads the stop flag through it.
        task.setStartUpManager(this);
        this.tasks.add(task);
    }

    public void taskStarted(StartUpTask task) {
        if (this.view != null) {
            this.view.taskStarted(task);
        }
    }

    public void reset() {
        this.stopped = false;
        // Clears the tasks and the failure state, but leaves the view and the start time as they
        // are.
        this.tasks.removeAllElements();
        this.stopException = null;
    }

    public void stop() {
        this.stopped = true;
    }

    public void done() {
        new Thread(new Runnable() {

            public void run() {
                waitDone();
            }

        }).start();
    }

    protected void waitDone() {
        int doneCount = 0;
        // Spins without sleeping and recounts until every task is done. With no tasks it ends at
        // once.
        while (doneCount != this.tasks.size()) {
            doneCount = 0;
            for (Iterator i = this.tasks.iterator(); i.hasNext();) {
                StartUpTask task = (StartUpTask) i.next();
                if (task.isDone()) {
                    doneCount++;
                }
            }
        }
        if (this.view != null) {
            
            // Example: with a 2000 ms minimum and 500 ms elapsed, it sleeps 1500 ms. If
            // setStartTime was never called, startTime is 0 and no sleep happens.
            long runTimeMs = System.currentTimeMillis() - this.startTime;
            if (runTimeMs < MIN_DISPLAY_TIME_MS) {
                try {
                    Thread.sleep(MIN_DISPLAY_TIME_MS - runTimeMs);
                } catch (InterruptedException ie) {}
            }

            this.view.closeDialog();
        }
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
    
    public boolean isStopped() {
        return this.stopped;
    }

    public StartUpException getStopException() {
        return this.stopException;
    }

    public void setStopException(StartUpException stopException) {
        this.stopException = stopException;
    }

}
