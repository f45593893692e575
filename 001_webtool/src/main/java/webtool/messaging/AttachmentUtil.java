package webtool.messaging;

import com.ellelia.net.ByteStringWrapper;
import com.ellelia.net.mime.UMime;
import com.ellelia.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import org.apache.axis_mod.AxisFault;
import org.apache.axis_mod.SOAPPart;
import org.apache.axis_mod.attachments.AttachmentPart;
import org.apache.axis_mod.attachments.AttachmentsImpl;

/**
 * Utilities used by the Messaging Client for HTTP attachments.
 * There are methods for getting the SOAP xml response out of MIME and DIME responses. 
 * There are methods for deconstructing a DIME response into AttachmentParts.
 */
public class AttachmentUtil {
	
	//----------------------------------------------------------------
	// Constants(Strings)
	private static final String NL_APPLICATION_DIME = "application/dime";
	private static final String NL_CONTENT_TYPE = "Content-Type: ";
	//----------------------------------------------------------------
	// Constants(Numbers)
	/**
	* MIME content type
	*/
	public static final int MIME = 1;
	/**
	* DIME content type
	*/
	public static final int DIME = 2;
	/**
	* Other content type
	*/
	public static final int OTHER = 0;

	/**
	 * Given HTTP response data and an assumed content type return only the xml response part of the 
	 * HTTP body. This routine handles MIME and DIME attachment responses. 
	 * This routine is used when the response is assumed not to contain 
	 * attachments, and the xml response needs to be extracted and returned. 
	 * 
	 * @param responseBody the HTTP body(byte[]) wrapped in a ByteStringWrapper, it must not be null 
	 * @param contentType the HTTP header field Content-Type, null for dime 
	 * @return only the xml response, in a ByteStringWrapper
	 * @see com.ellelia.net.ByteStringWrapper
	 */
	public static ByteStringWrapper extractXMLResponse(ByteStringWrapper responseBody, String contentType) {
		return extractXMLResponse(responseBody, contentType, true);
	}

	/**
	 * Given HTTP response data and an assumed content type return only the xml response part of the 
	 * HTTP body. This routine handles MIME and DIME attachment responses. 
	 * This routine is used when the response is assumed not to contain 
	 * attachments, and the xml response needs to be extracted and returned. 
	 * 
	 * @param responseBody the HTTP body(byte[]) wrapped in a ByteStringWrapper, it must not be null 
	 * @param contentType the HTTP header field Content-Type, null for dime 
	 * @param trimNonXMLContent if surrounding whitespace should be trimmed from a non-attachment response
	 * @return only the xml response, in a ByteStringWrapper
	 * @see com.ellelia.net.ByteStringWrapper
	 */
	public static ByteStringWrapper extractXMLResponse(ByteStringWrapper responseBody, String contentType, boolean trimNonXMLContent) {
		
		// A null Content-Type resolves to OTHER, so the body is returned as-is (optionally
		// trimmed).
		int attachmentContentType = AttachmentUtil.getAttachmentContentType(contentType);
		return extractXMLResponse(responseBody, contentType, attachmentContentType, trimNonXMLContent);
	}
	
	/**
	 * Given HTTP response data and assumed content type return only the xml response part of the 
	 * HTTP body. This method is used when the response is assumed not to contain 
	 * attachments, and the xml response needs to be extracted and returned. 
	 * 
	 * @param responseBody the HTTP body(byte[]) wrapped in a ByteStringWrapper, it must not be null
	 * @param contentType the HTTP header field Content-Type, null for dime
	 * @param type a constant declared in this class: MIME, DIME or OTHER.  
	 * @param trimNonXMLContent if surrounding whitespace should be trimmed from a non-attachment response
	 * @return only the xml response, in a ByteStringWrapper
	 * @see com.ellelia.net.ByteStringWrapper
	 */	
	protected static ByteStringWrapper extractXMLResponse(ByteStringWrapper responseBody, String contentType, int type, boolean trimNonXMLContent) {
		ByteStringWrapper ret = null;
		switch (type) {
			case OTHER:			// not a MIME or a DIME response
				// Trimming replaces the string inside the caller's wrapper. The same instance is
				// returned, not a copy.
				if (trimNonXMLContent) responseBody.setString(responseBody.getString().trim());
				ret = responseBody;
				break;
			case MIME:			// multipart/related response(MIME)
				ret = removeMIMEContent(responseBody, contentType);
				break;
			case DIME:			// application/dime response(DIME)
				ret = removeDIMEContent(responseBody);
				break;
			// An unknown type number logs a warning and returns the body unchanged rather than
			// failing.
			default:			// Invalid content type (default)
				ret = responseBody;
				Logger.getLogger().warnTrace(new IllegalArgumentException(String.valueOf(type)));
				break;
		}
		return ret;
	}
	
	/**
	 * Given a MIME response body and header(contentType). Strip out the 
	 * attachment data and return only the xml response.
	 *
	 * @param body the HTTP response body(byte[])
	 * @param contentType the HTTP header content-type field
	 * @return the xml portion of the HTTP response
	 */	
	private static ByteStringWrapper removeMIMEContent(ByteStringWrapper body, String contentType) {
		ByteStringWrapper ret = null;
		String encoding = body.getCharacterEncoding();
		// First tries a full MIME parse. A null stream means that parse failed.
		ByteArrayOutputStream baos = UMime.deconstructPayload(body.getInputStream(), contentType);
		if (baos != null) {
			ret = new ByteStringWrapper(baos.toByteArray(), encoding);
		}
		if (ret == null) {
			// An error occurred parsing the response
			// Manually try to extract xml contents from the response
			String content = UMime.removeMIMEContent(body.getString(), UMime.getBoundary(contentType));
			// Both paths keep the body's original character encoding.
			ret = new ByteStringWrapper(content, encoding);
		}
		return ret;
	}	
	
	
	/**
	 * Given the HTTP DIME response data in and return only the xml response part of the 
	 * HTTP body. 
	 * Use the DIME parser (axis_mod) to strip out DIME attachments, and return 
	 * only the xml response. 
	 * 
	 * @param body the HTTP response body(byte[]) wrapped in a ByteStringWrapper.  It must not be null
	 * @return the xml portion of the HTTP response in a ByteStringWrapper, 
	 * 		   or the unchanged body if there is a problem
	 */	
	public static ByteStringWrapper removeDIMEContent(ByteStringWrapper body) {
		
		ByteStringWrapper ret = null;
		try {
			// ret stays null when parsing throws or the root part is not a SOAPPart. In either
			// case the original body comes back unchanged.
			AttachmentsImpl attachments =  createAttachmentsImpl(body.getBytes(), DIME);
			Object part = attachments.getRootPart();
			if (part instanceof SOAPPart) {
				SOAPPart soapPart = ((SOAPPart)part);
				ret = new ByteStringWrapper(soapPart.getAsString(), body.getCharacterEncoding());
			}
		} catch (AxisFault af) {
			// Could not parse the dime response
		}
		if (ret == null) {
			ret = body;	
		}
		return ret;
	}

	/**
	 * Given the HTTP DIME response data in bytes, separate out the attachments.
	 * Use the DIME parser (axis_mod) to extract DIME attachments. 
	 * 
	 * @param body the HTTP response body(byte[]) 
	 * @return the separated out attachments wrapped in a DimePartsWrapper, or null if there is a problem 
	 */	
	public static DimePartsWrapper deconstructDIMEMessage(byte[] body) {
		DimePartsWrapper ret = null;
		// A null body returns null without attempting a parse.
		if (body != null)  {
			try {
				AttachmentsImpl attachments =  createAttachmentsImpl(body, DIME);
					
				Object part = attachments.getRootPart();
				
				if (part instanceof SOAPPart) {
					byte[] soapResponse = ((SOAPPart)part).getAsBytes();
					Vector<AttachmentPart> v = new Vector<AttachmentPart>(); 
					Collection<?> c = attachments.getAttachments();
					if (c != null) {
						for (Iterator<?> it = c.iterator(); it.hasNext(); ) {
							Object obj = it.next();
							// Entries that are not AttachmentParts are skipped rather than failing
							// the whole message.
							if (obj instanceof AttachmentPart) {
								v.add((AttachmentPart)obj);
							}
						}
					}
					// A wrapper is built only when the root is a SOAPPart. Otherwise the result is
					// null, just as on a parse failure.
					ret = new DimePartsWrapper(soapResponse, v);	
				}
			} catch (AxisFault af) {
				// The DIME response could not be parsed
			}
		}
		return ret;
	}
	
	/**
	 * Given the HTTP response data(MIME or DIME) in bytes and and the ContentType,
	 * separate out the message attachments.
	 * 
	 * @param body Byte array of respose data
	 * @param contentType the contentType of the respose data  
	 * @return A vector of any AttachmentParts or <code>null</code> if there is a problem 
	 */	
	public static Vector<AttachmentPart> getMessageAttachments(byte[] body, String contentType) {
		Vector<AttachmentPart> ret = null;
		try {
			// Any type other than DIME, including OTHER, is parsed as multipart/related. body must
			// be non-null, because ByteArrayInputStream rejects null.
			AttachmentsImpl attachments = createAttachmentsImpl(body, getAttachmentContentType(contentType));
				
			ret = new Vector<AttachmentPart>(attachments.getAttachments());
			
		} catch (AxisFault af) {
			// The message attachments could not be parsed
		}
	// Null on a parse failure. Callers must distinguish this from an empty vector.
	return ret;
	}
	
	/**
	 * Extract the HTTP CONTENT TYPE header line and return it in a String.
	 * The returned value starts with the 'Content-Type: ' header name.  
	 * 
	 * @param responseString the HTTP response
	 * @return the Content-Type, null if there is a problem.  
	 */	
	public static String getContentType(String responseString) {
		if (responseString == null) return null;
		
		String contentType = null;
		
		// The match includes the colon and the single space, ignoring case.
		// "Content-Type:text/xml" with no space is not found and yields null.
		int beginIndex = StringUtil.indexOfIgnoreCase(responseString, NL_CONTENT_TYPE);
		if (beginIndex != -1 && responseString != null) {								
			// CRLF is tried first, and a bare LF is used only if no CRLF follows the header.
			int endIndex = responseString.indexOf("\r\n", beginIndex);
			if (endIndex == -1) endIndex = responseString.indexOf("\n", beginIndex);	
			if (endIndex != -1 && beginIndex < endIndex) {
				// The result keeps the header name. For example, "Content-Type: text/xml\r\n<x/>"
				// gives "Content-Type: text/xml".
				contentType = responseString.substring(beginIndex, endIndex);
			} else {
				// The header was found but no line end follows it, so this warns and returns null.
				Logger.getLogger().warn("failed to parse Content-Type");
			}
		}
		return contentType;
	}		
	

	/**
	 * Use the HTTP Content-Type field to determine the type of attachment content. 
	 * 
	 * @param contentType the Content-Type HTTP header field 
	 * @return the attachment content type: MIME, DIME or OTHER 
	 */	
	public static int getAttachmentContentType(String contentType) {
		int attachment = OTHER;
		
		if (contentType != null) {
			// The DIME test is a case-sensitive substring match and is checked before multipart,
			// so DIME wins if both appear.
			if (contentType.indexOf(NL_APPLICATION_DIME) != -1) {
				attachment = DIME;
			} else if (UMime.isMultipart(contentType)) {
				attachment = MIME;
			}
		}
		return attachment;
	}
	
	/**
	 * Use the HTTP Content-Type field to determine whether the HTTP response contains
	 * MIME or DIME attachments. 
	 * 
	 * @param contentType the Content-Type HTTP header field 
	 * @return "true" if the Content-Type indicates the this is a DIME or MIME attachment,
	 *         "false" otherwise. 
	 */
	public static boolean containsAttachmentHeader(String contentType) {
		
		int type = getAttachmentContentType(contentType);
		
		// check for an attachment content type
		if(type != OTHER) return true;
		
		return false;		
	}
	
	/**
	 * Create an AttachmentsImpl object. This object is the parsed representation of the HTTP resposne. 
	 * Create a ByteArrayInputStream out of the response byte array. Then create the AttachmentsImpl object used to
	 * parse the HTTP response, and to store the resulting parsed representation.
	 * 
	 * @param body     the HTTP body(byte[])
	 * @param contentType CONSTANT: MIME, DIME, or OTHER
	 * @throws AxisFault if there is a problem creating the attachment 
	 * @return 		   the AttachmentsImpl representation of the HTTP response body
	 * @see org.apache.axis_mod.attachments.AttachmentsImpl
	 */	
	private static AttachmentsImpl createAttachmentsImpl(byte[] body, int contentType)
		throws AxisFault
	{
		ByteArrayInputStream byteArrayInStream = new ByteArrayInputStream(body);
		// Every type except DIME is parsed as multipart/related, so OTHER is not rejected here.
		String messageType = "multipart/related";// default
		
		if (contentType == DIME) 
		{
			messageType = NL_APPLICATION_DIME;
		}	
		return new AttachmentsImpl(byteArrayInStream, messageType, null);
	}
}
