/*
 * Authenticates a proxied connection to a server by NTLM version 1 on behalf of the client.
 * doAuthenticate drives two extra round trips over the communicator: it sends a negotiate (type 1)
 * message, pulls the 8-byte server challenge out of the type 2 reply, and sends the authenticate
 * (type 3) message. The type 3 message carries the LM and NT responses, both DES encryptions of
 * the challenge under password-derived hashes. Each message is built in little-endian byte arrays
 * with the NTLMSSP header and security buffers.
 */
package webtool.proxy.authenticator;

import com.ellelia.util.Base64;
import com.ellelia.util.StringUtil;

import cryptix.provider.md.MD4;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.util.Collection;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import webtool.proxy.AggregateEventHandler;
import webtool.proxy.ConnectionCommunicator;
import webtool.proxy.HTTPRequestMessage;
import webtool.proxy.HTTPResponseMessage;

/**
 * Answers an NTLM challenge with the NTLM (version 1) handshake: a negotiate message, the
 * server's challenge, then the authenticate message with the LM and NT responses computed from
 * the password. NTLM authenticates the connection, so later requests need no header. A user name
 * of the form DOMAIN\\user gives the domain.
 */
public class NTLMConnectionAuthenticator extends ConnectionAuthenticator
{
  private static final String NL_NTLM_PREFIX = "NTLM "; //$NON-NLS-1$
  private static final String NL_UNICODE = "UTF-16LE"; //$NON-NLS-1$
  private static final String NL_ASCII = "US-ASCII"; //$NON-NLS-1$
  private static final byte[] SIGNATURE = { 'N', 'T', 'L', 'M', 'S', 'S', 'P', 0 };
  private static final byte[] LM_MAGIC = { 'K', 'G', 'S', '!', '@', '#', '$', '%' };

  private static final int FLAG_UNICODE = 0x00000001;
  private static final int FLAG_OEM = 0x00000002;
  private static final int FLAG_REQUEST_TARGET = 0x00000004;
  private static final int FLAG_NTLM = 0x00000200;
  private static final int FLAG_ALWAYS_SIGN = 0x00008000;

  private final String domain;

  private final String user;

  /**
   * Splits at the first backslash, so "CORP\\alice" gives domain "CORP" and user "alice". A name
   * without one gives domain "", and a null name gives both "".
   */
  public NTLMConnectionAuthenticator(String username, String password)
  {
    super(username, password);
    String d = ""; //$NON-NLS-1$
    String u = username == null ? "" : username; //$NON-NLS-1$
    int slash = u.indexOf('\\');
    if (slash >= 0) {
      d = u.substring(0, slash);
      u = u.substring(slash + 1);
    }
    domain = d;
    user = u;
  }

  public int getType()
  {
    return AUTHTYPE_NTLM;
  }

  /**
   * Compares user name and password only; the service principal plays no part in NTLM.
   */
  public boolean isMatchingCredentials(String username, String password, String servicePrincipal)
  {
    return isMatchingUsernameAndPassword(username, password, this);
  }

  /**
   * The connection is authenticated by the handshake, so requests need no header.
   */
  public void signRequest(HTTPRequestMessage request)
  {
    return;
  }

  protected HTTPResponseMessage doAuthenticate(HTTPRequestMessage request, HTTPResponseMessage originalResponse,
                                               ConnectionCommunicator communicator, AggregateEventHandler debug)
  {
    // Stays the original response on every early exit, so after an exception the client gets the
    // first challenge back.
    HTTPResponseMessage authedResponse = originalResponse;
    try {
      String authorizationName = getAuthorizationHeader(originalResponse);
      String authenticateName = getAuthenticateHeader(originalResponse);

      // Each round starts from a fresh copy of the client's request, and the header names read
      // from the original challenge are used in both rounds.
      HTTPRequestMessage negotiate = createCopyWithoutAuthenticationHeaders(request);
      negotiate.getHeader().setValue(authorizationName, NL_NTLM_PREFIX + Base64.encode(createType1Message()));
      communicator.writeToServer(negotiate);
      HTTPResponseMessage challengeResponse = communicator.readFromServer();
      if (challengeResponse == null) {
        return originalResponse;
      }
      // Set once the server has answered the negotiate message, even when that answer turns out
      // not to hold an NTLM challenge.
      usedHandshake = true;
      byte[] challenge = findChallenge(challengeResponse, authenticateName);
      if (challenge == null) {
        // not an NTLM challenge: the server's answer goes back to the client
        return challengeResponse;
      }

      HTTPRequestMessage authenticate = createCopyWithoutAuthenticationHeaders(request);
      authenticate.getHeader().setValue(authorizationName, NL_NTLM_PREFIX + Base64.encode(createType3Message(challenge)));
      communicator.writeToServer(authenticate);
      authedResponse = communicator.readFromServer();
      if (authedResponse == null) {
        authedResponse = originalResponse;
      }
    } catch (IOException ioe) {
      final String NL_COULD_NOT_READ = "Failed to NTLM authenticate: "; //$NON-NLS-1$
      debug.logWarning(NL_COULD_NOT_READ + ioe.getMessage());
      // Aborts the connection because the handshake may have stopped halfway. A failed computation
      // below writes nothing more and leaves the connection as it is.
      communicator.abortCommunication();
    } catch (GeneralSecurityException gse) {
      final String NL_COULD_NOT_COMPUTE = "Failed to compute NTLM response: "; //$NON-NLS-1$
      debug.logWarning(NL_COULD_NOT_COMPUTE + gse.getMessage());
    }
    return authedResponse;
  }

  /**
   * @return the 8-byte server challenge of an "NTLM &lt;type 2 message&gt;" header, or null
   */
  private static byte[] findChallenge(HTTPResponseMessage response, String headerName)
  {
    Collection<String> values = response.getHeader().getValues(headerName);
    for (String value : values) {
      if (StringUtil.startsWithIgnoreCase(value, NL_NTLM_PREFIX)) {
        byte[] msg = Base64.decode(value.substring(NL_NTLM_PREFIX.length()).trim());
        // A type 2 message holds the signature in bytes 0..7 and the type in bytes 8..11, and the
        // challenge sits in bytes 24..31. So fewer than 32 bytes cannot hold it, and only the low
        // byte of the type is checked.
        if (msg != null && msg.length >= 32 && msg[8] == 2) {
          byte[] challenge = new byte[8];
          System.arraycopy(msg, 24, challenge, 0, 8);
          return challenge;
        }
      }
    }
    return null;
  }

  private static byte[] createType1Message()
  {
    // Laid out as 8 signature bytes, type 1 at byte 8, flags at byte 12, and two 8-byte security
    // buffers at bytes 16 and 24.
    byte[] msg = new byte[32];
    System.arraycopy(SIGNATURE, 0, msg, 0, 8);
    writeInt(msg, 8, 1);
    writeInt(msg, 12, FLAG_UNICODE | FLAG_OEM | FLAG_REQUEST_TARGET | FLAG_NTLM | FLAG_ALWAYS_SIGN);
    // empty domain and workstation buffers point at the end of the message
    writeSecurityBuffer(msg, 16, 0, 32);
    writeSecurityBuffer(msg, 24, 0, 32);
    return msg;
  }

  private byte[] createType3Message(byte[] challenge) throws GeneralSecurityException, UnsupportedEncodingException
  {
    String pw = password == null ? "" : password; //$NON-NLS-1$
    byte[] lmResponse = lmResponse(pw, challenge);
    byte[] ntResponse = ntResponse(pw, challenge);
    byte[] domainBytes = domain.toUpperCase(Locale.ENGLISH).getBytes(NL_UNICODE);
    byte[] userBytes = user.getBytes(NL_UNICODE);
    byte[] hostBytes = new byte[0];

    // The fixed part is 64 bytes: signature, type, six security buffers at bytes 12..59, and the
    // flags at byte 60. For domain "CORP" (8 bytes) and user "alice" (10 bytes) the message is
    // 64+8+10+0+24+24 = 130 bytes. The domain lands at 64, the user at 72, and the empty host and
    // the LM response both at 82, with NT at 106.
    int offset = 64;
    int length = offset + domainBytes.length + userBytes.length + hostBytes.length
      + lmResponse.length + ntResponse.length;
    byte[] msg = new byte[length];
    System.arraycopy(SIGNATURE, 0, msg, 0, 8);
    writeInt(msg, 8, 3);

    int domainOffset = offset;
    int userOffset = domainOffset + domainBytes.length;
    int hostOffset = userOffset + userBytes.length;
    int lmOffset = hostOffset + hostBytes.length;
    int ntOffset = lmOffset + lmResponse.length;
    writeSecurityBuffer(msg, 12, lmResponse.length, lmOffset);
    writeSecurityBuffer(msg, 20, ntResponse.length, ntOffset);
    writeSecurityBuffer(msg, 28, domainBytes.length, domainOffset);
    writeSecurityBuffer(msg, 36, userBytes.length, userOffset);
    writeSecurityBuffer(msg, 44, hostBytes.length, hostOffset);
    // The session key buffer is empty and points at the end of the message.
    writeSecurityBuffer(msg, 52, 0, length);
    writeInt(msg, 60, FLAG_UNICODE | FLAG_NTLM | FLAG_ALWAYS_SIGN);
    System.arraycopy(domainBytes, 0, msg, domainOffset, domainBytes.length);
    System.arraycopy(userBytes, 0, msg, userOffset, userBytes.length);
    System.arraycopy(lmResponse, 0, msg, lmOffset, lmResponse.length);
    System.arraycopy(ntResponse, 0, msg, ntOffset, ntResponse.length);
    return msg;
  }

  private static byte[] lmResponse(String password, byte[] challenge)
    throws GeneralSecurityException, UnsupportedEncodingException
  {
    // Characters outside US-ASCII become '?'. Longer passwords are cut to 14 bytes, shorter ones
    // zero-padded, and each 7-byte half is a DES key that encrypts LM_MAGIC into 8 of the 16 hash
    // bytes.
    byte[] pw = password.toUpperCase(Locale.ENGLISH).getBytes(NL_ASCII);
    byte[] key = new byte[14];
    System.arraycopy(pw, 0, key, 0, Math.min(pw.length, 14));
    // The 16 hash bytes plus 5 zero bytes make the 21 bytes that challengeResponse splits into
    // three keys.
    byte[] hash = new byte[21];
    System.arraycopy(des(key, 0, LM_MAGIC), 0, hash, 0, 8);
    System.arraycopy(des(key, 7, LM_MAGIC), 0, hash, 8, 8);
    return challengeResponse(hash, challenge);
  }

  private static byte[] ntResponse(String password, byte[] challenge)
    throws GeneralSecurityException, UnsupportedEncodingException
  {
    MD4 md4 = new MD4();
    // Hashes the password as UTF-16LE without upper-casing, unlike the LM response; a null
    // password has become "" in the caller.
    md4.update(password.getBytes(NL_UNICODE));
    byte[] hash = new byte[21];
    System.arraycopy(md4.digest(), 0, hash, 0, 16);
    return challengeResponse(hash, challenge);
  }

  /**
   * Encrypts the challenge with the three 7-byte parts of the 21-byte hash.
   */
  private static byte[] challengeResponse(byte[] hash, byte[] challenge) throws GeneralSecurityException
  {
    byte[] response = new byte[24];
    for (int i = 0; i < 3; i++) {
      // Key i is hash bytes 7i..7i+6, and its 8-byte output fills response bytes 8i..8i+7.
      System.arraycopy(des(hash, i * 7, challenge), 0, response, i * 8, 8);
    }
    return response;
  }

  /**
   * DES-encrypts the data with the key made of 7 bytes of keyData from the offset.
   */
  private static byte[] des(byte[] keyData, int offset, byte[] data) throws GeneralSecurityException
  {
    byte[] k = new byte[7];
    System.arraycopy(keyData, offset, k, 0, 7);
    byte[] key = new byte[8];
    key[0] = k[0];
    // Spreads the 56 key bits over 8 bytes, 7 bits each in the high bits. For k[0]=0xFF and
    // k[1]=0x00, key[1] is 0x80, the last bit of k[0] followed by the top bits of k[1].
    key[1] = (byte)((k[0] << 7) | ((k[1] & 0xff) >>> 1));
    key[2] = (byte)((k[1] << 6) | ((k[2] & 0xff) >>> 2));
    key[3] = (byte)((k[2] << 5) | ((k[3] & 0xff) >>> 3));
    key[4] = (byte)((k[3] << 4) | ((k[4] & 0xff) >>> 4));
    key[5] = (byte)((k[4] << 3) | ((k[5] & 0xff) >>> 5));
    key[6] = (byte)((k[5] << 2) | ((k[6] & 0xff) >>> 6));
    key[7] = (byte)(k[6] << 1);
    // Sets the low bit of each byte to odd parity: 0x80 has one bit and stays, while 0x00 becomes
    // 0x01.
    for (int i = 0; i < 8; i++) {
      int b = key[i] & 0xfe;
      int bits = Integer.bitCount(b);
      key[i] = (byte)((bits & 1) == 0 ? b | 1 : b);
    }
    Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding"); //$NON-NLS-1$
    cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DES")); //$NON-NLS-1$
    return cipher.doFinal(data);
  }

  /**
   * Little-endian, so 3 becomes 03 00 00 00.
   */
  private static void writeInt(byte[] msg, int offset, int value)
  {
    msg[offset] = (byte)value;
    msg[offset + 1] = (byte)(value >>> 8);
    msg[offset + 2] = (byte)(value >>> 16);
    msg[offset + 3] = (byte)(value >>> 24);
  }

  /**
   * A security buffer holds the length twice, as length and as allocated space, each in 2 bytes,
   * then the 4-byte offset of the data from the start of the message.
   */
  private static void writeSecurityBuffer(byte[] msg, int offset, int length, int dataOffset)
  {
    msg[offset] = (byte)length;
    msg[offset + 1] = (byte)(length >>> 8);
    msg[offset + 2] = (byte)length;
    msg[offset + 3] = (byte)(length >>> 8);
    writeInt(msg, offset + 4, dataOffset);
  }
}
