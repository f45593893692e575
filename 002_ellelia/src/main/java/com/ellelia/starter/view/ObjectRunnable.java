package com.ellelia.starter.view;

/**
 * A Runnable that takes an object as argument.
 */
public interface ObjectRunnable {

   /**
    * Runs the object.
    * @param optional
    * @throws Exception
    */
   void run(Object optional) throws Exception;
}
