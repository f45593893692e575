package com.ellelia.starter.view;

import com.ellelia.starter.Starter;
import com.ellelia.starter.StarterException;
import com.ellelia.starter.StarterLog;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JComponent;

/**
 * This class allows perform an action for the list of starters.
 *
 */
class StarterAction extends CancellableAction {
    protected Vector starters;
    protected CommonStarterView locatorView;
    
    /**
     * Creates a StarterAction
     * @param userAction an ObjectRunnable which will be run for the list of starters
     * @param decoration a component to display during the progress of the action.
     * (Does not change as actions progress).
     * @param title the title of the progress action dialog
     * @param starters the starters on which the action is to be performed
     * @param locatorView the parent view
     */
    StarterAction(ObjectRunnable userAction, JComponent decoration, String title, Vector starters, CommonStarterView locatorView) {
        super(userAction, decoration, title);
        this.starters = starters;
        this.locatorView = locatorView;
    }
    
    protected Runnable wrapUserAction(ObjectRunnable userAction) {
        return new Runnable() {
            public void run() {
                // decoration must be a TotalProgressView, or this cast throws before any starter
                // runs.
                TotalProgressView view = (TotalProgressView)decoration;
                
                // Starters run one at a time, in vector order, on the action's thread; only the UI
                // updates are handed to the Swing thread.
                for (Enumeration elements = starters.elements(); elements.hasMoreElements(); ) {
                    final Starter starter = (Starter)elements.nextElement();
                    StarterViewUtil.runInSwingThread(new Runnable() {
                        public void run() {
                            // Only host-aware views get the current host name.
                            if (view instanceof HostProgressView) {
                                ((HostProgressView)view).setHost(starter.getHost());
                            }
                        }
                    });
                    
                    // A failure is logged and the loop moves on, so one bad starter never stops
                    // the rest.
                    try {
                        userAction.run(starter);
                    } catch (StarterException se) {
                        StarterLog.log(se);
                    } catch (Exception e) {
                        StarterLog.log(e);
                    }
                    
                    // Incremented even after a failure, so the bar ends at starters.size(), the
                    // maximum the controller sets with init(0, size).
                    StarterViewUtil.runInSwingThread(new Runnable() {
                        public void run() {
                            view.incrementProgress();
                        }
                    });
                }
                
                actionDialog.dispose();
                
                // Refreshes the starter list once, after every starter has been processed.
                StarterViewUtil.runInSwingThread(new Runnable() {
                    public void run() {
                        locatorView.updateStartersView();
                    }
                });
            }
        };
    }
}
