/*
 * Builds the Base64 NTLM Type 1 message from the login's target and the local workstation name.
 * The signature, the type, the flags and two security buffers are written first, with placeholder
 * offsets. The workstation and domain text follow, and each placeholder is patched to where its
 * text begins.
 */
package webtool.net.ntlm;

import com.ellelia.util.Base64;
import com.ellelia.util.StringUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class NTLMType1Header extends NTLMHTTPHeader {

	/**
	 * Construct a NTLMHeader with a login.
	 * @param login
	 */
	public NTLMType1Header (String login) {
		super(login);
	}


	@Override
	public String getValue() {
		String domain = getTarget();
		String workstation = getWorkstation();
		return createType1Message(domain, workstation);
	}


	private String createType1Message(String domain, String workstation) {

        boolean hasDomain = StringUtil.hasContent(domain);
        boolean hasWorkstation = StringUtil.hasContent(workstation);

        ByteBuffer buffer = NTLMUtil.createByteBuffer();
        putNTLMSSPSignature(buffer);
        //Little Endian
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        // Type ID:
        buffer.putInt(0x00000001);

        int flags =
        NEGOTIATE_UNICODE_FLAG |
        NEGOTIATE_OEM_FLAG |
    	NEGOTIATE_NTLM_FLAG |
        REQUEST_TARGET_FLAG |
        NEGOTIATE_ALWAYS_SIGN_FLAG |
        NEGOTIATE_56_FLAG;

        // The domain-supplied and workstation-supplied flags are added only when that text is
        // non-empty.
        if (hasDomain) {
        	flags |= NEGOTIATE_OEM_DOMAIN_SUPPLIED;
        }

        if (StringUtil.hasContent(workstation)) {
        	flags |= NEGOTIATE_OEM_WORKSTATION_SUPPLIED;
        }

        buffer.putInt(flags);
        // String.length() equals the byte count here because putText with false writes ISO8859_1,
        // which uses one byte per char.
        int domainOffset = putSecurityBuffer(domain.length(), buffer);
        int workstationOffset = putSecurityBuffer(workstation.length()  , buffer);

        buffer.putInt(0);

        // setOffset must run just before its putText, so that it records where the text starts.
        // Empty values keep offset zero and write no text.
        if (hasWorkstation) {
        	// Security buffer offset was marked zero. Put it back in.
        	setOffset(workstationOffset, buffer);
        	putText(workstation, buffer, false);
        }

        if (hasDomain) {
        	// Security buffer offset was marked zero. Put it back in.
        	setOffset(domainOffset, buffer);
        	putText(domain, buffer, false);
        }

        // Only the bytes written so far are encoded, not the whole scratch buffer.
        return Base64.encode(NTLMUtil.trimBytes(buffer));
	}

}
