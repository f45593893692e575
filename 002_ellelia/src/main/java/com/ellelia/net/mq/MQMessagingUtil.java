/*
 * Static helpers for MQ message data: they detect documents wrapped in an RFH2Message root, hand
 * traffic files to MQParserUtil for parsing, rebuild an RFH2-wrapped XML string from a message's
 * RFH2 headers and payload, render message descriptor fields as CRLF-terminated "name: value"
 * lines with byte fields in hex, and map numeric character set ids to Java charset names. There is
 * no mutable state; the only configuration is the forced-encoding system property, read once when
 * the class is initialized.
 */
package com.ellelia.net.mq;

import com.ellelia.xml.XMLUtil;

import java.io.File;
import java.io.IOException;
import java.util.GregorianCalendar;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public final class MQMessagingUtil {
	private static final String NL_RFH2_MESSAGE = "RFH2Message";
	private static final String NL_RFH2_MESSAGE_START_TAG = "<RFH2Message>";
	private static final String NL_RFH2_MESSAGE_END_TAG = "</RFH2Message>";
	private static final String NL_RFH2_HEADERS_START_TAG = "<RFH2Headers>";
	private static final String NL_RFH2_HEADERS_END_TAG = "</RFH2Headers>";
	private static final String NL_CONTENT_START_TAG = "<Content>";
	private static final String NL_CONTENT_END_TAG = "</Content>";
	private static final String NL_NEWLINE = "\n";

	private static final String NL_MQ_FORCE_CUSTOM_ENCODING = "mq.force.custom.encoding";

	/**
	 * Set when a character encoding is given by the
	 * mq.force.custom.encoding system property.
	 */
	public static final boolean FORCE_CUSTOM_ENCODING = System.getProperty(NL_MQ_FORCE_CUSTOM_ENCODING) != null;
	/**
	 * Null when the property is unset, so FORCE_CUSTOM_ENCODING is true exactly when this holds a
	 * value; both are fixed at class initialization, so setting the property later has no effect.
	 */
	public static final String CUSTOM_FORCED_ENCODING = System.getProperty(NL_MQ_FORCE_CUSTOM_ENCODING);

	private MQMessagingUtil() {
	}

	public static boolean isMQWrappedMessage(Document doc) {
		Element root = doc.getDocumentElement();
		// The constant is the receiver of equals, so a root element without a local name yields
		// false instead of throwing.
		return NL_RFH2_MESSAGE.equals(root.getLocalName());
	}

	public static List<?> parse(File trafficFile, String charEncoding) throws IOException {
		List<?> messages = null;
		// A null or nonexistent file gives null, not an empty list, so callers must check for
		// null.
		if (trafficFile != null && trafficFile.exists()) {
			messages = MQParserUtil.parse(trafficFile, charEncoding);
		}
		return messages;
	}

	public static String getTransformedMQRFH2Message(MQMessageData message) {
		String ret = NL_RFH2_MESSAGE_START_TAG + NL_NEWLINE;
		ret += NL_RFH2_HEADERS_START_TAG + NL_NEWLINE;
		RFH2Headers rfh2 = message.getHeaders().getRFH2Headers();
		// Without RFH2 headers the bare payload is returned and the wrapper prefix built so far is
		// dropped.
		if (rfh2 == null) {
			return message.getPayload().getString();
		}

		// Result has the form "<RFH2Message>\n<RFH2Headers>\n" + headers +
		// "</RFH2Headers>\n<Content>" + payload + "</Content>\n</RFH2Message>", with no newline
		// after the opening Content tag.
		ret += rfh2.toString();
		ret += NL_RFH2_HEADERS_END_TAG + NL_NEWLINE;
		ret += NL_CONTENT_START_TAG;
		String msgContent = message.getPayload().getString();
		// the content is embedded without its XML prolog
		ret += XMLUtil.stripXMLProlog(msgContent);
		ret += NL_CONTENT_END_TAG + NL_NEWLINE;
		ret += NL_RFH2_MESSAGE_END_TAG;

		return ret;
	}

	/**
	 * Returns message header information
	 * 
	 * @param headers
	 *            Headers of a message
	 * @return message header information
	 */
	public static String getHeader(MQHeadersData headers) {
		StringBuilder header = new StringBuilder();
		// Any exception from a getter ends the block early, and the lines appended before it are
		// still returned.
		try {
			header.append(MQConstants.NL_MESSAGEID + MQConstants.NL_COLON_SP
					+ getHexString(headers.getMessageId()) + MQConstants.NL_CRLF);
			header.append(MQConstants.NL_CORRELATION_ID + MQConstants.NL_COLON_SP
					+ getHexString(headers.getCorrelationId()) + MQConstants.NL_CRLF);
			header.append(MQConstants.NL_GROUP_ID + MQConstants.NL_COLON_SP
					+ getHexString(headers.getGroupId()) + MQConstants.NL_CRLF);
			header.append(MQConstants.NL_ACCOUNTING_TOKEN + MQConstants.NL_COLON_SP
					+ getHexString(headers.getAccountingToken()) + MQConstants.NL_CRLF);
			header.append(MQConstants.NL_USER_ID1 + MQConstants.NL_COLON_SP
					+ headers.getUserId() + MQConstants.NL_CRLF);
			header.append(MQConstants.NL_REPORT + MQConstants.NL_COLON_SP
					+ headers.getReport() + MQConstants.NL_CRLF);
			header.append(MQConstants.NL_PUT_APPLICATION_NAME + MQConstants.NL_COLON_SP
					+ headers.getPutApplicationName() + MQConstants.NL_CRLF);
			header.append(MQConstants.NL_APPLICATION_ID_DATA + MQConstants.NL_COLON_SP
					+ headers.getApplicationIdData() + MQConstants.NL_CRLF);
			header.append(MQConstants.NL_APPLICATION_ORIGIN_DATA + MQConstants.NL_COLON_SP
					+ headers.getApplicationOriginData() + MQConstants.NL_CRLF);
			header.append(MQConstants.NL_BACKOUT_COUNT + MQConstants.NL_COLON_SP
					+ headers.getBackoutCount() + MQConstants.NL_CRLF);
			header.append(MQConstants.NL_CHARACTER_SET + MQConstants.NL_COLON_SP
					+ headers.getCharacterSet() + MQConstants.NL_CRLF);
			header.append(MQConstants.NL_ENCODING + MQConstants.NL_COLON_SP
					+ headers.getEncoding() + MQConstants.NL_CRLF);
			header.append(MQConstants.NL_EXPIRY + MQConstants.NL_COLON_SP
					+ headers.getExpiry() + MQConstants.NL_CRLF);
			header.append(MQConstants.NL_FEEDBACK + MQConstants.NL_COLON_SP
					+ headers.getFeedback() + MQConstants.NL_CRLF);
			header.append(MQConstants.NL_FORMAT + MQConstants.NL_COLON_SP
					+ headers.getFormat() + MQConstants.NL_CRLF);
			header.append(MQConstants.NL_MESSAGE_FLAGS + MQConstants.NL_COLON_SP
					+ headers.getMessageFlags() + MQConstants.NL_CRLF);
			header.append(MQConstants.NL_MESSAGE_SEQUENCE_NUMBER + MQConstants.NL_COLON_SP
					+ headers.getMessageSequenceNumber() + MQConstants.NL_CRLF);
			header.append(MQConstants.NL_MESSAGE_TYPE + MQConstants.NL_COLON_SP
					+ headers.getMessageType() + MQConstants.NL_CRLF);
			header.append(MQConstants.NL_PERSISTENT + MQConstants.NL_COLON_SP
					+ headers.getPersistence() + MQConstants.NL_CRLF);
			header.append(MQConstants.NL_PRIORITY + MQConstants.NL_COLON_SP
					+ headers.getPriority() + MQConstants.NL_CRLF);
			header.append(MQConstants.NL_PUT_APPLICATION_TYPE + MQConstants.NL_COLON_SP
					+ headers.getPutApplicationType() + MQConstants.NL_CRLF);
			GregorianCalendar putDateTime = headers.getPutDateTime();
			// A missing put time is written with an empty value, so the line is still present.
			header.append(MQConstants.NL_PUT_DATE_TIME + MQConstants.NL_COLON_SP
					+ (putDateTime != null ? putDateTime.getTime().toString() : MQConstants.NL_EMPTY)
					+ MQConstants.NL_CRLF);
			header.append(MQConstants.NL_REPLY_TO_QUEUE_MANAGER_NAME + MQConstants.NL_COLON_SP
					+ headers.getReplyToQueueManagerName() + MQConstants.NL_CRLF);
			header.append(MQConstants.NL_REPLY_TO_QUEUE_NAME + MQConstants.NL_COLON_SP
					+ headers.getReplyToQueueName() + MQConstants.NL_CRLF);
			// The extra CRLF leaves a blank line that ends the header block.
			header.append(MQConstants.NL_CRLF);
		} catch (Exception e) {
		}
		return header.toString();
	}

	/**
	 * Null maps to the NL_NULL text; otherwise the NL_0x prefix is followed by two uppercase hex
	 * digits per byte, so {0x0A, 0xFF} gives the prefix plus "0AFF" and an empty array gives only
	 * the prefix.
	 */
	public static String getHexString(byte[] bytes) {
		if (bytes == null) {
			return MQConstants.NL_NULL;
		}
		StringBuilder sb = new StringBuilder();
		sb.append(MQConstants.NL_0x);
		for (int i = 0; i < bytes.length; i++) {
			// Masking with 0xFF turns a negative byte such as -1 into 255, so the result is "FF"
			// and not a sign-extended value.
			char b = (char) (bytes[i] & 0xFF);
			// Values below 16 produce a single hex digit, so a leading zero keeps every byte two
			// characters wide.
			if (b < 16) {
				sb.append('0');
			}
			sb.append(Integer.toHexString(b).toUpperCase());
		}
		return sb.toString();
	}

	/**
	 * Map request character set to proper IANA charset name.
	 * 
	 * @param characterSet
	 *            request character set chosen by requester
	 * @return charset name suitable for use with java classes
	 */
	public static String getCharacterEncoding(String characterSet) {
		try {
			// A numeric string such as "1208" maps through the int overload to "UTF-8"; a
			// non-numeric one is logged and yields null.
			return getCharacterEncoding(Integer.parseInt(characterSet));
		} catch (NumberFormatException e) {
			Logger.getLogger().error(e);
		}
		return null;
	}

	/**
	 * Map request character set to proper IANA charset name.
	 * 
	 * @param characterSet
	 *            request character set chosen by requester as integer
	 * @return charset name suitable for use with java classes
	 */
	public static String getCharacterEncoding(int characterSet) {
		// Any id not listed here returns null, so callers must choose their own fallback charset.
		switch (characterSet) {
			case 37:
				return "IBM037";
			case 437:
				return "IBM437";
			case 819:
				return "ISO-8859-1";
			case 850:
				return "IBM850";
			case 1200:
				// Unicode
				return "UTF-16";
			case 1208:
				// Unicode
				return "UTF-8";
			default:
				return null;
		}
	}
}
