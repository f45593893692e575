package com.ellelia.password;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Reads a license file and parses its contents.<br>
 * The layout of the license that this class can successfully read is:<br><br>
 * <pre>
		Tool               : PTest 4.0.
		"hostid" value     : Intel:ABCDEF00000000000000000000000000
		Date of expiration : 01/01/2000 (0)
		Password           : 0000 0000 0000 0000 (checksum: 000) sum is 0 - OK.
		Note: There are no special modules associated with this password.
		Tool Pack              : (not purchased)
		Developer Edition      : (not purchased)
		Guided Test Edition    : (not purchased)
		Professional Edition   : (not purchased)
 * </pre>
 *  <br>
 */
public final class LicenseFileReader {

	/**
	 * Headers are matched exactly, padding included. The hostid and Machine id headers are both 20
	 * characters long, so either is skipped by NL_HOSTHEADER's length.
	 */
	private static final String NL_TOOL_HEADER= "Tool               :";
	private static final String NL_HOSTHEADER= "\"hostid\" value     :";
	// Earlier encoding: Just in case there's anyone out there with old licenses!
	private static final String NL_MACHINEHEADER= "\"Machine id\" value :";
	private static final String NL_DATE_HEADER= "Date of expiration :";
	private static final String NL_PASSWD_HEADER= "Password           :";
	private static final String NL_LF= "\n";
	private static final String NL_SPACE_LPAREN= " (";

	private String _toolName;
	private String _versionMajor;
	private String _versionMinor;
	private String _hostID;
	/**
	 * Date and password start empty, so their getters return "" rather than null when parsing
	 * stops early. The other fields stay null.
	 */
	private String _date= ""; //$NON-NLS-1$
	private String _passwd= ""; //$NON-NLS-1$
	private boolean _isGoodPasswd= false;

	/**
	 * Constructor for LicenseFileReader.
	 * Reads a license file and parses its contents.
	 *
	 * @param file the license file to read
	 * @throws IOException if the file cannot be read
	 */
	public LicenseFileReader(File file) throws IOException {
		// Create a FileInputStream
		FileInputStream is= new FileInputStream(file);
		try {
			// How much data is there?
			int len= is.available();
			// Allocate room for our data

			byte[] bytes= new byte[len];

			// Read entire contents at once
			is.read(bytes);
			// The bytes are decoded with the platform default charset.
			String text= new String(bytes);

			// Trim leading and trailing whitespace:
			text= text.trim();
			// Parse for a license password
			_isGoodPasswd= extractPasswd(text);
		} finally {
			is.close();
		}
	}

	// Parses input and returns true if a license password was found;
	// otherwise false.
	public boolean extractPasswd(String from) {

		// Each section is searched from where the previous one ended, so the fields must appear in
		// the order Tool, hostid, Date, Password. Fields set before a failure keep their values.
		if (from == null) {
			return false;
		}
		// Find the tool name and version:
		// Search forwards to tool name terminating '.' (dot)!
		int idx= from.indexOf(NL_TOOL_HEADER);

		if (idx == -1) {
			return false;
		}

		idx+= NL_TOOL_HEADER.length();

		// Skip white space:
		for (; Character.isWhitespace(from.charAt(idx)); idx++) {
			// Nothing to do
		}
		// Search forwards to first dot!
		int end= from.indexOf('.', idx);

		if (end == -1) {
			// Obviously is not the license we are looking for!
			return false;
		}
		// Search backwards to find tool name terminating '.' (dot)!
		int i= end - 1;

		// The digits just before the first dot are the major version. With "PTest 4.0." the scan
		// stops at the space, giving tool "PTest" and major "4".
		boolean done= false;

		while (!done) {
			switch (from.charAt(i)) {
				case '0' :
				case '1' :
				case '2' :
				case '3' :
				case '4' :
				case '5' :
				case '6' :
				case '7' :
				case '8' :
				case '9' :
					// skip numeric characters
					i--;
					break;
				default :
					done= true;
					end= i; // end at non-numeric
					break;
			}
		}

		if (end == -1) {
			return false;
		}
		_toolName= from.substring(idx, end);
		// get the major version, it goes on to the next dot, until the
		// number ends (immediately after the digits).
		idx= end + 1;
		end= from.indexOf(".", idx); //$NON-NLS-1$

		if (end == -1) {
			return false;
		}
		// we have the major version number
		_versionMajor= from.substring(idx, end);
		idx= end + 1;
		// get the minor version, it goes on to the end of line.
		end= from.indexOf(NL_LF, idx);

		// The minor version runs to the line end and keeps any trailing dot, so "4.0." gives minor
		// "0.".
		if (end == -1) {
			return false;
		}
		// we have the minor version number!
		_versionMinor= from.substring(idx, end).trim();
		// use the start of the minor version as "search start position"!
		int locStart= idx;
		// Parse host id - scan for terminating LF
		idx= from.indexOf(NL_HOSTHEADER, locStart);

		if (idx == -1) {
			// Assume it's an old license!
			idx= from.indexOf(NL_MACHINEHEADER, locStart);

		}
		if (idx == -1) {
			return false;
		}
		int start_idx= idx + NL_HOSTHEADER.length();

		// Skip leading whitespace:
		for (; Character.isWhitespace(from.charAt(start_idx)); start_idx++) {
			// Nothing to do
		}
		int end_idx= from.indexOf(NL_LF, idx);

		if (end_idx == -1) {
			return false;
		}
		_hostID= from.substring(start_idx, end_idx);
		idx= end_idx;
		// Parse the date. Get terminating " ("
		idx= from.indexOf(NL_DATE_HEADER, idx);

		if (idx == -1) {
			return false;
		}
		start_idx= idx + NL_DATE_HEADER.length();
		// Skip leading whitespace:
		for (; Character.isWhitespace(from.charAt(start_idx)); start_idx++) {
			// Nothing to do
		}
		end_idx= from.indexOf(NL_SPACE_LPAREN, idx);

		if (end_idx == -1) {
			return false;
		}
		// The end is one past the start of " (", so the date keeps one trailing space: "01/01/2000
		// (0)" gives "01/01/2000 ".
		_date= from.substring(start_idx, end_idx + 1);
		idx= end_idx;

		// Parse the password
		idx= from.indexOf(NL_PASSWD_HEADER, idx);

		if (idx == -1) {
			return false;
		}
		start_idx= idx + NL_PASSWD_HEADER.length();
		// The password ends at the first " (" after its header, which opens the checksum.
		end_idx= from.indexOf(NL_SPACE_LPAREN, idx);

		if (end_idx == -1) {
			return false;
		}
		// Got the hex stuff! Put into _passwd

		StringBuilder passwordBuf= new StringBuilder();
		char c;
		// Only hex digits are kept, so grouping spaces drop out: "0000 0000 0000 0000" becomes 16
		// characters.
		for (int pos= start_idx; pos < end_idx; pos++) {
			c= from.charAt(pos);
			switch (c) {
				case '0' :
				case '1' :
				case '2' :
				case '3' :
				case '4' :
				case '5' :
				case '6' :
				case '7' :
				case '8' :
				case '9' :
				case 'a' :
				case 'b' :
				case 'c' :
				case 'd' :
				case 'e' :
				case 'f' :
				case 'A' :
				case 'B' :
				case 'C' :
				case 'D' :
				case 'E' :
				case 'F' :
					passwordBuf.append(c);
					break;
				default :
					break;
			}
		}
		_passwd= passwordBuf.toString();

		return true;
	}

	/**
	 * Returns true if the file passed to the constructor had a properly
	 * formatted license.
	 * @return boolean
	 */
	public boolean isOK() {
		// False if extraction stopped at any missing field.
		return _isGoodPasswd;
	}

	/**
	 * Returns the "hostid" found in the license file.
	 * @return String
	 */
	public String getHostId() {
		return _hostID;
	}

	/**
	 * Returns the password found in the license file.
	 * @return String
	 */
	public String getPassword() {
		return _passwd;
	}
	/**
	 * Returns the expiration date found in the license file.
	 * @return String
	 */
	public String getExpiration() {
		return _date;
	}
	/**
	 * Returns the tool name found in the license file.
	 * @return String
	 */
	public String getToolName() {
		return _toolName;
	}
	/**
	 * Returns the major version number found in the license file.
	 * @return String
	 */
	public String getVersionMajor() {
		return _versionMajor;
	}

	/**
	 * Returns the minor version number found in the license file.
	 * @return String
	 */
	public String getVersionMinor() {
		return _versionMinor;
	}

}
