/*
 * Shows how long remains on a forced-stop timer as one label of minutes and seconds. The
 * constructor stores the timer, init builds the label and fills it from the timer's current
 * countdown, and update rewrites the text whenever it is given a new number of seconds.
 */
package com.ellelia.simulator.stop.view;

import com.ellelia.simulator.stop.ForcedStopTimer;
import com.ellelia.simulator.stop.ForcedStopTimerListener;
import com.ellelia.simulator.view.ResourceBundleManager;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class ForcedStopTimerCountdownView extends JPanel implements
    ForcedStopTimerListener {

    protected JLabel label;
    
    protected ForcedStopTimer timer;
    
    public ForcedStopTimerCountdownView(ForcedStopTimer timer) {
        getInsets().top = 0;
        getInsets().bottom = 0;
        getInsets().left = 0;
        getInsets().right = 0;
        
        this.timer = timer;
        
        // Runs after the timer is assigned because init reads the current countdown from it.
        init();
    }

    protected void init() {
        setLayout(new BorderLayout());
        
        label = new JLabel();
        // The label must already exist here, because update writes straight into it.
        update(timer.getCountdownSec());
        add(label, BorderLayout.NORTH);
    }
    
    public void update(int countdownTotalSec) {
        // Splits the total into whole minutes and leftover seconds; for example, 125 gives 2
        // minutes and 5 seconds.
        int countdownMin = countdownTotalSec / 60;
        int countdownSec = countdownTotalSec - countdownMin * 60;
        label.setText(ResourceBundleManager.getString("will.be.launched.in", new Object[] {
            Integer.valueOf(countdownMin), 
            Integer.valueOf(countdownSec)
        }));
        revalidate();
        repaint();
    }
}
