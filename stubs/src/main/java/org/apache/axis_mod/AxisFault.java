// Stand-in: replaces org.apache.axis_mod.AxisFault (a renamed copy of Apache Axis 1.x, which no
// registry serves); carries the faults of the served org.apache.axis:axis 1.4 that does the work.
package org.apache.axis_mod;

/**
 * A failure while reading a SOAP message or its attachments.
 */
public class AxisFault extends Exception
{
    public AxisFault(String message)
    {
        super(message);
    }

    public AxisFault(String message, Throwable cause)
    {
        super(message, cause);
    }

    /** The fault for a failure of Axis. */
    public static AxisFault makeFault(Exception e)
    {
        if (e instanceof AxisFault) {
            return (AxisFault) e;
        }
        return new AxisFault(e.getMessage() == null ? e.toString() : e.getMessage(), e);
    }
}
