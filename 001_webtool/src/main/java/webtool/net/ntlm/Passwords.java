package webtool.net.ntlm;

/**
 * class for storing password hashes
 */
public class Passwords {
	byte[] lm;
	byte[] nt;


	/**
	 * Constructor for the Passwords object
	 *
	 * @param lm  LM password hash
	 * @param nt  NT password hash
	 */
	Passwords(byte[] lm, byte[] nt) {
		// The arrays are kept as passed, not copied.
		this.lm = lm;
		this.nt = nt;
	}
}
