package com.ellelia.simulator.api.output;

import java.io.PrintStream;

/**
 * This interface is to be implemented by objects that want to
 * dump their contents to a streaming xml form.
 */
public interface XMLOutputProvider
{
   /**
    * Write an xml dump of the contents of this object to the provided output stream.
    * 
    * @param out The output stream to write the data to.
    * @param indent The indentation prefix written before each line.
    */
   public void toXML ( PrintStream out, String indent );
}
