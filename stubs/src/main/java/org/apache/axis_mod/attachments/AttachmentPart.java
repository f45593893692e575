// Stand-in: replaces org.apache.axis_mod.attachments.AttachmentPart (a renamed copy of Apache
// Axis 1.x, which no registry serves); hands the work on to org.apache.axis:axis 1.4.
package org.apache.axis_mod.attachments;

import javax.activation.DataHandler;
import javax.xml.soap.SOAPException;

/**
 * One attachment of a message.
 */
public class AttachmentPart
{
    private final org.apache.axis.attachments.AttachmentPart part;

    public AttachmentPart(org.apache.axis.attachments.AttachmentPart part)
    {
        this.part = part;
    }

    /** The content of the attachment. */
    public DataHandler getDataHandler() throws SOAPException
    {
        return part.getDataHandler();
    }

    public String getContentType()
    {
        return part.getContentType();
    }

    public String getContentId()
    {
        return part.getContentId();
    }

    public String getContentLocation()
    {
        return part.getContentLocation();
    }
}
