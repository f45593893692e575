/*
 * Scans a binary file that must begin with the bytes F, W, S, walks its tagged records and passes
 * the URL of every get-URL action (code 131) to the subclass through action. scan reads the 8-byte
 * header and skips a bit-packed rectangle and two words. It then loops over tags until the end
 * tag, descending into button, button2, sprite and do-action tags and skipping the others by their
 * length. All reads share the stream field in, and GetBits keeps its partly used byte in
 * m_getBitBuf and m_getBitPos between calls.
 */
package webtool.shockwave;

import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import webtool.app.WebtoolConstants;

/**
 * Base class for parsing ShockWave binary files.
 */
public abstract class ShockwaveReader {

	private static final String  STR_ERROR_READING_FROM =
		WebtoolConstants.get( "error.reading.from.inputstream"); //NON-NLS-1$

	private static final String  STR_UNEXPECTED_EOF =
		WebtoolConstants.get( "unexpected.eof"); //NON-NLS-1$

	private static final String  STR_INVALID_FILE_FORMAT =
		WebtoolConstants.get( "invalid.file.format.bad"); //NON-NLS-1$

	static final int needA = 1;
	static final int needB = 2;

	static final int stagEnd             = 0;
	static final int stagDefineButton    = 7;
	static final int stagDoAction        = 12;
	static final int stagDefineButton2   = 34;
	static final int stagDefineSprite    = 39;

	static final int sactionGetURL       = 131;

	int m_getBitBuf;
	int m_getBitPos;

	int   m_tagLength;
	short m_tagCode;

	InputStream in;


	int GetByte() throws IOException {
		int x = in.read();
		if (x < 0) {
			throw new EOFException();
		}
		return x;
	}
	/**
	 * in.skip may skip fewer bytes than asked, so this makes at most eleven calls before giving
	 * up; a negative n, such as a long tag length read as a negative int, is reported as a bad
	 * format.
	 */
	void skip( int n) throws IOException {
		int ct = 0;

		if( n < 0) {
			throw new IOException(STR_INVALID_FILE_FORMAT);
		}

		for( /* use n */;  n > 0;  ct++) {
			n -= in.skip( n);
			if( n <= 0  ||  ct >= 10) {
				break;
			}
		}
		if( n > 0) {
			throw new IOException(STR_ERROR_READING_FROM);
		}
	}

	/**
	 * read may return fewer bytes than requested, so this loops until the buffer is full; reaching
	 * end of stream first is an error.
	 */
	void readFully( byte[] buffer) throws IOException {
		int offset = 0, len = buffer.length;
		int ct;

		for( /* use offset and len */;  /* use break */;  /* no init */) {
			if( (ct = in.read(buffer, offset, len)) < 0) {
				throw new IOException( STR_UNEXPECTED_EOF);
			}
			if( ct == len) {
				break;
			}
			len -= ct;
			offset += ct;
		}
	}

	void SkipByte() throws IOException {
		skip(1);
	}

	short GetWord() throws IOException {
		int ch1 = in.read();
		int ch2 = in.read();
		if ((ch1 | ch2) < 0) {
			throw new EOFException();
		}
		return (short)((ch2 << 8) + ch1);
	}

	void SkipWord() throws IOException {
		skip(2);
	}

	int GetDWord() throws IOException {
		int ch1 = in.read();
		int ch2 = in.read();
		int ch3 = in.read();
		int ch4 = in.read();
		if ((ch1 | ch2 | ch3 | ch4) < 0) {
			throw new EOFException();
		}
		return (ch4 << 24) + (ch3 << 16) + (ch2 << 8) + ch1;
	}

	/**
	 * InitGetBits drops leftover bits so the rectangle starts on a byte boundary; a 5-bit field
	 * gives the width of each of the four values that follow.
	 */
	void SkipRect() throws IOException {
		int n;

		InitGetBits();
		n = GetBits(5);
		GetBits(n);
		GetBits(n);
		GetBits(n);
		GetBits(n);
	}

	/**
	 * Scale and rotate pairs are each present only if their flag bit is set, and a translate pair
	 * always follows; each group has its own 5-bit width.
	 */
	void SkipMatrix() throws IOException {
		int n;

		InitGetBits();
		if (GetBits(1) != 0) {
			n = GetBits(5);
			GetBits(n);
			GetBits(n);
		}
		if (GetBits(1) != 0) {
			n = GetBits(5);
			GetBits(n);
			GetBits(n);
		}
		n = GetBits(5);
		GetBits(n);
		GetBits(n);
	}

	void SkipCxform( boolean hasAlpha) throws IOException {
		int  n, flags;

		InitGetBits();
		flags = GetBits(2);
		n = GetBits(4);
		if ((flags & 1) != 0) {
			GetBits(n);
			GetBits(n);
			GetBits(n);
			if (hasAlpha) {
				GetBits(n);
			}
		}
		if ((flags & 2) != 0) {
			GetBits(n);
			GetBits(n);
			GetBits(n);
			if (hasAlpha) {
				GetBits(n);
			}
		}
	}

	String GetString() throws IOException {
		int x;
		StringBuffer buf = new StringBuffer();

		while ((x = GetByte()) != 0) {
			if (x < 0) {
				throw new EOFException();
			}
			buf.append( (char) x);
		}

		return buf.toString();
	}

	void InitGetBits() {
		m_getBitPos = 0;
		m_getBitBuf = 0;
	}

	/**
	 * Reads n bits, most significant first, across byte boundaries. Example after InitGetBits with
	 * bytes 0xB4, 0x80: GetBits(5) loads 0xB4, returns 0xB4 >>> 3 = 22 and keeps the low 3 bits
	 * 0x04; GetBits(4) shifts those up to 8, loads 0x80, adds its top bit and returns 9.
	 */
	int GetBits(int n) throws IOException {
		int x = 0;
		int shift;

		while ((shift = (n - m_getBitPos)) > 0) {
			x |= (m_getBitBuf << shift);
			n -= m_getBitPos;
			m_getBitBuf = GetByte();
			m_getBitPos = 8;
		}

		x |= (m_getBitBuf >>> -shift);
		m_getBitPos -= n;
		m_getBitBuf &= (0xFF >>> (8 - m_getBitPos));

		return x;
	}

	/**
	 * GetWord reads the low byte first, and the code sits in the upper 10 bits with the length in
	 * the low 6; length 0x3F means a 32-bit length follows. Example: bytes 0x3F, 0x03 give 0x033F,
	 * code 12, long length.
	 */
	short GetTag() throws IOException {
		m_tagCode = GetWord();
		m_tagLength = m_tagCode & 0x3F;
		m_tagCode >>= 6;
		if (m_tagLength == 0x3F) {
			m_tagLength = GetDWord();
		}

		return m_tagCode;
	}

	/**
	 * A zero code ends the list; codes with the high bit set carry a 16-bit length, masked to 0 to
	 * 65535 before skipping, and for 131 the two strings are read in its place.
	 */
	void ModifyDoAction() throws IOException, InterruptedException {
		int t = GetByte();

		while ((t != 0)) {
			short l = (t & 0x80) != 0 ? GetWord() : 0;
			if (t == sactionGetURL) {
				String  url = GetString();
				String target = GetString();
				action( url);
			} else {
				skip( l & 0xFFFF);
			}
			t = GetByte();
		}
	}

	void ModifyDefineButton() throws IOException, InterruptedException {
		int t;
		SkipWord();
		t = GetByte();
		while (t != 0) {
			SkipWord();
			SkipWord();
			SkipMatrix();
			t = GetByte();
		}

		t = GetByte();
		while (t != 0) {
			short l = (t & 0x80) != 0 ? GetWord() : 0;
			if (t == sactionGetURL) {
				String  url = GetString();
				String target = GetString();
				action( url);
			} else {
				skip( l & 0xFFFF);
			}
			t = GetByte();
		}
	}

	/**
	 * Records here also carry a color transform with alpha; actions come in blocks led by an
	 * offset word, and an offset of 0 marks the last block.
	 */
	void ModifyDefineButton2() throws IOException, InterruptedException {
		int   t;
		short ofs;
		SkipWord();
		SkipByte();
		ofs = GetWord();
		t = GetByte();
		while (t != 0) {
			SkipWord();
			SkipWord();
			SkipMatrix();
			SkipCxform( true);
			t = GetByte();
		}
		while (ofs != 0) {
			ofs = GetWord();
			SkipWord();
			t = GetByte();
			while (t != 0) {
				short l = (t & 0x80) != 0 ? GetWord() : 0;
				if (t == sactionGetURL) {
					String  url = GetString();
					String target = GetString();
					action( url);
				} else {
					skip( l & 0xFFFF);
				}
				t = GetByte();
			}
		}
	}

	void ModifyDefineSprite() throws IOException, InterruptedException {
		boolean end = false;

		SkipWord();
		SkipWord();

		while (!end) {
			switch (GetTag()) {
				case stagEnd:
					skip(m_tagLength);
					end = true;
					break;
				case stagDoAction:
					ModifyDoAction();
					break;
				default:
					skip(m_tagLength);
			}
		}
	}

	/**
	 * Called once per get-URL action, in file order; an InterruptedException thrown here ends the
	 * scan.
	 */
	public abstract void action( String action) throws InterruptedException;



	public void scan( InputStream in) throws IOException, InterruptedException {
		this.in = in;
		scan();
	}

	/**
	 * Closes the file it opened even on failure, unlike scan(InputStream), which leaves closing to
	 * the caller.
	 */
	public void scan( String fname) throws IOException, InterruptedException {

		in = new FileInputStream(fname);
		try {
			scan();
		} finally {
			in.close();
		}

	}

	protected void scan() throws IOException, InterruptedException {
		boolean end = false;
		byte[] fileHdr = new byte[8];

		readFully( fileHdr);

		if( ! (fileHdr[0] == 'F' && fileHdr[1] == 'W' && fileHdr[2] == 'S'))
		{
			throw new IOException(STR_INVALID_FILE_FORMAT);
		}

		SkipRect();
		SkipWord();
		SkipWord();

		while (!end) {
			switch (GetTag()) {
				case stagEnd:
					end = true;
					break;
				case stagDefineButton:
					ModifyDefineButton();
					break;
				case stagDoAction:
					ModifyDoAction();
					break;
				case stagDefineButton2:
					ModifyDefineButton2();
					break;
				case stagDefineSprite:
					ModifyDefineSprite();
					break;
				default:
					skip(m_tagLength);
			}
		}

	}

}
