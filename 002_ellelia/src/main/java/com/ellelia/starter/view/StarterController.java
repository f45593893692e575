/*
 * Turns requests on a set of starters into background actions. Each operation builds a progress
 * view whose range runs from 0 to the number of starters, wraps the per-starter work in an
 * ObjectRunnable, and hands both to a StarterAction started with the owning view as parent
 * component. The overloads without a wait flag pass false, so they never block, and an
 * InterruptedException there is only reported through AppLogger.firewall. The two boolean helpers
 * run synchronously and can be consulted before a synchronization is started.
 */
package com.ellelia.starter.view;

import com.ellelia.starter.Starter;
import com.ellelia.starter.StarterException;
import com.ellelia.starter.StarterLog;
import com.ellelia.util.AppLogger;

import java.awt.Component;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * Performs actions for some Startrs
 * 
 */
public class StarterController {
    /**
     * Resource strings are looked up once, when the class is initialized, so a missing key
     * surfaces at that point.
     */
    private static final String STR_SYNC_OPER_REMOTE_NOT_RUNNING = StarterViewResources
            .getString("sync.oper.remote.not.running");//NON-NLS-1$
    private static final String STR_CANNOT_PERFORM_OPERATION = StarterViewResources
        .getString("cannot.perform.operation");//NON-NLS-1$
    private static final String STR_CHECKING_SYNCHRONIZATION = StarterViewResources.getString("checking.synchronization");//NON-NLS-1$
    private static final String STR_SYNCHRONIZING = StarterViewResources.getString("synchronizing");//NON-NLS-1$
    private static final String STR_STARTING_PROCESSES = StarterViewResources.getString("starting.processes");//NON-NLS-1$
    private static final String STR_STOPPING_PROCESSES = StarterViewResources.getString("stopping.processes");//NON-NLS-1$
    private static final String STR_CHECKING_PROCESSES = StarterViewResources.getString("checking.processes");//NON-NLS-1$
    /**
     * Fixed text, not taken from the resources, reported when a non-waiting call still throws
     * InterruptedException.
     */
    private static final String NL_SHOULD_NOT_WAIT = "This thread should not be waiting on anything!";
    public static final boolean SYNC_BACKUP_DEFAULT = true;
    
    /**
     * Used as the action owner and, cast to Component, as the parent of actions and dialogs, so
     * the view passed in must also be a Component or every operation fails with
     * ClassCastException.
     */
    private CommonStarterView locatorView;
    
    /**
     * Contructor
     * @param locatorView the locatorView which owns this controller
     */
    public StarterController(CommonStarterView locatorView) {
        this.locatorView = locatorView;
    }
    
    /**
     * Check synchronization status
     */
    public void checkSynchronization(final Vector starters) {
        try {
            // With wait false, waitForActionToComplete is never reached, so this catch only logs.
            checkSynchronization(starters, false);
        } catch (InterruptedException e) {
            AppLogger.firewall(NL_SHOULD_NOT_WAIT);
        }
    }

    /**
     * Check synchronization status
     */
    public void checkSynchronization(final Vector starters, boolean wait) throws InterruptedException {
        // The progress range covers one unit per starter, for example 0 to 3 for three starters.
        HostProgressView decoration = new HostProgressView();
        decoration.init(0, starters.size());
        
        ObjectRunnable runnable = new ObjectRunnable() {
            public void run(Object arg) throws StarterException {
                // Null entries are skipped. The stored status is reset before the new check runs.
                if (arg != null) {
                    ((Starter)arg).resetSynchronization();
                    ((Starter)arg).checkSynchronization();
                }
            }
        };
        
        StarterAction action = new StarterAction(runnable, decoration,
                STR_CHECKING_SYNCHRONIZATION, starters, locatorView);
        action.start((Component)locatorView);
        // Only the waiting variant blocks the calling thread, and an interruption while waiting
        // propagates to the caller.
        if (wait) {
            action.waitForActionToComplete();
        }
    }
    
    /**
     * Helper method to check if all of the specified starters allow
     * synchronization.
     * @param starters vector of starters to check
     */
    public boolean allowsSynchronization(Vector starters) {
        // Starts true, so an empty vector allows synchronization. The loop stops at the first
        // starter that disallows it, and every element must be a Starter or the cast throws.
        boolean enableSync = true;
        for (Iterator iter = starters.iterator(); iter.hasNext();) {
            Starter s = (Starter)iter.next();
            if (!s.getAllowsSynchronization()) {
                enableSync = false;
                break;
            }
        }
        
        return enableSync;
    }
    
    /**
     * Helper method to check if any of the specified remote processes
     * are currently in the state which does not allow synchrnization
     * operation to proceed.
     * @return true if synchronization operation on the specified
     * starters can be performed or false otherwise.
     */
    public boolean canPerformSyncOperation(Vector starters) {
        for (Iterator iter = starters.iterator(); iter.hasNext();) {
            Starter s = (Starter)iter.next();
            // At the first starter whose process state is not 0, one warning dialog is shown and
            // false is returned without looking at the rest. An empty vector yields true.
            if (s.getProcessState() != 0) {
                    JOptionPane.showMessageDialog(
                            (Component)locatorView, //NON-NLS-L-1
                            STR_SYNC_OPER_REMOTE_NOT_RUNNING,
                            STR_CANNOT_PERFORM_OPERATION,
                            JOptionPane.WARNING_MESSAGE);
                return false;
            }
        }
        return true;
    }
    
    /**
     * Synchronizes the specified starters.
     * @param starters a list of starters
     * @param backup whether a backup should be made during synchronization
     */
    public void synchronize(final Vector starters, final boolean backup) {
        try {
            synchronize(starters, backup, false);
        } catch (InterruptedException e) {
            AppLogger.firewall(NL_SHOULD_NOT_WAIT);
        }
    }
    
    /**
     * Synchronizes the specified starters.
     * @param starters a list of starters
     * @param backup whether a backup should be made during synchronization
     * @param wait whether to wait until the action completes
     */
    public void synchronize(final Vector starters, final boolean backup, boolean wait) 
            throws InterruptedException {
        
        // Declared final because the anonymous runnable registers this same view as a listener on
        // each starter.
        final HostFileProgressView decoration = new HostFileProgressView();
        decoration.init(0, starters.size());
        
        ObjectRunnable r = new ObjectRunnable() {
            public void run(Object arg) throws StarterException {
                if (arg == null)
                    return;
                
                Starter starter = (Starter)arg;
                
                // The view listens only for the duration of this starter's synchronize. The
                // finally block removes it even when synchronize throws, and that StarterException
                // then leaves run unhandled here.
                starter.addListener(decoration);
                try {
                    starter.synchronize(backup);
                } finally {
                    starter.removeListener(decoration);
                }
            }
        };
        
        // Uses the progress view that also receives the starters' listener events, so both the
        // action and the starters update it.
        StarterAction action = new StarterAction(r, decoration,
                STR_SYNCHRONIZING, starters, locatorView);
        
        action.start((Component)locatorView);
        if (wait) {
            action.waitForActionToComplete();
        }
    }
    
    /**
     * Executes reverse file synchronization.
     * @param starters a list of starters
     */
    public void reverse(Vector starters) {
        // No waiting variant exists, so this always returns as soon as the action is started.
        HostProgressView decoration = new HostProgressView();
        decoration.init(0, starters.size());
        
        ObjectRunnable runnable = new ObjectRunnable() {
            public void run(Object arg) throws StarterException {
                // The instanceof test also rejects null entries.
                if (arg instanceof Starter) {
                    Starter starter = (Starter)arg;
                    starter.reverse();
                }
            }
        };
        
        StarterAction action = new StarterAction(runnable, decoration,
                STR_SYNCHRONIZING, starters, locatorView);
        action.start((Component)locatorView);
    }
    
    /**
     * Non-waiting form of start; the interruption catch only logs, as in the other overloads.
     */
    public void start(Vector starters) {
        try {
            start(starters, false);
        } catch (InterruptedException e) {
            AppLogger.firewall(NL_SHOULD_NOT_WAIT);
        }
    }
    
    public void start(Vector starters, boolean wait) throws InterruptedException {
        // Final so the runnable can attach it as a listener while each process starts.
        final HostStartProgressView decoration = new HostStartProgressView();
        decoration.init(0, starters.size());
        
        ObjectRunnable runnable = new ObjectRunnable() {
            public void run(Object obj) {
                if (!(obj instanceof Starter)) {
                    return;
                }
                
                // A StarterException from one starter is logged here instead of being thrown from
                // run, unlike in synchronize and the check operations.
                try {
                    Starter starter = (Starter)obj;
                    
                    starter.addListener(decoration);
                    // The nested try removes the listener whether or not startServerProcess
                    // throws, before the outer catch logs the failure.
                    try {
                        starter.startServerProcess();
                    } finally {
                        starter.removeListener(decoration);
                    }
                } catch (StarterException se) {
                    StarterLog.log(se);
                }
            }
        };
        
        StarterAction action = new StarterAction(runnable, decoration,
                STR_STARTING_PROCESSES, starters, locatorView);
        action.start((Component)locatorView);
        if (wait) {
            action.waitForActionToComplete();
        }
    }
    
    public void stop(Vector starters) {
        try {
            stop(starters, false);
        } catch (InterruptedException e) {
            AppLogger.firewall(NL_SHOULD_NOT_WAIT);
        }
    }
    
    /**
     * Unlike start, no listener is attached, so this view receives no events from the starters
     * themselves.
     */
    public void stop(Vector starters, boolean wait) throws InterruptedException {
        HostProgressView decoration = new HostProgressView();
        decoration.init(0, starters.size());
        
        ObjectRunnable runnable = new ObjectRunnable() {
            public void run(Object obj) {
                if (!(obj instanceof Starter)) {
                    return;
                }
                
                try {
                    Starter starter = (Starter)obj;
                    // Failures are logged per starter, as in start, and are not thrown from run.
                    starter.stopServerProcess();
                } catch (StarterException se) {
                    StarterLog.log(se);
                }
            }
        };
        
        StarterAction action = new StarterAction(runnable, decoration,
                STR_STOPPING_PROCESSES, starters, locatorView);
        action.start((Component)locatorView);
        if (wait) {
            action.waitForActionToComplete();
        }
    }
    
    public void checkProcessState(Vector starters) {
        try {
            checkProcessState(starters, false);
        } catch (InterruptedException e) {
            AppLogger.firewall(NL_SHOULD_NOT_WAIT);
        }
    }
    
    public void checkProcessState(Vector starters, boolean wait) throws InterruptedException {
        HostProgressView decoration = new HostProgressView();
        decoration.init(0, starters.size());
        
        ObjectRunnable runnable = new ObjectRunnable() {
            public void run(Object arg) throws StarterException {
                if (!(arg instanceof Starter)) {
                    return;
                }
                
                Starter starter = (Starter)arg;
                // The state is reset before the check, in the same order as the synchronization
                // check.
                starter.resetProcessState();
                starter.checkServerProcessState();
            }
        };
        
        // Any StarterException from the check leaves run, as in checkSynchronization.
        StarterAction action = new StarterAction(runnable, decoration,
                STR_CHECKING_PROCESSES, starters, locatorView);
        action.start((Component)locatorView);
        if (wait) {
            action.waitForActionToComplete();
        }
    }
}
