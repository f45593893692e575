package com.ellelia.starter.message;

import com.ellelia.starter.PseudoXMLParser;
import com.ellelia.starter.StarterLog;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Vector;

/**
 * This is a base class for all responses from the Com.
 * <p>
 * Protocol specs: Each message has the following format:
 * <ul>
 * <li>an XML header element
 * <li>followed optionally by either(request) or (response) element.
 * <li>followed optionally by binary attachment.
 * </ul>
 * Header
 * Example:
 * <p>
 * <code>&lt;message size='999999' attachment='99999999'/&gt;</code>
 * <p>
 * size attribute is integer that denotes size of the &lt;request&gt; or
 * &lt;response&gt; element; it must
 * be left padded with zeros up to MESSAGE_SIZE_LENGTH characters,
 * for example '000023'.
 * attachment attribute is integer that denotes size of the attachment
 * data; it must be left padded with zeros up to
 * ATTACHMENT_SIZE_LENGTH characters.
 */
public class Response implements Message {
	
	protected byte[] body;
	protected byte[] attachment;
	protected String message;

	/**
	 * Indicates if request has been completed successfully.
	 */
	protected boolean success;
	
	/**
	 * Holds any details of unsuccessful completions.
	 */
	protected String details;

	public Response() {
	}

	public Response(byte[] body) {
		this.body = body;
	}

	/**
	 * Always returns true.
	 */
	public boolean isSuccess() {
		return true;
	}

	/**
	 * Returns any error details.
	 */
	public String getDetails() {
		return details;
	}
	
	/**
	 * Returns the length of the received attachment, or zero if there is none.
	 */
	public int getAttachmentSize() throws IOException {
		int attachmentLength = 0;
		
		if (attachment == null) {
			
			// No attachment if this is null
			attachmentLength = 0;
		} else {
			attachmentLength = attachment.length;
		}
		
		return attachmentLength;
	}
	
	public void readFrom(InputStream in) throws IOException {
		final String NL_LOG_RESPONSE = "RESPONSE = ";
		final String NL_LOG_WARNING = "WARNING: Attachment read timeout.";
		
		// Bytes buffered past the message may stay here, so readFrom must be the only reader of
		// this stream.
		BufferedInputStream stream = new BufferedInputStream(in);
		byte[] header = null;
		int[] headerData = null;
		
		try {
			header = new byte[MESSAGE_HEADER_SIZE];
			new DataInputStream(stream).readFully(header);
			// An invalid header is logged and swallowed. readFrom then returns normally, with
			// message and attachment left null.
			headerData = processHeader(new String(header));
			
			// Obtain message size
			int messageSize = headerData[0];
			int attachmentSize = headerData[1];
			
			// Allocate space for message
			byte[] messageBuf = new byte[messageSize];
			
			// Read message
			new DataInputStream(stream).readFully(messageBuf);
			message = new String(messageBuf);
			StarterLog.log(new StringBuilder(NL_LOG_RESPONSE).append(new String(header)).append(message).toString());

			// Read in attachment data if available
			if (attachmentSize > 0) {
				// The buffer starts at no more than 64 KiB and doubles when full, capped at
				// attachmentSize. For 200000 the sizes are 65536, 131072, then 200000.
				byte[] data = new byte[Math.min(attachmentSize, 65536)];
				int timeCount = 0, timeOut = 30, bytesRead = 0;
				// This local lock exists only for the timed wait, and nothing notifies it.
				Object wait = new Object();
				
				// Read in attachment data.
				synchronized (wait) {
					// At most 30 passes in a row that bring no data, with a 100 ms pause each. After
					// that the attachment holds whatever arrived.
					while (bytesRead < attachmentSize && timeCount < timeOut) {
						timeCount += 1;
						if (bytesRead == data.length)
							data = Arrays.copyOf(data, (int)Math.min((long)data.length * 2, attachmentSize));
						int justRead = stream.read(data, bytesRead, data.length - bytesRead);
						if (justRead > 0) {
							bytesRead += justRead;
							timeCount = 0;
						}
						try {
							wait.wait(100);
						} catch (Exception e) { }
					}
				}
				// Trimmed so that attachment.length, which getAttachmentSize reports, equals the
				// bytes actually received.
				attachment = (bytesRead == data.length) ? data : Arrays.copyOf(data, bytesRead);
				// Fires only when the last 30 passes brought no data.
				if (timeCount >= timeOut)
					StarterLog.log(NL_LOG_WARNING);
			}
		} catch (InvalidResponseException ire) {
			StarterLog.log(ire);
		}
	}
	
	/**
	 * Returns {messageSize, attachmentSize}. The offsets match the layout written by
	 * Request.writeTo, for example <message size='000023' attachment='00000000'/>.
	 */
	protected int[] processHeader(String header) throws InvalidResponseException {
		final String NL_XML_MESSAGE = "<message size='";
		int[] ret = new int[2];
		
		// Check the header element syntax.
		if (header.startsWith(NL_XML_MESSAGE) && header.endsWith("'/>") && header.length() == MESSAGE_HEADER_SIZE) {
			
			// Extract the message size info
			String messageSizeStr = header.substring(MESSAGE_SIZE_OFFSET,
				MESSAGE_SIZE_OFFSET + MESSAGE_SIZE_LENGTH);
			// Extract the attachment size info
			String attachmentSizeStr = header.substring(ATTACHMENT_SIZE_OFFSET,
				ATTACHMENT_SIZE_OFFSET + ATTACHMENT_SIZE_LENGTH);

			// Parse message size
			try {
				ret[0] = Integer.parseInt(messageSizeStr);
			} catch (NumberFormatException nfe) {
				throw new InvalidResponseException(new StringBuilder("message size is not an integer: ").append(header).toString());
			}

			// Parse attachment size
			try {
				ret[1] = Integer.parseInt(attachmentSizeStr);
			} catch (NumberFormatException nfe) {
				throw new InvalidResponseException(new StringBuilder("attachment size is not an integer: ").append(header).toString());
			}

			// A field such as "-00001" parses as -1, so negative values need this check.
			if (ret[0] < 0 || ret[0] > MAX_MESSAGE_SIZE_BYTES || ret[1] < 0 || ret[1] > MAX_ATTACHMENT_SIZE_BYTES) {
				throw new InvalidResponseException(new StringBuilder("size out of range: ").append(header).toString());
			}
		} else {
			throw new InvalidResponseException(new StringBuilder("Invalid header: ").append(header).toString());
		}
		return ret;
	}

	/**
	 * Override this so that subclasses can do their own character processing
	 * rather than the readFrom modifying the message.
	 *
	 **/
	public void process() throws InvalidResponseException {
	}

	/**
	 * Retrieves the list of elements set in string message.
	 * It will produce an <code>InvalidResponseException</code>
	 * if it does not find at least a single element in the
	 * message string or if the header element is not a
	 * response element.
	 */
	protected Vector getElements() throws InvalidResponseException {
		final String NL_ELEM_RESPONSE = "response";
		// Retrieve a list of all elements from the PseudoXML message
		PseudoXMLParser parser = new PseudoXMLParser();
		// Requires at least one element, and the message must be a response element.
		Vector elements = parser.getElements(message);
		if (elements.size() == 0) {
			throw new InvalidResponseException("Number of elements in the message is 0 : " + message);
		}
		
		if (!parser.isElementName(message, NL_ELEM_RESPONSE)) {
			throw new InvalidResponseException("Header element in the message is not <" + NL_ELEM_RESPONSE + ".../> : " + message);
		}
		return elements;
	}

	protected byte[] getAttachment() {
		// Null when no attachment was received.
		return attachment;
	}
}
