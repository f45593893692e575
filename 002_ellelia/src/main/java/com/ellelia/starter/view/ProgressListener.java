package com.ellelia.starter.view;

/**
 * A listener for a ProgressAction object. This allows
 * a view using a class ProgressAction to handle and
 * respond to progress events of the action performed in the ProgressAction
 * class.
 */
public interface ProgressListener {
   
   /**
    * Notifies the listener of current progress and the total
    * progress needed to go to finish. These are intentionally
    * int's to allow a relative measure of progress (percent done)
    * to them. Passing 0 for <code>total</code> indicates reset,
    * so that it can be reused. The calling code should figure out
    * the correct numbers so progress can go from zero to 100% complete.
    * @param current
    * @param total
    */
   public void currentProgress(int current, int total);

   
   /**
    * Sets a message describing the details of the progress being made.
    * @param detailString user messsage describing the details of current
    * progress.
    */
   public void setProgressDetails(String detailString);
}
