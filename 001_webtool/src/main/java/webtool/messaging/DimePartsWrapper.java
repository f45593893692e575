/*
 * Holds a DIME response split into the SOAP message bytes and the list of attachment parts, and
 * reads attachment data on demand. Attachments can be read all at once as one concatenated byte
 * array or one at a time as a tool-usable object. Read errors are logged rather than thrown.
 */
package webtool.messaging;

import com.ellelia.net.InputStreamUtil;
import com.ellelia.tool.ToolUsable;
import com.ellelia.util.AppLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.xml.soap.SOAPException;

import org.apache.axis_mod.attachments.AttachmentPart;

import webtool.mime.MIMEType;

/**
 * Wraps a DIME response as the two parts.  The DIME part of the
 * response and the SOAP message portion.
 */
public class DimePartsWrapper {
    
    /**
     * Label given to each single attachment that getAttachment returns.
     */
    public static final String NL_BINARY_CONTENT = "Binary Content";
    private byte[] soapResponse;
    /**
     * May be null, which the counting and reading methods treat as no attachments.
     */
    private Vector<AttachmentPart> attachmentParts;
    
    public DimePartsWrapper(byte[] soapResponse, Vector<AttachmentPart> attachmentParts) {
        super();
        this.soapResponse = soapResponse;
        this.attachmentParts = attachmentParts;
    }
    
    public Vector<AttachmentPart> getAttachmentParts() {
        return attachmentParts;
    }

    
    public byte[] getSoapResponse() {
        return soapResponse;
    }

    public int getNumberAttachments() {
        return attachmentParts != null ? attachmentParts.size() : 0;
    }
    
    public byte[] getAllAttachments() {
        // Streams each part's data into one buffer in list order. A part that fails to read is
        // logged and skipped, so the result may hold only some of the parts and is empty when
        // there are none.
        ByteArrayOutputStream contentBuf = new ByteArrayOutputStream();
        if (attachmentParts != null ) {
            for (AttachmentPart ap : attachmentParts) {
                try {
                    InputStream is = ap.getDataHandler().getInputStream();
                    InputStreamUtil.readInputStream(contentBuf, is, false);
                } catch (IOException e) {
                    AppLogger.logException(e);
                } catch (SOAPException e) {
                    AppLogger.logException(e);
                }
            }
        }
        return contentBuf.toByteArray();
    }

    public ToolUsable getAttachment(int index) {
        ToolUsable ret = null;
        // Returns null for an index at or past the end, or when reading the part fails.
        if (attachmentParts != null && index < attachmentParts.size()) {
            AttachmentPart ap = attachmentParts.elementAt(index);
            try {
                InputStream is = ap.getDataHandler().getInputStream();
                byte[] bytes = InputStreamUtil.readInputStream(is, false).toByteArray();
                // The content type is left unknown, and the original part is passed along with its
                // bytes.
                ret = new DimeObjectUsable(bytes, MIMEType.CONTENT_UNKNOWN, NL_BINARY_CONTENT, ap);          
            } catch (IOException e) {
                AppLogger.logException(e);
            } catch (SOAPException e) {
                AppLogger.logException(e);
            }   
        }
        return ret;
    }
    
}
