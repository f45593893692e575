package webtool.net.ntlm;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.KeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.Security;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Utility class for constructing NTLMv2 Type 3 values.
 */
public class NTLMv2Type3MessageUtil {
	private static final String NL_UNICODE_LITTLE_UNMARKED = "UnicodeLittleUnmarked";
	private static final String NL_HMAC_MD5 = "HmacMD5";
	private static final String NL_MD4 = "MD4";
	/**
	 * Milliseconds between the Windows FILETIME epoch and the Unix epoch, added before scaling to
	 * 100-nanosecond ticks.
	 */
	private static final long MILLISECONDS_SINCE_EPOCH = 11644473600000L;

	/**
	 * Security provider static initializer.
	 */
	static {
		// We need a MD4 Digest but Java doesn't provide one.
		// In order to get an MD4 hash we must use the Bouncy Castle security provider.
		// In turn the SecurityProvider has to be established as one.
		// 
		// Insert the JCE provider library that provides the MD4 algorithm.
		Provider newProvider = new BouncyCastleProvider();
		// Checking by name first means the provider is inserted at most once per JVM, even when it
		// was registered before this class loaded.
		Provider oldProvider = Security.getProvider(newProvider.getName());

		// Add the provider only if it is not already installed.
		if (oldProvider == null) {
			Security.insertProviderAt(newProvider, 0);
		}
	}
	
	/**
	 * Constructs the NTLMv2 response using the given strings.
	 * @param target - The target for authentication.
	 * @param user - The user name.
	 * @param password - The password.
	 * @param targetInformation - The information contained in the Type 2 response.
	 * @param challenge - The challenge contained in the Type 2 response.
	 * @param clientNonce - The client generated nonce.
	 * @return A byte array containing the NTLMv2 response data.
	 */
	public static byte[] getNTLMv2Response(String target, String user,
			String password, byte[] targetInformation, byte[] challenge,
			byte[] clientNonce) {
		// The NTLMv2 response is HMAC-MD5 over the challenge followed by the blob, keyed with the
		// NTLMv2 hash, then the blob itself.
		byte[] ntlmv2Hash = ntlmv2Hash(target, user, password);
		byte[] blob = createBlob(targetInformation, clientNonce);

		return lmv2Response(ntlmv2Hash, blob, challenge);
	}

	/**
	 * Constructs the LMv2 reponse using the given strings.
	 * @param target - The target for authentication.
	 * @param user - The user name.
	 * @param password - The password.
	 * @param challenge - The challenge contained in the Type 2 response.
	 * @param clientNonce - The client generated nonce.
	 * @return A byte array containing the LMv2 response data.
	 */
	public static byte[] getLMv2Response(String target, String user,
			String password, byte[] challenge, byte[] clientNonce) {
			
		byte[] ntlmv2Hash = ntlmv2Hash(target, user, password);
		// Here the 8-byte nonce is the client data, so the result is the 16-byte MAC plus the
		// nonce, 24 bytes.
		return lmv2Response(ntlmv2Hash, clientNonce, challenge);
	}

	/**
	 * Computes the NTLM hash: the MD4 digest of the little-endian Unicode password.
	 * @param password - The password to hash.
	 * @return byte[] containing the NTLM hash, or null on failure.
	 */
	private static byte[] ntlmHash(String password) {
		byte[] ntlmHash = null;

		try {
			// UTF-16LE without a byte-order mark; a mark would change the digest.
			byte [] unicodePassword = password.getBytes(NL_UNICODE_LITTLE_UNMARKED);
			MessageDigest md4;
			md4 = MessageDigest.getInstance(NL_MD4, BouncyCastleProvider.PROVIDER_NAME);
			ntlmHash = md4.digest(unicodePassword);
		}
		catch (UnsupportedEncodingException uee)
		{
			// Should not happen, UTF-16LE is a supported encoding.
			Logger.getLogger().warnTrace(uee);
		}
		catch (NoSuchAlgorithmException nsae)
		{
			// Should not happen, the provider supplies MD4.
			Logger.getLogger().warnTrace(nsae);
		}
		catch (NoSuchProviderException nspe)
		{
			// Should not happen, Bouncy Castle is installed above.
			Logger.getLogger().warnTrace(nspe);
		}

		return ntlmHash;
	}

	/**
	 * Constructs the NTLMv2 hash using the given strings.
	 * @param target - The target for authentication.
	 * @param user - The user name.
	 * @param password - The password.
	 * @return A byte array containing the NTLMv2 hash data.
	 */
	private static byte[] ntlmv2Hash(String target, String user, String password) {
		byte[] ntlmv2Hash = null;

		try {
			byte[] ntlmHash = ntlmHash(password);
			// Only the user name is upper-cased; the target keeps its case, and the hash depends
			// on it.
			String identity = user.toUpperCase() + target;
			byte[] identityData = identity.getBytes(NL_UNICODE_LITTLE_UNMARKED);
			ntlmv2Hash = hmacMD5(identityData, ntlmHash);
		}
		catch (UnsupportedEncodingException uee) {
			Logger.getLogger().warnTrace(uee);
		}

		return ntlmv2Hash;
	}
	
	/**
	 * Construct an LMv2 response.
	 * @param hash - The hash used to compute the response.
	 * @param clientData - The client generated nonce or blob.
	 * @param challenge - Challenge from the server.
	 * @return An LM response as a byte array.
	 */
	private static byte[] lmv2Response(byte[] hash, byte[] clientData, byte[] challenge) {
		ByteBuffer dataBuffer = NTLMUtil.createByteBuffer();
		dataBuffer.put(challenge);
		dataBuffer.put(clientData);
		// The MAC covers the challenge followed by the client data; the response then repeats the
		// client data after the 16-byte MAC.
		byte[] mac = hmacMD5(NTLMUtil.trimBytes(dataBuffer), hash);
		ByteBuffer response = NTLMUtil.createByteBuffer();
		response.put(mac);
		response.put(clientData);

		return NTLMUtil.trimBytes(response);
	}
	
	/**
	 * Generate a Blob of data used when creating the response hash.
	 * @param targetInformation - Target Information from the Type 2 response.
	 * @param clientNonce - The client generated nonce.
	 * @return The Blob as a byte array.
	 */
	private static byte[] createBlob(byte[] targetInformation, byte[] clientNonce) {
		// Blob layout: 4-byte signature, 4 zero bytes, 8-byte timestamp, 8-byte nonce, 4 zero
		// bytes, target information, 4 zero bytes; 32 bytes plus the target information.
		ByteBuffer buffer = NTLMUtil.createByteBuffer();
		// Append signature
		buffer.putInt(0x01010000);
		buffer.putInt(0);
		// Unix milliseconds become 100-nanosecond ticks since the Windows epoch: a clock reading
		// of 0 gives (0 + 11644473600000) * 10000 = 116444736000000000.
		long time = System.currentTimeMillis();
		time += MILLISECONDS_SINCE_EPOCH;
		time *= 10000;
		// Everything from the timestamp on is written little-endian, whatever order the buffer
		// started in.
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		buffer.putLong(time);
		buffer.put(clientNonce);
		buffer.putInt(0);
		buffer.put(targetInformation);
		buffer.putInt(0);

		return NTLMUtil.trimBytes(buffer);
	}

	/**
	 * Compute an HMAC-MD5 value.
	 * @param data - The data to compute the hash over.
	 * @param key - The key used to compute the hash.
	 * @return HMAC-MD5 value as a byte array.
	 */
	private static byte[] hmacMD5(byte[] data, byte[] key) {
		// Returns null if the key is rejected or HmacMD5 is unavailable.
		byte[] hmacMD5 = null;

		try {
			SecretKeySpec secret = new SecretKeySpec(key, NL_HMAC_MD5);
			Mac mac = Mac.getInstance(NL_HMAC_MD5);
			mac.init(secret);
			hmacMD5 = mac.doFinal(data);
		}
		catch (KeyException ke) {
			// Occurs if initializing the MAC fails.
			Logger.getLogger().warnTrace(ke);
		}
		catch (NoSuchAlgorithmException nsae) {
			// Should not happen, Java should support this.
			Logger.getLogger().warnTrace(nsae);
		}

		return hmacMD5;
	}
}
