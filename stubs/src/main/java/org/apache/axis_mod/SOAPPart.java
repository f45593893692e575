// Stand-in: replaces org.apache.axis_mod.SOAPPart (a renamed copy of Apache Axis 1.x, which no
// registry serves); hands the work on to org.apache.axis.SOAPPart of org.apache.axis:axis 1.4.
package org.apache.axis_mod;

/**
 * The SOAP envelope part of a message read with attachments.
 */
public class SOAPPart
{
    private final org.apache.axis.SOAPPart part;

    public SOAPPart(org.apache.axis.SOAPPart part)
    {
        this.part = part;
    }

    /** The envelope as text. */
    public String getAsString() throws AxisFault
    {
        try {
            return part.getAsString();
        } catch (org.apache.axis.AxisFault e) {
            throw AxisFault.makeFault(e);
        }
    }

    /** The envelope as bytes. */
    public byte[] getAsBytes() throws AxisFault
    {
        try {
            return part.getAsBytes();
        } catch (org.apache.axis.AxisFault e) {
            throw AxisFault.makeFault(e);
        }
    }

    public String getContentId()
    {
        return part.getContentId();
    }
}
