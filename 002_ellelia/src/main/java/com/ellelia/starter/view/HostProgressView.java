/*
 * Adds a current-host label row to the progress rows built by TotalProgressView and supplies the
 * title for total progress. Subclasses add their own rows before calling this init, so their rows
 * come before the host row.
 */
package com.ellelia.starter.view;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Provides indication of progress as a set of hosts are going 
 * through a batch/set of operations.
 */
public class HostProgressView extends TotalProgressView {

   private final static String STR_HOST            = StarterViewResources.getString("host2");               
   private final static String STR_TOTAL_PROGRESS  = StarterViewResources.getString("total.progress");
       
   protected JLabel currentHost;
   

   public void init(int totalMin, int totalMax) {

      JPanel currentHostPanel = new JPanel(new BorderLayout(20, 0));
      currentHostPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
      JLabel hostLabel = new JLabel(STR_HOST);
      currentHost = new JLabel("");
      currentHostPanel.add(hostLabel, BorderLayout.WEST);
      currentHostPanel.add(currentHost, BorderLayout.CENTER);
      add(currentHostPanel);
      
      super.init(totalMin, totalMax);
   }

   /**
    * init must run first; until then currentHost is null.
    */
   public void setHost(String host) {
      currentHost.setText(host);
   }

   protected String getTotalProgressTitle() {
      return STR_TOTAL_PROGRESS;
   }
}
