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
public class HostFileProgressView extends HostProgressView implements StarterListener  {

   private final static String STR_TRANSFERRING_FILE = StarterViewResources.getString("transferring.file");
   private final static String STR_HOST_PROGRESS     = StarterViewResources.getString("host.progress");
   
   protected JLabel currentFile;
   protected JProgressBar hostProgress;
   

   /**
    * These rows are added before super.init, so they appear above the host row and whatever the
    * parent adds after it.
    */
   public void init(int totalMin, int totalMax) {
      
      JPanel currentFilePanel = new JPanel(new BorderLayout(20, 0));
      currentFilePanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
      JLabel fileLabel = new JLabel(STR_TRANSFERRING_FILE);
      currentFilePanel.add(fileLabel, BorderLayout.WEST);
      currentFile = new JLabel("");
      currentFilePanel.add(currentFile, BorderLayout.CENTER);

      JPanel hostProgressPanel = new JPanel(new BorderLayout(20, 0));
      hostProgressPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
      hostProgressPanel.add(new JLabel(STR_HOST_PROGRESS + " "), BorderLayout.WEST);
      // Range 0 to 100 matches the percent passed to syncProgress. JProgressBar clamps values
      // outside it.
      hostProgress = new JProgressBar(0, 100);
      hostProgressPanel.add(hostProgress, BorderLayout.CENTER);
      
      add(currentFilePanel);
      add(hostProgressPanel);      
      
      super.init(totalMin, totalMax);
   }

   /**
    * Notifies the progress view that a progress has been made.
    * @param progress the progress made, 0 to 100.
    * @param curFile the file currently being worked on.
    */
   public void syncProgress(final int progress, final String curFile) {
      // The bar and label are changed only inside the Runnable passed to runInSwingThread. init
      // must have run first or the fields are null.
      StarterViewUtil.runInSwingThread(new Runnable() {
         public void run() {
            hostProgress.setValue(progress);
            currentFile.setText(curFile);
         }
      });
   }

}
