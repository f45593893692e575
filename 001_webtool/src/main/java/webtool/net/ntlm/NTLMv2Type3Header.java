package webtool.net.ntlm;

import com.ellelia.util.Base64;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.SecureRandom;

/**
 * This class provides a mechanism for dealing with NTLMv2 authentication.
 * This will parse the Type 2 challenge response data and generate and
 * intialize a Type 3 response.
 */
public class NTLMv2Type3Header extends NTLMHTTPHeader {
	// Values for Type 2 data, indexed into the ByteArray.
	private static final int CHALLENGE_FLAGS_INDEX = 20;
	/**
	 * The 8-byte server challenge sits at bytes 24 to 31 of the decoded Type 2 message; a shorter
	 * message makes the copy throw.
	 */
	private static final int CHALLENGE_INDEX = 24;
	/**
	 * The target information length is a 16-bit value at 40 and its offset a 32-bit value at 44,
	 * both read little-endian.
	 */
	private static final int TARGET_INFO_INDEX = 40;
	private static final int TARGET_INFO_OFFSET_INDEX = 44;
	
	private static final int REQUEST_TARGET_FLAG = 0x00800000;
	/**
	 * Target information is read only from messages longer than this many bytes.
	 */
	private static final int CHALLENGE_WITH_TARGET_INFO_SIZE = 48;
	private static final int CLIENT_NONCE_BYTE_LENGTH = 8;
	private static final int CHALLENGE_BYTE_LENGTH = 8;
	private static final int TYPE_3_VERSION = 3;

	// Password is User input data.
	private String _password = null;
	private byte[] _type2Challenge = null;
	private byte[] _type2TargetInformation = null;
	
	/**
	 * Whether the Type-2 message (challenge) asked for Unicode strings.
	 * If so the strings of the response are encoded as Unicode values.
	 */
	boolean _useUnicode = false;

	public NTLMv2Type3Header(String login, String password, String type2Response) {
		super(login);

		_password = password;
		initializeType2Data(type2Response);
	}

	private void initializeType2Data(String type2Response)
	{
		// The order must be set to little-endian before the flags are read, or getType2Flags
		// returns 0, which selects OEM strings and drops the target information.
		byte[] type2Data = Base64.decode(type2Response);
		ByteBuffer type2 = ByteBuffer.wrap(type2Data);
		type2.order(ByteOrder.LITTLE_ENDIAN);
		int type2Flags = getType2Flags(type2);
		_useUnicode = useUnicode(type2Flags);
		_type2Challenge = getClientChallenge(type2Data);
		_type2TargetInformation = getTargetInformation(type2, type2Flags);
	}

	@Override
	public String getValue() {
		String username = getUsername();
		String domain = getTarget();
		String workstation = getWorkstation();
		String type3Message = null;

		// A fresh client nonce is drawn on every call, so two calls give different header values.
		type3Message = createType3Message(username, _password, domain, workstation);

		return type3Message;
	}

	private String createType3Message(String username, String password, String domain, String workstation)
	{
		// The same nonce goes into both the LMv2 and the NTLMv2 response.
		byte[] clientNonce = createClientNonce();
		byte[] lmType3Value = NTLMv2Type3MessageUtil.getLMv2Response(domain, username, password, _type2Challenge, clientNonce);
		byte[] ntlmType3Value = NTLMv2Type3MessageUtil.getNTLMv2Response(domain, username, password, _type2TargetInformation, _type2Challenge, clientNonce);

		ByteBuffer buffer = NTLMUtil.createByteBuffer();
		putNTLMSSPSignature(buffer);

		// Indicate the type of the Type 3 response.
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		buffer.putInt(TYPE_3_VERSION);

		// Keep track of the positions so that we can replace the reserved bytes
		// in each "security buffer" that we generate with the appropriate
		// values (now that they are know).
		int lm2Offset = putSecurityBuffer(lmType3Value.length, buffer);
		// Fixed fields go in the order LM, NTLM, domain, user, workstation, session key, flags;
		// the payloads follow in another order, each found only through its saved position.
		int ntlm2Offset = putSecurityBuffer(ntlmType3Value.length, buffer);
		int domainOffset = putTextSecurityBuffer(domain, buffer, _useUnicode);
		int usernameOffset = putTextSecurityBuffer(username, buffer, _useUnicode);
		int workstationOffset = putTextSecurityBuffer(workstation, buffer, _useUnicode);

		// Put in an empty session key.
		putSecurityBuffer(0, buffer);

		// Put in the flags used to construct the data: a fixed set of
		// negotiate flags plus either the Unicode (1) or the OEM (2) flag.
		int flags = 0x80808200;

		if (_useUnicode) {
			flags |= 1;
		}
		else {
			flags |= 2;
		}

		buffer.order(ByteOrder.LITTLE_ENDIAN);
		buffer.putInt(flags);

		// Set the offsets and then add the actual text/data.
		setOffset(domainOffset, buffer);
		putText(domain, buffer, _useUnicode);

		setOffset(usernameOffset, buffer);
		putText(username, buffer, _useUnicode);

		setOffset(workstationOffset, buffer);
		putText(workstation, buffer, _useUnicode);

		// Each setOffset runs just before its payload is put, so the saved field points at where
		// that payload starts; LM and NTLM data follow the strings.
		setOffset(lm2Offset, buffer);
		buffer.put(lmType3Value);

		setOffset(ntlm2Offset, buffer);
		buffer.put(ntlmType3Value);

		// Return the result (make sure we trim any extra bytes off).
		return Base64.encode(NTLMUtil.trimBytes(buffer));
	}

	private byte[] createClientNonce()
	{
		byte[] clientNonce = new byte[CLIENT_NONCE_BYTE_LENGTH];

		// Fill with random values.
		new SecureRandom().nextBytes(clientNonce);

		return clientNonce;
	}

	private byte[] getClientChallenge(byte[] type2Data)
	{
		byte[] challenge = new byte[CHALLENGE_BYTE_LENGTH];
		System.arraycopy(type2Data, CHALLENGE_INDEX, challenge, 0, CHALLENGE_BYTE_LENGTH);

		return challenge;
	}
	
	private byte[] getTargetInformation(ByteBuffer buffer, int flags)
	{
		byte[] targetInformation = new byte[0];
		if (hasTargetInformation(buffer, flags)) {
		    // The length is read as a signed 16-bit value; zero or a negative result leaves the
		    // array empty.
		    int size = buffer.getShort(TARGET_INFO_INDEX);
		    if(size > 0) {
		        targetInformation = new byte[size];
		        int offset = buffer.getInt(TARGET_INFO_OFFSET_INDEX);
		        // The offset comes from the message itself; if offset plus size runs past the end
		        // of the data, arraycopy throws.
		        System.arraycopy(buffer.array(), offset, targetInformation, 0, size);
		    }
		}
		
		return targetInformation;
	}

	private boolean hasTargetInformation(ByteBuffer buffer, int flags)
	{
		boolean hasTargetInformation = false;
		hasTargetInformation = (buffer.capacity() > CHALLENGE_WITH_TARGET_INFO_SIZE) &&
			(flags & REQUEST_TARGET_FLAG) == REQUEST_TARGET_FLAG;
		return hasTargetInformation;
	}

	private int getType2Flags(ByteBuffer buffer) {
		int flags = 0;

		// Returns 0 when the buffer is not little-endian, which later means OEM strings and no
		// target information.
		if (buffer.order() == ByteOrder.LITTLE_ENDIAN) {
			flags = buffer.getInt(CHALLENGE_FLAGS_INDEX);
		}
		else {
			// Flags could not be retrieved.
			Logger.getLogger().error("ByteBuffer was in big-endian order when trying to get flags.");
		}

		return flags;
	}

	private boolean useUnicode(int type2Flags) {
		boolean useUnicode = true;
		// Bit 0x1 of the Type 2 flags marks Unicode; when it is clear, strings are sent in the OEM
		// form.
		if ((type2Flags & 1) == 0) {
			useUnicode = false;
		}
		return useUnicode;
	}
}
