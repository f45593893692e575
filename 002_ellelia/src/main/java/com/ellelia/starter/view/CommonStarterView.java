package com.ellelia.starter.view;

import com.ellelia.app.Lockable;

import java.util.Vector;

/**
 * An interface for views that are common to both agent and simulator controller
 * instances. This common interface is used in sections of code that perform common tasks.
 */
public interface CommonStarterView extends Lockable {

   /**
    * Updates the view after starters have changed. 
    */
   public void updateStartersView();

      
   /**
    * Gets all selected starters.
    * @return selected starters.
    */
   public Vector getSelectedStarters();

}
