package com.ellelia.starter.view;

import com.ellelia.starter.StarterListener;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * Provides indication of progress as a set of hosts are going 
 * through a batch/set of operations.
 */
public class HostStartProgressView extends HostProgressView implements StarterListener  {

   private final static String STR_STARTING  = StarterViewResources.getString("starting");
   
   protected JProgressBar hostProgress;
   

   /**
    * The start row is added before super.init, so it sits above the host row.
    */
   public void init(int totalMin, int totalMax) {
      
      JPanel hostProgressPanel = new JPanel(new BorderLayout(20, 0));
      hostProgressPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
      hostProgressPanel.add(new JLabel(STR_STARTING + " "), BorderLayout.WEST);
      hostProgress = new JProgressBar(0, 100);
      hostProgressPanel.add(hostProgress, BorderLayout.CENTER);
      
      add(hostProgressPanel);      
      
      super.init(totalMin, totalMax);
   }

   /**
    * Notifies the progress view that a progress has been made.
    * @see com.ellelia.starter.StarterListener#syncProgress(int, java.lang.String)
    */
   public void syncProgress(final int progress, final String curItem) {
      StarterViewUtil.runInSwingThread(new Runnable() {
         public void run() {
            // curItem is ignored; only the bar changes. Values outside 0 to 100 are clamped.
            hostProgress.setValue(progress);
         }
      });
   }

}
