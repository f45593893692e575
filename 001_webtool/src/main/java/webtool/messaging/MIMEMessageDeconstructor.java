/*
 * Splits raw SOAP messages that may carry attachments into what MessagingToolContext stores. For a
 * request, only a multipart body is handled, and only its first MIME part is stored as the SOAP
 * envelope. For a response, the content type chooses the wrapper. Multipart gives a MIME
 * attachment message, and a type containing application/dime gives a DIME attachment message. Any
 * other type, or a failed parse, gives a plain message.
 */
package webtool.messaging;

import com.ellelia.net.InputStreamDataSource;
import com.ellelia.net.InputStreamUtil;
import com.ellelia.net.mime.UMime;
import com.ellelia.util.AppLogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.mail.MessagingException;

public class MIMEMessageDeconstructor {

    private static final String NL_APPLICATION_DIME = "application/dime";

    public static void deconstructRequest(byte[] mimeMessage, MessagingToolContext context) {
        // A request that is not multipart leaves the context unchanged. Parse errors are logged
        // and also leave it unchanged.
        if (UMime.isMultipart(context.getRequestContentType())) {

            ByteArrayInputStream bais = new ByteArrayInputStream(mimeMessage);
            InputStreamDataSource isds = new InputStreamDataSource(bais, context.getRequestContentType());
            try {
                MimePartsWrapper mpw = new MimePartsWrapper(isds);
                deconstructRequest(mpw, context);
            } catch (MessagingException me) {
                AppLogger.logException(me);
            } catch (IOException ioe) {
                AppLogger.logException(ioe);
            }
        }
    }

    private static void deconstructRequest(MimePartsWrapper mpw, MessagingToolContext context)
            throws IOException, MessagingException {

        // Every part is read to its end, but only part 0 is kept; the other parts are read and
        // dropped.
        int count = mpw.getPartsCount();
        for (int i = 0; i < count; i++) {
            InputStream is = mpw.getInputStreamForPart(i);
            ByteArrayOutputStream baos = InputStreamUtil.readInputStream(is, false);
            if (i == 0) {
                context.setRequestSOAPEnvelope(baos);
            }
        }
    }

    public static void deconstructResponse(byte[] response,
            MessagingToolContext context,
            String responseContentType) {

        if (UMime.isMultipart(responseContentType)) {

            ByteArrayInputStream is = new ByteArrayInputStream(response);
            InputStreamDataSource isds = new InputStreamDataSource(is, responseContentType);
            try {
                MimePartsWrapper mpw = new MimePartsWrapper(isds);
                context.setResponseSOAPMessage(new SOAPMessageWithMIMEAttachment(mpw, response));
            } catch (MessagingException me) {
                AppLogger.logException(me);
                // A failed MIME parse still sets a response, as a plain message.
                context.setResponseSOAPMessage(new BasicSOAPMessage(response));
            }

        } else if (isApplicationDime(responseContentType)) {

            // A null result means the bytes could not be split as DIME, so the plain message is
            // used instead.
            DimePartsWrapper dpw = AttachmentUtil.deconstructDIMEMessage(response);
            if (dpw != null) {
                context.setResponseSOAPMessage(new SOAPMessageWithDIMEAttachment(dpw, response));
            } else {
                context.setResponseSOAPMessage(new BasicSOAPMessage(response));
            }

        } else {
            context.setResponseSOAPMessage(new BasicSOAPMessage(response));
        }
    }

    private static boolean isApplicationDime(String responseContentType) {

        // Uses a case-sensitive substring match, so parameters around the type still match. A null
        // type counts as not DIME.
        if (responseContentType != null && responseContentType.indexOf(NL_APPLICATION_DIME) != -1) {
            return true;
        } else {
            return false;
        }
    }
}
