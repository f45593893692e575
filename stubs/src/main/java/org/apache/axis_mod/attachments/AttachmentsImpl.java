// Stand-in: replaces org.apache.axis_mod.attachments.AttachmentsImpl (a renamed copy of Apache
// Axis 1.x, which no registry serves); hands the parsing on to
// org.apache.axis.attachments.AttachmentsImpl of org.apache.axis:axis 1.4.
package org.apache.axis_mod.attachments;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.apache.axis_mod.AxisFault;
import org.apache.axis_mod.SOAPPart;

/**
 * A message body with attachments (MIME multipart/related or DIME), split into its root part
 * and its attachments.
 */
public class AttachmentsImpl
{
    private final org.apache.axis.attachments.AttachmentsImpl impl;

    /**
     * Reads the message from in.
     *
     * @param contentType the content type of the body, e.g. "application/dime" or
     *        "multipart/related; boundary=..."
     * @param contentLocation the content location of the body, or null
     */
    public AttachmentsImpl(InputStream in, String contentType, String contentLocation) throws AxisFault
    {
        try {
            impl = new org.apache.axis.attachments.AttachmentsImpl(in, contentType, contentLocation);
        } catch (org.apache.axis.AxisFault e) {
            throw AxisFault.makeFault(e);
        } catch (RuntimeException e) {
            throw AxisFault.makeFault(e);
        }
    }

    /** The root part: a SOAPPart for a SOAP envelope, else an AttachmentPart, or null. */
    public Object getRootPart()
    {
        return wrap(impl.getRootPart());
    }

    /** The attachments (AttachmentParts), root part excluded. */
    public Collection getAttachments() throws AxisFault
    {
        try {
            Collection<Object> parts = new ArrayList<Object>();
            for (Iterator<?> it = impl.getAttachments().iterator(); it.hasNext();) {
                parts.add(wrap(it.next()));
            }
            return parts;
        } catch (org.apache.axis.AxisFault e) {
            throw AxisFault.makeFault(e);
        } catch (RuntimeException e) {
            throw AxisFault.makeFault(e);
        }
    }

    public int getAttachmentCount()
    {
        return impl.getAttachmentCount();
    }

    private static Object wrap(Object part)
    {
        if (part instanceof org.apache.axis.SOAPPart) {
            return new SOAPPart((org.apache.axis.SOAPPart) part);
        }
        if (part instanceof org.apache.axis.attachments.AttachmentPart) {
            return new AttachmentPart((org.apache.axis.attachments.AttachmentPart) part);
        }
        return part;
    }
}
