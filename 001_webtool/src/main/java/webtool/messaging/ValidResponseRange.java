package webtool.messaging;

import com.ellelia.file.FileUtil;
import com.ellelia.gui.ControlFactory;
import com.ellelia.util.RangeUtil;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;

import java.awt.Component;
import java.io.IOException;

/**
 * Used for holding the valid message exchange range for a HTTP target.
 * This is used to indicate whether a http message exchange passes or fails. 
 */
public class ValidResponseRange implements ControlFactory {
	
	/**
	 * Written twice per object, as an int in writeOn and as a byte in writeExternal. Both readers
	 * reject any other value.
	 */
	private static final int VERSION = 1;

	// @see setValidResponseRange and getValidResponseRange
	private String validResponseRange;

	public ValidResponseRange() {
		// With no range set, a code passes only if it is 2XX, an allowed 401 or 407, or in the
		// range.
		this( "");
	}

	public ValidResponseRange( String aRange) {
		validResponseRange = aRange;
	}

	/**
	 * @see com.ellelia.gui.ControlFactory#createControl()
	 */
	public Component createControl() {
		return new HTTPRangePanel( this);
	}
	
	/**
	 * @return Returns the valid range for the test.
	 */
	public String getValidResponseRange() {
		return validResponseRange;
	}
	/**
	 * @param aValidResponseRange The valid response range to set.
	 */
	public void setValidResponseRange( String aValidResponseRange) {
		validResponseRange = aValidResponseRange;
	}


	public final void writeOn( SerializationOutput outp) throws IOException {
		outp.startClass( this);
		outp.writeIntVersion( VERSION);
		outp.writeClassName();
		writeExternal( outp);
		outp.endClass();
	}

	/**
	 * Rebuilds the concrete class named in the stream, so subclasses round-trip. That class needs
	 * a public no-argument constructor.
	 */
	public static ValidResponseRange readFrom( SerializationInput inp) throws IOException, ClassNotFoundException {
		String className;
		inp.startClass();
		int tver = inp.readIntVersion();
		if (tver != VERSION) {
			throw new UnsupportedVersion(tver);
		}
		className = inp.readClassName();
		try {
			ValidResponseRange vrr = (ValidResponseRange)Class.forName( className).newInstance();
			vrr.readExternal( inp);
			inp.endClass();
			return vrr;
		} catch ( InstantiationException e) {
			throw new IOException(e.getMessage());
		} catch ( IllegalAccessException e) {
			throw new IOException(e.getMessage());
		}
	}

	protected void writeExternal( SerializationOutput outp) throws IOException {
		outp.writeByteVersion( VERSION);
		FileUtil.writeUTF( outp, validResponseRange, "validResponseRange");
	}

	protected void readExternal( SerializationInput inp) throws IOException {
		int version = inp.readByteVersion();
		if ( version > VERSION || version < VERSION) {
			throw new UnsupportedVersion( version);
		}
		switch ( version) {
		case 1:
			validResponseRange = FileUtil.readUTF( inp, "validResponseRange");
			break;
		default:
			throw new UnsupportedVersion( version);
		}
	}

	/**
	 * Return true if the 'responseCode' should make the exchange fail: it is not a 2XX code
	 * or a range is specified, it is not in the valid response range, and it is not an
	 * allowed 401 or 407.
	 */
	public boolean shouldFail( int responseCode, boolean allow401, boolean allow407) {
		boolean result = false;
		// Without a range, any 2XX code passes without consulting the range. With a range set,
		// even 2XX codes must be in it. For example, 204 with no range passes, while 401 outside
		// the range fails unless allow401 is set.
		if ( isNot2XX( responseCode) || isRangeSpecified()) {
			String checkRange = getValidResponseRange();
			if ( ! RangeUtil.isInRange( checkRange, responseCode)) {		// not in explicit range -> fail
				if ( ! ( allow401 && responseCode == 401)) {	// tester wants to ignore 401 Unauthorized (for negotiations/handshakes)
					if ( ! ( allow407 && responseCode == 407)) {
						result = true;
					}
				}
			}
		}
		return result;
	}
	
	private boolean isNot2XX( int responseCode) {		// by default anything not 2XX Successful fails
		// 200 to 299 inclusive.
		if ( responseCode >= 200 && responseCode <= 299) {
			return false;
		}
		return true;
	}
	
	public boolean isRangeSpecified() {
		// A range counts as set only when it has content.
		return StringUtil.hasContent( validResponseRange);
	}
}
