package com.ellelia.starter.view;

import java.awt.event.ActionListener;

/**
 * A listener for a CancellableAction object. This allows
 * a view using a class CancellableAction to handle and
 * respond to events of the action performed in the CancellableAction
 * class.
 */
public interface CancellableActionListener extends ActionListener {

   
   /**
    * Notifies the listener that the action performed by a CancellableAction
    * object is done.
    */
   public void actionFinished();
}
