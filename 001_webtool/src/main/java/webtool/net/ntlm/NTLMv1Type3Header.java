/*
 * Builds the Base64 value of an NTLM Type 3 (authenticate) message from a login, a password and
 * the server's Base64 Type 2 challenge. getValue decodes the challenge and takes its 8-byte nonce.
 * createPasswords turns the password into two 21-byte hashes, and calc_resp turns each hash into a
 * 24-byte response by DES-encrypting the nonce. getValue then lays out a fixed 64-byte header,
 * followed by the username, the LM response and the NT response.
 */
package webtool.net.ntlm;

import com.ellelia.util.Base64;

import cryptix.provider.cipher.DES;
import cryptix.provider.key.RawSecretKey;
import cryptix.provider.md.MD4;

import java.io.IOException;
import java.security.Key;
import java.security.KeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import webtool.app.WebtoolConstants;

import xjava.security.Cipher;

public class NTLMv1Type3Header extends NTLMHTTPHeader {

	private static final String STR_CANNOT_AUTHENTICATE = WebtoolConstants.get("cannot.authenticate");

	private static final String NL_DES = "DES";

	/**
	 * Base64 text of the server's Type 2 message. getValue decodes it again on every call.
	 */
	private String _type2Response = null;

	private String _password = null;


	public NTLMv1Type3Header(String login, String password, String type2Response) {
		super(login);
		_password = password;
		_type2Response = type2Response;
	}


	@Override
	public String getValue() throws IOException {
		String username = getUsername();
        byte inData[] = Base64.decode(_type2Response);

        // Byte 8 holds the message type. Anything other than 2 means the text is not a Type 2
        // challenge.
        if (inData[8] != (byte)0x02)
            throw new IOException(STR_CANNOT_AUTHENTICATE);

        byte nonce[] = new byte[8];
        // The server nonce sits at bytes 24 to 31 of the Type 2 message.
        for (int ctr = 0; ctr < 8; ctr++)
            nonce[ctr] = inData[24 + ctr];

        Passwords p = null;

        try {
            p = createPasswords(nonce, _password);
        } catch (KeyException ke) {
            Logger.getLogger().warnTrace(ke);
        } catch (NoSuchAlgorithmException nsae) {
            Logger.getLogger().warnTrace(nsae);
        } catch (NoSuchProviderException nspe) {
            Logger.getLogger().warnTrace(nspe);
        }

        // Any failure inside createPasswords, including a null password, leaves p null. The caller
        // then sees only this IOException.
        if (p == null) {
            throw new IOException(STR_CANNOT_AUTHENTICATE);
        }

        byte lmResponse[] = p.lm;
        byte ntResponse[] = p.nt;

        // The payload starts at 64, after the header, with the username (2 bytes per char), then
        // 24 LM and 24 NT bytes. For the username "bob" that gives 64 + 6 + 48 = 118 bytes: the LM
        // response at 70 and the NT response at 94.
        int len = 112 + username.length() * 2;
        byte data[] = new byte[len];
        data[0] = (byte)'N';
        data[1] = (byte)'T';
        data[2] = (byte)'L';
        data[3] = (byte)'M';
        data[4] = (byte)'S';
        data[5] = (byte)'S';
        data[6] = (byte)'P';
        data[7] = (byte)0;

        data[8] = (byte)3;
        data[9] = (byte)0;
        data[10] = (byte)0;
        data[11] = (byte)0;

        // Security buffers are a 2-byte length, a 2-byte max length and a 4-byte offset, all
        // little-endian. Offsets get only their low two bytes set and the upper two are left zero.
        data[12] = (byte)24;
        data[13] = (byte)0;
        data[14] = (byte)24;
        data[15] = (byte)0;

        int slen = 64 + username.length() * 2;
        data[16] = (byte)(slen & 0xff);
        data[17] = (byte)(slen >>> 8 & 0xff);
        data[18] = (byte)0;
        data[19] = (byte)0;

        data[20] = (byte)24;
        data[21] = (byte)0;
        data[22] = (byte)24;
        data[23] = (byte)0;

        slen = 88 + username.length() * 2;
        data[24] = (byte)(slen & 0xff);
        data[25] = (byte)(slen >>> 8 & 0xff);
        data[26] = (byte)0;
        data[27] = (byte)0;

        // The domain buffer has length zero. Its offset points at the start of the payload.
        data[28] = 0x00;
        data[29] = 0x00;
        data[30] = 0x00;
        data[31] = 0x00;

        data[32] = 64;  // Offset of the (empty) domain
        data[33] = 0x00;
        data[34] = 0x00;
        data[35] = 0x00;

        slen = username.length() * 2; // NTLM wants usernames in unicode!
        data[36] = (byte)(slen & 0xff);
        data[37] = (byte)(slen >>> 8 & 0xff);

        data[38] = data[36];
        data[39] = data[37];


        // The username buffer offset is 64. The host buffer that follows has zero length, with its
        // offset at the end of the username.
        data[40] = 0x40;
        data[41] = 0x00;
        data[42] = 0x00;
        data[43] = 0x00;
        data[44] = 0x00;
        data[45] = 0x00;
        data[46] = data[44];
        data[47] = data[45];
        slen = 64 + username.length() * 2;
        data[48] = (byte)(slen & 0xff);
        data[49] = (byte)(slen >>> 8 & 0xff);
        data[50] = 0x00;
        data[51] = 0x00;
        data[52] = 0x00;
        data[53] = 0x00;
        data[54] = 0x00;
        data[55] = 0x00;

        // The session key buffer is empty and its offset equals the total message length.
        slen = len;
        data[56] = (byte)(slen & 0xff);
        data[57] = (byte)(slen >>> 8 & 0xff);
        data[58] = (byte)0;
        data[59] = (byte)0;

        data[60] = (byte)0x05;
        data[61] = (byte)0x82;
        data[62] = (byte)0x80;
        data[63] = (byte)0x80;

        // copy in the username
        int ct = 64;
        for (int i = 0; i < username.length(); i++) {
            // get as unicode!!!
            data[ct++] = (byte)username.charAt(i);
            data[ct++] = (byte)0;
        }

        // Lan response
        for (int i = 0; i < lmResponse.length; i++)
            data[ct++] = (byte)lmResponse[i];

        // NT response
        for (int i = 0; i < ntResponse.length; i++)
            data[ct++] = (byte)ntResponse[i];

        return Base64.encode(data);
	}


	private static Passwords createPasswords(byte[] nonce, String passw) throws KeyException, NoSuchAlgorithmException, NoSuchProviderException {
        if (passw == null)
            return null;

		// LM input: the password is upper-cased and cut or zero-padded to exactly 14 bytes. Each
		// half then serves as a DES key.
		byte[] lm_pw = new byte[14];
		int len = passw.length();
		if (len > 14)
			len = 14;

		int idx;
		for (idx = 0; idx < len; idx++)
			lm_pw[idx] = (byte)Character.toUpperCase(passw.charAt(idx));
		for (; idx < 14; idx++)
			lm_pw[idx] = (byte)0;
		byte[] magic = {
				(byte)0x4B,
				(byte)0x47,
				(byte)0x53,
				(byte)0x21,
				(byte)0x40,
				(byte)0x23,
				(byte)0x24,
				(byte)0x25
		};

		// The two 8-byte DES outputs of the fixed constant fill bytes 0-15. Bytes 16-20 are zeroed
		// so calc_resp can split the 21 bytes into three 7-byte keys.
		byte[] lm_hpw = new byte[21];
		Cipher cipher = new DES();
		Key key = createKey(lm_pw, 0);
		cipher.initEncrypt(key);
		int l = cipher.crypt(magic, 0, magic.length, lm_hpw, 0);
		if (l != 8)
			return null;
		key = createKey(lm_pw, 7);
		cipher.initEncrypt(key);
		l = cipher.crypt(magic, 0, magic.length, lm_hpw, 8);
		if (l != 8)
			return null;
		for (int i = 16; i < 21; i++)
			lm_hpw[i] = 0;

		// The NT hash uses the full password length, not the 14-byte LM limit.
		len = passw.length();
		// NT hash: MD4 over the password as low byte then high byte per char. The 16-byte digest is
		// zero-padded to 21.
		byte[] nt_pw = new byte[2 * len];
		for (idx = 0; idx < len; idx++)
			{
			nt_pw[2 * idx]   = (byte)passw.charAt(idx);
			nt_pw[2 * idx + 1] = (byte)(passw.charAt(idx) >>> 8);
			}
		byte[] nt_hpw = new byte[21];
		MD4 context = new MD4();
		context.engineUpdate(nt_pw, 0, nt_pw.length);
		byte[] digest = context.engineDigest();

		for (idx = 0; idx < digest.length; idx++)
			nt_hpw[idx] = digest[idx];

		for (; idx < nt_hpw.length; idx++)
			nt_hpw[idx] = 0;

		byte[] lmResponse = calc_resp(lm_hpw, nonce);
		byte[] ntResponse = calc_resp(nt_hpw, nonce);

		return new Passwords(lmResponse, ntResponse);
	}


	/**
	 * Splits the 21-byte key material at offsets 0, 7 and 14 into three DES keys. Each key
	 * encrypts the 8-byte plaintext into its own 8-byte slot of the 24-byte result. The method
	 * returns null if any single encryption does not yield exactly 8 bytes.
	 */
	private static byte[] calc_resp(byte[] keys, byte[] plaintext) throws KeyException,
		NoSuchAlgorithmException, NoSuchProviderException {
        byte[] results = new byte[24];

        Cipher cipher = new DES();
        Key key = createKey(keys, 0);
        cipher.initEncrypt(key);
        int len = cipher.crypt(plaintext, 0, plaintext.length, results, 0);
        if (len != 8) return null;

       key = createKey(keys, 7);
       cipher.initEncrypt(key);
       len = cipher.crypt(plaintext, 0, plaintext.length, results, 8);
        if (len != 8) return null;

       key = createKey(keys, 14);
       cipher.initEncrypt(key);
       len = cipher.crypt(plaintext, 0, plaintext.length, results, 16);
        if (len != 8) return null;

       return results;
    }


	/**
	 * Spreads the 56 bits of key_56[offset..offset+6] across 8 bytes, 7 bits per byte, so that the
	 * lowest bit of each byte is the DES parity position. For example, key[1] takes the lowest bit
	 * of byte 0 as its top bit and the upper 7 bits of byte 1 below it. key[7] gets the low 7 bits
	 * of byte 6 shifted left by one.
	 */
	private static Key createKey(byte[] key_56, int offset) {
	 byte[] key = new byte[8];

	 key[0] = (byte)((key_56[0 + offset]));
	 key[1] = (byte)((((key_56[0 + offset] << 7) & 0xff) |
		((key_56[1 + offset] & 0xff) >> 1)));
	 key[2] = (byte)((((key_56[1 + offset] << 6) & 0xff) |
		((key_56[2 + offset] & 0xff) >> 2)));
	 key[3] = (byte)((((key_56[2 + offset] << 5) & 0xff) |
		((key_56[3 + offset] & 0xff) >> 3)));
	 key[4] = (byte)((((key_56[3 + offset] << 4) & 0xff) |
		((key_56[4 + offset] & 0xff) >> 4)));
	 key[5] = (byte)((((key_56[4 + offset] << 3) & 0xff) |
		((key_56[5 + offset] & 0xff) >> 5)));
	 key[6] = (byte)((((key_56[5 + offset] << 2) & 0xff) |
		((key_56[6 + offset] & 0xff) >> 6)));
	 key[7] = (byte)((((key_56[6 + offset] << 1) & 0xff)));

	 return new RawSecretKey(NL_DES, key);
	}

}
