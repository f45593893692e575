package webtool.net.ntlm;

import com.ellelia.preferences.AppPreferenceProvider;
import com.ellelia.util.Base64;

import java.io.IOException;
import java.nio.ByteBuffer;

public class NTLMUtil {

	private static final String NL_AUTHORIZATION_NTLM = "Authorization: NTLM ";

	private static final String NL_HTTP_SLASH_1 = "HTTP/1.";

	private static final String NL_GET = "GET";

	private static final String NL_POST = "POST";

	private static final int MEGABYTE = 1024;


	/**
	 * Creates a NTLM Type 1 message as a base64 encoded string.
	 * @return Base64 encoded NTLM Type 1 message.
	 */
	public static String createType1Message() {
		// Fixed 32-byte message: signature, type 1, flags, then 16 zero bytes for empty domain and
		// workstation buffers. Bytes 12-15 read little-endian as 0x80008207, the same flags
		// NTLMType1Header always sets.
		byte type1[] = new byte[32];
	    type1[0]  = (byte)'N'; type1[1]  = (byte)'T'; type1[2]  = (byte)'L'; type1[3]  = (byte)'M';
	    type1[4]  = (byte)'S'; type1[5]  = (byte)'S'; type1[6]  = (byte)'P'; type1[7]  = (byte)0;
	    type1[8]  = (byte)1;   type1[9]  = (byte)0;   type1[10] = (byte)0;   type1[11] = (byte)0;
	    type1[12] = (byte)7;   type1[13] = (byte)0x82; type1[14] = (byte)0;   type1[15] = (byte)0x80;
	    for (int ctr = 16; ctr < type1.length; ctr++)
	        type1[ctr] = (byte)0;
	    return Base64.encode(type1);
	}


	/**
	 * Create a base64 encoded NTLM Type 1 message
	 * @param login - A String representing the login, optionally prefixed with the domain
	 * @return Base64 encoded NTLM Type 1 message.
	 */
	public static String createType1Message(String login) {
		NTLMType1Header type1 = new NTLMType1Header(login);
		return type1.getValue();
	}


	public static String createType3Message(String type2Response, String login, String password) throws IOException {
		NTLMHTTPHeader type3 = null;
		// The security preference chooses NTLMv1 or NTLMv2 responses. Both take the server's
		// Base64 challenge.
		boolean useNTLMv1 = AppPreferenceProvider.getSecurityPreferenceProvider().getUseNTLMv1();
		if (useNTLMv1) {
			type3 = new NTLMv1Type3Header(login, password, type2Response);
		} else {
			type3 = new NTLMv2Type3Header(login, password, type2Response);
		}
		return type3.getValue();
	}


    /**
     * Does a quick check to determine if this message includes a NTLM Authentication.
     * This method will work with either an HTTP request or an HTTP response.
     * @param  traffic
     * @return boolean true if message includes NTLM, false otherwise
     */
    public static boolean checkNTLM(String traffic) {

		if (traffic.indexOf(NL_AUTHORIZATION_NTLM) > 0) {
			return true;
		}
		return false;
    }


	public static String extractRequestHeadNTLM(String traffic) {
		// The last "HTTP/1." marks the last request line, and its method is searched backwards
		// from there, POST first, then GET. With no marker every search returns -1 and "" is
		// returned.
		int startFrom = traffic.lastIndexOf(NL_HTTP_SLASH_1);
		int  beginIndex = traffic.lastIndexOf(NL_POST, startFrom);
		if (beginIndex < 0) {
			beginIndex = traffic.lastIndexOf(NL_GET, startFrom);
		}
		int endIndex = traffic.indexOf("\r\n\r\n", beginIndex);
		if (beginIndex >= 0 && endIndex > beginIndex) {
			return traffic.substring(beginIndex, endIndex).trim();
		}
		return "";
	}


    /**
     * Method to take a NTLM captured response and extract the status line and all headers.
     * @param traffic - the captured HTTP traffic
     * @return String status line followed by all headers.
     */
	public static String extractResponseHeadNTLM(String traffic) {
		// Takes the last status line through the blank line that ends the headers. trim drops the
		// surrounding whitespace.
		int  beginIndex = traffic.lastIndexOf(NL_HTTP_SLASH_1);
		int endIndex = traffic.indexOf("\r\n\r\n", beginIndex);
		if (beginIndex >= 0 && endIndex > beginIndex) {
			return traffic.substring(beginIndex, endIndex).trim();
		}
		return "";
	}


    /**
     * Method is expected to return the entire content (binary or string) for the provided string
     * @param traffic - Should be HTTP traffic containing one HTTP request or response
     * @return String traffic
     */
	public static String extractBodyNTLM(String traffic) {
		int startFrom = traffic.lastIndexOf(NL_HTTP_SLASH_1);
		// Finds the first blank line after the last "HTTP/1."; +4 skips the CRLFCRLF itself. With
		// no marker, indexOf treats -1 as 0 and searches from the start.
		int index = traffic.indexOf("\r\n\r\n", startFrom);
		if (index >= 0) {
			return traffic.substring(index + 4);
		}
		return "";
	}


	protected static byte[] trimBytes(ByteBuffer appendBuffer) {
		// Bytes written so far. This equals the position as long as the limit is still the
		// capacity. The buffer must be array-backed.
		int position = (appendBuffer.capacity() - appendBuffer.remaining());

		byte[] totalBuffer = appendBuffer.array();
		byte[] compressedBuffer = new byte[position];
		System.arraycopy(totalBuffer, 0, compressedBuffer, 0, position);
		return compressedBuffer;
	}


	protected static ByteBuffer createByteBuffer() {
		// Every message built in this buffer must fit in 1024 bytes, or put throws
		// BufferOverflowException.
		ByteBuffer answer = ByteBuffer.allocate(MEGABYTE);
		return answer;
	}

}
