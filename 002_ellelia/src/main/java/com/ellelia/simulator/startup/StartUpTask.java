/*
 * Base for one step of a start-up sequence run under a shared StartUpManager. run wraps the
 * subclass's doRun with view notifications and failure handling, and marks the task done whatever
 * happens. It then counts done tasks across the manager's list and tells the manager when all of
 * them are finished. The manager must be set before run is called.
 */
package com.ellelia.simulator.startup;

import com.ellelia.simulator.startup.view.StartUpManagerProgressView;
import com.ellelia.simulator.startup.view.StartUpTaskProgressView;
import com.ellelia.simulator.startup.view.StartUpTaskView;
import com.ellelia.simulator.view.ResourceBundleManager;

import java.util.Iterator;

public abstract class StartUpTask {

    private static final String STR_SET_UP_TASK_FAILURE = ResourceBundleManager.getString("startup.task.failure");
    
    protected StartUpManager startUpManager;
    protected boolean done = false;
    protected StartUpTaskView taskView;
    protected StartUpTaskProgressView taskProgressView;

    public void setStartUpManager(StartUpManager startUpManager) {
        this.startUpManager = startUpManager;
    }

    public StartUpManager getStartUpManager() {
        return this.startUpManager;
    }

    public abstract String getName();

    public abstract StartUpTaskView getTaskView();

    public abstract StartUpTaskProgressView getTaskProgressView(StartUpManagerProgressView parentView);

    /**
     * Clears the done flag so this task counts as pending again in checkCompleteStartup.
     */
    public void reset() {
        this.done = false;
    }

    public boolean isDone() {
        return this.done;
    }

    public void run() {
        try {

            // A stopped manager skips the work, but the outer finally still marks this task done
            // so the count can reach the total.
            if (!this.startUpManager.isStopped()) {

                boolean success = true;

                if (this.taskView != null) {
                    this.taskView.taskStarted();
                }

                this.startUpManager.taskStarted(this);
                try {
                    doRun();
                } catch (Throwable t) {
                    success = false;
                    this.startUpManager.stop();
                    this.startUpManager.setStopException(new StartUpException(STR_SET_UP_TASK_FAILURE + this.getName() + " - " + t.getMessage(), t));
                } finally {
                    if (this.taskView != null) {
                        this.taskView.taskCompleted(success);
                    }
                }
            }

        } finally {
            this.done = true;
            checkCompleteStartup();
        }
    }

    protected abstract void doRun() throws StartUpException;

    protected void checkCompleteStartup() {
        int doneCount = 0;
        for (Iterator i = this.startUpManager.getTasks().iterator(); i.hasNext();) {
            StartUpTask task = (StartUpTask) i.next();
            if (task.isDone()) {
                doneCount++;
            }
        }
        // With 3 tasks, the count first equals 3 when the last task finishes, which triggers
        // done().
        if (doneCount == this.startUpManager.getTasks().size()) {
            startUpManager.done();
        }
    }

}
