package com.ellelia.simulator.component.view;

import com.ellelia.monitor.view.MonitorCanceledException;
import com.ellelia.simulator.component.ComponentPreferences;
import com.ellelia.simulator.component.archive.ComponentArchive;
import com.ellelia.simulator.component.archive.ComponentArchiveException;
import com.ellelia.simulator.component.archive.ComponentArchiveLocation;
import com.ellelia.simulator.component.archive.ComponentArchiveProcessor;
import com.ellelia.simulator.component.archive.ComponentDeployment;
import com.ellelia.simulator.view.IndependentModalDialog;
import com.ellelia.simulator.view.ResourceBundleManager;
import com.ellelia.util.AppLogger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * This class creates a progress dialog which indefinitely tracks the progress
 * of the deployment of a component.
 */
public class ComponentDeploymentProgress {

    private static final String STR_DEPLOYING = ResourceBundleManager
        .getString("deploying"); //$NON-NLS-1$

    private static final String STR_REFRESHING = ResourceBundleManager
        .getString("refreshing"); //$NON-NLS-1$

    private static final String STR_CANCEL = ResourceBundleManager
        .getString("cancel"); //$NON-NLS-1$

    protected Component parent;

    protected JProgressBar totalProgress = null;

    protected IndependentModalDialog d;

    /**
     * Set by the Cancel button. It takes effect at the next currentProgress call, and when the
     * deployment worker ends.
     */
    protected volatile boolean actionCanceled = false;

    protected DeploymentProgressThread autoProgress;

    private static TestHelper _testHelper;

    // automates a progress bar
    class DeploymentProgressThread extends Thread {
        boolean _refreshOnly = false;

        volatile boolean _done = false;

        DeploymentProgressThread(boolean refreshOnly) {
            super();
            _refreshOnly = refreshOnly;
        }

        void done() {
            _done = true;
        }

        public void run() {
            long progressWaitMs = 200L;
            int progress = 0;
            int complete = 100;
            if (_refreshOnly) {
                // fewer steps when only refreshing
                complete = 10;
            }

            // Nothing ever notifies this lock, so the wait acts as a sleep of up to 200 ms.
            // finish() may therefore block that long before the thread sees done().
            Object wait = new Object();
            synchronized (wait) {
                while (!_done) {
                    try {
                        // cycle back to zero once complete
                        if (progress == complete) {
                            progress = 0;
                        }
                        if (_testHelper != null) {
                            _testHelper.doTestDelay();
                        }

                        // When canceled, this disposes the dialog and throws
                        // MonitorCanceledException. That exception is unchecked and not caught, so
                        // it ends this thread. The deployment worker is not stopped, but deployArchive
                        // throws the same exception to its caller once the worker ends.
                        currentProgress(progress++, complete);
                        wait.wait(progressWaitMs);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
        }
    }

    /**
     * The active window may be null, and then no dialog is shown.
     */
    public ComponentDeploymentProgress() {
        this(KeyboardFocusManager.getCurrentKeyboardFocusManager()
            .getActiveWindow());
    }

    /**
     * Constructor.
     * 
     * @param parent
     *                The parent component
     */
    public ComponentDeploymentProgress(Component parent) {
        super();
        this.parent = parent;
    }

    /**
     * Sets the value of the total progress counter.
     * 
     * @param part
     *                The completed part.
     * @param whole
     *                The whole.
     */
    public void currentProgress(final int part, int whole) {

        // The exception is thrown on the calling thread, here the progress thread.
        if (actionCanceled) {
            dispose();
            throw new MonitorCanceledException();
        }
        // need our progress in percent
        final int current = (int) (((part / (double) whole)) * 100);

        // emit event to change progress indicator
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (totalProgress != null) {
                    totalProgress.setValue(current);
                }
            }
        });
    }

    /**
     * A dialog is only built when there is a parent component. Closing the window does nothing, so
     * Cancel is the only way out.
     */
    private void display(String title) {
        // build the progress bar panels
        totalProgress = new JProgressBar(0, 100);
        JPanel contents = new JPanel(new BorderLayout());
        JPanel wrapper = new JPanel();
        totalProgress
            .setPreferredSize(new Dimension(300, totalProgress
                .getPreferredSize().height));
        wrapper.add(totalProgress);
        contents.add(wrapper, BorderLayout.CENTER);
        JButton cancelBtn = new JButton(STR_CANCEL);
        cancelBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                actionCanceled = true;
            }
        });
        wrapper = new JPanel();
        wrapper.add(cancelBtn);
        contents.add(wrapper, BorderLayout.SOUTH);
        if (parent != null) {
            d = IndependentModalDialog.buildInstance(parent, title);
            d.getContentPane().add(contents);
            d.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
            d.displayCenter(parent);
        }
    }

    public void dispose() {
        if (d != null) {
            d.dispose();
        }
    }

    /**
     * The progress thread runs even without a dialog. In that case there is no Cancel button.
     */
    public void start(boolean refreshOnly, boolean displayProgress) {
        if (displayProgress) {
            if (refreshOnly) {
                display(STR_REFRESHING);
            } else {
                display(STR_DEPLOYING);
            }
        }
        autoProgress = new DeploymentProgressThread(refreshOnly);
        autoProgress.start();
    }

    /**
     * Waits for the progress thread to exit. An interrupt while waiting is swallowed, and the
     * dialog is still disposed.
     */
    public void finish() {
        try {
            if (autoProgress != null) {
                autoProgress.done();
                autoProgress.join();
            }
        } catch (InterruptedException ignore) {
        }
        dispose();
    }

    /**
     * Process the specified archive location starting in its own thread.
     * 
     * @param caLoc
     *                The archive location
     * @param componentPrefs
     *                The component preferences.
     * @param refreshOnly
     * 				  true to show refreshing rather than deploying progress.
     * @param displayProgress
     * 			      true if the progress dialog should be shown
     * @return  The {@link ComponentDeployment} representing the deployed
     *                archive.
     * @throws ComponentArchiveException
     */
    public ComponentDeployment deployArchive(ComponentArchiveLocation caLoc,
            ComponentPreferences componentPrefs, boolean refreshOnly,
            boolean displayProgress) throws ComponentArchiveException {
        ComponentDeployment cd = null;
        try {
            // start is inside the try so finish runs even when deployment throws.
            start(refreshOnly, displayProgress);
            cd = this.deployArchive(caLoc, componentPrefs);
        } finally {
            finish();
        }
        return cd;
    }

    /**
     * Process the specified archive location starting in its own thread.
     * 
     * @param caLoc
     *                The archive location
     * @param componentPrefs
     *                The component preferences.
     * @return The {@link ComponentDeployment} representing the deployed
     *                archive.
     * @throws ComponentArchiveException
     */
    public ComponentDeployment deployArchive(ComponentArchiveLocation caLoc,
            ComponentPreferences componentPrefs)
            throws ComponentArchiveException {
        // The result and exception travel out of the worker through these final holders. join()
        // makes the worker's writes visible to this thread.
        final Vector exceptionWrapper = new Vector();
        final Vector deploymentWrapper = new Vector();
        final ComponentArchiveProcessor proc = new ComponentArchiveProcessor();

        // start new thread to run background task
        Thread worker = new Thread() {
            public void run() {
                try {
                    ComponentArchive archive = new ComponentArchive(caLoc);
                    ComponentDeployment cd = proc.deployArchive(archive,
                            componentPrefs);
                    deploymentWrapper.add(cd);
                } catch (ComponentArchiveException e) {
                    exceptionWrapper.add(e);
                } catch (RuntimeException e) {
                    exceptionWrapper.add(e);
                }
            }
        };

        worker.start();
        // If this thread is interrupted before the worker ends, it keeps waiting and the
        // interrupt status is restored afterwards.
        boolean interrupted = false;
        while (true) {
            try {
                worker.join();
                break;
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
        if (actionCanceled) {
            throw new MonitorCanceledException();
        }

        // A captured exception takes precedence over any result.
        if (exceptionWrapper.size() > 0) {
            Object ex = exceptionWrapper.elementAt(0);
            if (ex instanceof RuntimeException) {
                throw (RuntimeException) ex;
            }
            throw (ComponentArchiveException) ex;
        }
        ComponentDeployment ret = null;
        if (deploymentWrapper.size() > 0) {
            ret = (ComponentDeployment) deploymentWrapper.elementAt(0);
        } else {
            AppLogger
                    .firewall("Expected at least one component deployment!"); //$NON-NLS-1$
        }
        return ret;
    }

    public static class TestHelper {
        long testDelay = -1;

        public void setTestDelay(long delay) {
            testDelay = delay;
        }

        public long getTestDelay() {
            return testDelay;
        }

        public void doTestDelay() {
            long startTime = System.currentTimeMillis();
            // A busy spin, not a sleep. With the default delay of -1 the loop exits at once. A
            // delay of 50 adds 50 ms to each 200 ms tick.
            while (System.currentTimeMillis() < startTime + testDelay)
                ;
        }
    }

    /**
     * Once created here, the progress thread calls doTestDelay on every tick.
     */
    public static TestHelper getTestHelper() {
        if (_testHelper == null) {
            _testHelper = new TestHelper();
        }
        return _testHelper;
    }
}
