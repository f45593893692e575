package com.ellelia.starter.view;

import com.ellelia.starter.StarterException;
import com.ellelia.starter.StarterLocator;
import com.ellelia.starter.StarterLocatorException;
import com.ellelia.util.AppLogger;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;

/**
 * This is a progress action which is run in a separate thread.
 * 
 */
public class StarterLocatorAction extends CancellableAction {
    private static final String STR_REFRESHING = StarterViewResources.getString("refreshing");//NON-NLS-1$
    // how long a single progress step lasts in milliseconds
    private static final int SLEEP_PERIOD = 1000;
    // timeout for interruptable locate action in milliseconds
    private static final int LOCATE_TIMEOUT = 5000;
    
    protected StarterLocator locator;
    
    /**
     * Factory method
     * @param locator the StarterLocator that will be used during the locate operation
     * @return the instance of the StarterLocatorAction
     */
    public static StarterLocatorAction create(final StarterLocator locator, final CommonStarterView starterView) {
        // helper action that decorates the dialog with a progress bar that 
        // is blindly increasing over time
        final TotalProgressView progressView = new TotalProgressView();
        //the maximum value can be larger than needed, because there is no way
        //to update the progressView from within locator.locateStarters()
        progressView.init(0, 5);
        
        // Called with a null argument by wrapUserAction. Starts a ticker thread for the bar, then
        // blocks in locateStarters.
        ObjectRunnable r = new ObjectRunnable() {
            public void run(Object arg) throws StarterException {
                // Five ticks of SLEEP_PERIOD, 5 × 1000 ms = 5000 ms, match LOCATE_TIMEOUT, so the
                // bar fills about when the locate would time out.
                new Thread() {
                    public void run(){
                        // loops five times, each time adding one to progress view
                        int count = 0;
                        // No one notifies this local object, so the timed wait acts as a sleep;
                        // the synchronized block is needed because Object.wait requires holding
                        // the monitor.
                        Object wait = new Object();
                        synchronized(wait) {
                            try {
                                while (count < 5) {                                    
                                    progressView.incrementProgress();
                                    // the locate operation may finish while
                                    // the progress view is still in the middle
                                    wait.wait(StarterLocatorAction.SLEEP_PERIOD);
                                    count = count + 1;
                                }
                            } catch (InterruptedException e) {
                                // An interrupt ends the ticker without further increments.
                                return;
                            }
                        }
                    }
                }.start();          
                try {
                    locator.locateStarters(LOCATE_TIMEOUT);
                    // The view is refreshed only when locating returns normally.
                    starterView.updateStartersView();
                } catch(StarterLocatorException sle) {
                    AppLogger.logException(sle);
                } catch(Throwable t) {
                    // Every failure is logged here, so nothing propagates to wrapUserAction.
                    AppLogger.logException(t);
                }
            }
        };
        
        return new StarterLocatorAction(r, progressView, STR_REFRESHING, locator);
    }
    
    public StarterLocatorAction(ObjectRunnable userAction, JComponent decoration, 
            String title, StarterLocator locator) {
        super(userAction, decoration, title);
        
        this.locator = locator;
    }
    
    protected ActionListener getCancelListener() {
        return new ActionListener() {
            // Cancel stops the locator and closes the dialog; wrapUserAction's own dispose still
            // runs once the user action returns.
            public void actionPerformed(ActionEvent e) {
                // stop the locate operation
                locator.interrupt();
                
                // stop showing the dialog with the progress bar
                actionDialog.dispose();
            }
        };  
    }
    
    protected Runnable wrapUserAction(final ObjectRunnable userAction) {
        return new Runnable() {
            public void run() {
                try {
                    // The runnable built by create ignores its argument.
                    userAction.run(null);
                } catch (Exception e) {
                    // nothing to notify a user about
                }
                
                // location is done, stop showing the dialog with progress bar
                actionDialog.dispose();
            }
        };
    }
}
