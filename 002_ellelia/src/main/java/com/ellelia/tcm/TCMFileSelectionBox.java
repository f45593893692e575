/*
 * A combo box lists files from the TCM server under one or more paths, optionally filtered by
 * extension. The constructor calls refresh. refresh lists the files on a worker thread and wraps
 * each match in a TCMLocationWrapper. It preselects the entry whose location equals the given one
 * and installs the new model on the event thread. The listener then gets an action event whose
 * command isConnected reads.
 */
package com.ellelia.tcm;

import com.ellelia.util.AppLogger;
import com.ellelia.util.BaseLocation;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

/**
 * Lists files and allows the user to select from them.
 */
public class TCMFileSelectionBox extends JComboBox {

   /**
    * Command sent to the listener when listing fails; isConnected returns false for it.
    */
   private static final String NL_ERROR = "error";  //$NON-NLS-1$

   String         path[];
   /**
    * Extension strings without a leading dot; null or empty lets every file through.
    */
   Vector         extensions;
   ActionListener listener;
   
   public TCMFileSelectionBox(TCMClient client, String path, BaseLocation select,
                              ActionListener listener) {
      this(client, new String[]{path}, select, listener, null);
   }

   public TCMFileSelectionBox(TCMClient client, String path[], BaseLocation select,
                              ActionListener listener) {
      this(client, path, select, listener, null);
   }
   // Prevent dup generic types warning
   @SuppressWarnings("unchecked")
   public TCMFileSelectionBox(TCMClient client, String path[], BaseLocation select,
                              ActionListener listener, Vector extensions) {
      this.path = path;
      this.extensions = extensions;
      this.listener = listener;
      // With a non-null client this starts the listing thread before the constructor returns, so
      // the box may still be empty afterwards.
      refresh(client, select);
   }

   /**
    * Listing runs on a new thread so the caller is not blocked. The box and the listener are then
    * updated on the event thread; the listener receives a null command on success and "error" on
    * failure, which isConnected reads.
    */
   public void refresh(final TCMClient client, final BaseLocation select) {
      // Without a client, the box is emptied and the listener gets a null command right away,
      // which isConnected treats as connected.
      if (client != null) {
         new Thread() {
            public void run() {
               String cmd = null;
               try {
                  String[] files = client.getOrderedFiles(path);
                  // Prevent dup generic types warning
                  @SuppressWarnings("unchecked")
                  DefaultComboBoxModel model = new DefaultComboBoxModel();

                  for (int i = 0; i < files.length; i++) {
                     if (matchesExtensions(files[i])) {
                        TCMLocationWrapper file = new TCMLocationWrapper(files[i], client.getCachePathPrefix());
                        model.addElement(file);
                        if (file.getTCMLocation().equals(select))
                           model.setSelectedItem(file);
                     }
                  }

                  // The whole model is built off the event thread and swapped in with one call.
                  SwingUtilities.invokeLater(() -> setModel(model));
               }
               catch (IOException e) {
                  cmd = NL_ERROR;
                  AppLogger.logException(e);
                  SwingUtilities.invokeLater(() -> removeAllItems());
               }
               final String result = cmd;
               // invokeLater runs tasks in the order queued, so the listener fires after setModel
               // or removeAllItems has run.
               SwingUtilities.invokeLater(() -> doActionPerformed(result));
            }
         }.start();
      }
      else {
         removeAllItems();
         doActionPerformed(null);
      }
   }
   
   private boolean matchesExtensions(String file) {
      if(extensions == null || extensions.size() <= 0) return true;

      for(Iterator it = extensions.iterator(); it.hasNext(); ) {
         String ext = (String)it.next();
         
         // The suffix match is case-sensitive: "rule" matches "rules/a.rule" but not "a.RULE".
         if(file.endsWith("." + ext)) return true;
      }
      
      return false;
   }

   private void doActionPerformed(String cmd) {
      // With no listener the result is silently dropped.
      if(listener != null)
         listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, cmd));
   }
   
   /**
    * @return returns the TCMLocation for the current selection of the combobox
    */
   public TCMLocation getSelectedLocation() {
      Object obj = getSelectedItem();
      
      TCMLocation ret = null;
      // Yields null when nothing is selected.
      if(obj instanceof TCMLocationWrapper) {
         ret = ((TCMLocationWrapper)obj).getTCMLocation();
      }
      
      return ret;
   }
   
   public static boolean isConnected(String cmd) {
      // Only a null command counts as connected.
      if(cmd == null) return true;
      
      return false;
   }
}
