package com.ellelia.starter.view;

import com.ellelia.simulator.logger.ReadOnlyConsole;
import com.ellelia.starter.StarterListener;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * Provides indication of progress as a set of hosts are going 
 * through a batch/set of operations. Instead of a file transferred
 * progress bar, a read only console is displayed that allows
 * the user to see text as it comes in from the remote host.
 */
public class HostFileTextProgressView extends HostProgressView implements StarterListener  {

   private final static String STR_HOST_PROGRESS     = StarterViewResources.getString("host.progress");
   
   protected JLabel currentFile;
   protected JProgressBar hostProgress;
   protected ReadOnlyConsole console;
   

   public void init(int totalMin, int totalMax) {
      
      // An empty panel keeps the row layout; currentFile is never created, so it stays null.
      JPanel currentFilePanel = new JPanel(new BorderLayout(20, 0));
      
      console = new ReadOnlyConsole(1000);
      
      JPanel hostProgressPanel = new JPanel(new BorderLayout(20, 0));
      hostProgressPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
      hostProgressPanel.add(new JLabel(STR_HOST_PROGRESS + " "), BorderLayout.WEST);
      // Range 0 to 100 matches the percent passed to syncProgress.
      hostProgress = new JProgressBar(0, 100);
      hostProgressPanel.add(hostProgress, BorderLayout.CENTER);
      
      add(currentFilePanel);
      add(console);
      add(hostProgressPanel);      
      
      super.init(totalMin, totalMax);
   }

   /**
    * Notifies the progress view that a progress has been made.
    * @param progress the progress made, 0 to 100.
    * @param curFile the file currently being worked on.
    */
   public void syncProgress(final int progress, final String curFile) {
      // Changes are made only inside the Runnable passed to runInSwingThread. curFile is dropped
      // while currentFile is null.
      StarterViewUtil.runInSwingThread(new Runnable() {
         public void run() {
            hostProgress.setValue(progress);
            // init does not create a file label
            if (currentFile != null) {
               currentFile.setText(curFile);
            }
         }
      });
   }

   /* (non-Javadoc)
    * @see com.ellelia.starter.view.HostProgressView#setHost(java.lang.String)
    */
   public void setHost(String host) {
      // Only delegates; the host label is still set on the calling thread.
      super.setHost(host);
   }
}
