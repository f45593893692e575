/*
 * Reports each structure error by printing its string form as one line to a stream, standard
 * output by default.
 */
package com.ellelia.html;

import java.io.PrintStream;

public class DefaultErrorLogger implements HTMLErrorLogger
{
    PrintStream out;
    
    public DefaultErrorLogger()
    {
        this(System.out);
    }
    public DefaultErrorLogger(PrintStream out)
    {
        this.out = out;
    }
    
    public void accept(HTMLStructureError se)
    {
        out.println(se);
    }

}
