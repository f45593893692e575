/*
 * Status cell view for the forced stop row of the stop sequence table. When shown as ready, it
 * displays a launch button, plus a countdown of the simulator's forced stop timer if that timer is
 * running. In that case it also listens to the timer, so a countdown reaching zero switches the
 * cell to its in-progress view. Launching cancels any running timer and asks the simulator for a
 * forced stop. The in-progress view shows a progress display sized to the forced stop duration.
 */
package webtool.loadtest.sim.view.stop;

import com.ellelia.simulator.ConstThreadsAgentRunner;
import com.ellelia.simulator.Simulator;
import com.ellelia.simulator.TimeConstants;
import com.ellelia.simulator.stop.ForcedStopTimer;
import com.ellelia.simulator.stop.ForcedStopTimerListener;
import com.ellelia.simulator.stop.view.ForcedStopTimerCountdownView;
import com.ellelia.simulator.view.ResourceBundleManager;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;

public class ForcedStopControlView extends StopSequenceControlView implements TimeConstants, ForcedStopTimerListener
{
   private static final String STR_INTERRUPTING_VUS         = ResourceBundleManager.getString("interrupting.vu.activities");
   
   /**
    * Set in showReady and read by launchStopSequence, so showReady must run before launching.
    */
   protected ForcedStopTimer stopTimer;
   
   
   public ForcedStopControlView(StopSequenceControlView previousStateView, JTable table, LoadTestStopSequenceView stopView)
   {
      super(previousStateView, table, stopView);
   }
   
   
   /**
    * Changes appearance to the ready state:
    *     JPanel (BoxLayout)
    *        ForcedStopTimerCountdownView
    *        JButton (Launch)
    */
   @Override
   public void showReady()
   {
      removeCurrent();   
      JPanel readyPanel = new JPanel(new BorderLayout());
      BoxLayout boxLayout = new BoxLayout(readyPanel, BoxLayout.Y_AXIS);
      readyPanel.setLayout(boxLayout);
      
      // Fetches the global timer again each time the ready view is built.
      stopTimer = Simulator.instance().getForcedStopTimer();
      if (stopTimer.isRunning())
      {
         ForcedStopTimerCountdownView cdView = new ForcedStopTimerCountdownView(stopTimer);
         cdView.setAlignmentX(JComponent.CENTER_ALIGNMENT);
         
         stopTimer.addListener(cdView);  // for countdown view
         stopTimer.addListener(this);    // to print ending state when the timer is done
         readyPanel.add(cdView);
      }
      
      JButton apply = new JButton(STR_LAUNCH);
		apply.setAlignmentX(JComponent.CENTER_ALIGNMENT);
		apply.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				launch();
			}
		});
      readyPanel.add(apply);
      
		current = readyPanel;
		add(current);
    	state = 0; // ready
   }	
  
   
   @Override
   protected void launchStopSequence()
   {
      // Cancels a pending countdown before forcing the stop.
      if (stopTimer.isRunning())
         stopTimer.cancel();
      
      loadTestStopView.getSimulator().stopForced();
   }
   
   @Override
   protected JPanel getProgressView()
   {
      // Duration in seconds, used as the expected length of the progress display.
      int expectedDurationSec = ConstThreadsAgentRunner.getForcedStopDurationSec();
      
      JPanel progressPanel = new JPanel();
      StopSequenceProgressView progress = new StopSequenceProgressView(STR_INTERRUPTING_VUS, expectedDurationSec);
       
      progressPanel.add(progress);
      return progressPanel;
   }
   
   
   /**
    * Called on each countdown tick; switches to the in-progress view when the countdown ends.
    */
   public void update(int countdownTimeSec)
   {
      if (countdownTimeSec <= 0)
         showInProgress();
      
      // The view is drawn inside a table cell, so the table must be revalidated and repainted for
      // the change to appear.
      table.revalidate();
      table.repaint();
   }

}
