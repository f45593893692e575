/*
 * Holds one recorded load test result, adding the bytes received from and sent to the server to
 * the inherited single output, with versioned read and write and a CSV row form. Serialization is
 * layered: read and write use switch fall-through to chain the version-specific steps from the
 * given version down to 2, then always finish with the version 1 fields. Each read_N must
 * therefore consume exactly what write_N produces, in the same order. getCSVHeaders and
 * getCSVValues produce seven columns in matching order, with the test name and error text looked
 * up in a map by this output's id.
 */
package webtool.loadtest.sim;

import com.ellelia.simulator.api.output.SingleOutput;
import com.ellelia.simulator.output.raw.TrafficProvider;
import com.ellelia.simulator.output.util.FormatUtil;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Map;

import webtool.app.WebtoolConstants;
import webtool.report.loadtest.TestReport;

public class LoadTestSingleOutput extends SingleOutput implements TrafficProvider {

	/**
	 * Current data version returned by getVersion; the read and write switches accept versions 1
	 * through 4.
	 */
	private static final int version = 4;

	private static final String NL_SEP = ","; //$NON-NLS-1$


	private static final String STR_TEST = WebtoolConstants.get("test2"); //$NON-NLS-1$
	private static final String STR_SUCCESS = WebtoolConstants.get("success"); //$NON-NLS-1$
	private static final String STR_FAILURE = WebtoolConstants.get("failure"); //$NON-NLS-1$
	private static final String STR_UNRESOLVED = WebtoolConstants.get("unresolved"); //$NON-NLS-1$
	private static final String STR_UNVERIFIED = WebtoolConstants.get("unverified"); //$NON-NLS-1$
	private static final String STR_START_TIME = WebtoolConstants.get("start.time.ms"); //$NON-NLS-1$
	private static final String STR_EXEC_TIME = WebtoolConstants.get("execution.time.ms"); //$NON-NLS-1$
	private static final String STR_REQUEST_SIZE = WebtoolConstants.get("request.size.bytes"); //$NON-NLS-1$
	private static final String STR_RESPONSE_SIZE = WebtoolConstants.get("response.size.bytes"); //$NON-NLS-1$
	private static final String STR_ERROR_STRING = WebtoolConstants.get("error.string"); //$NON-NLS-1$

	/** number of bytes returned from server */
	protected int bytesIn;
	/** number of bytes sent to server */
	protected int bytesOut;


	public int getVersion() {

		return version;
	}

	public SingleOutput newInstance() {

		return(new LoadTestSingleOutput());
	}

	/**
	 * Sets the parsed in bytes.
	 * @param value the parsed in bytes.
	 */
	public void setBytesIn(int value) {
		this.bytesIn = value;
	}

	/**
	 * Returns the parsed in bytes.
	 *
	 * @return the parsed in bytes.
	 */
	public int getBytesIn() {
		return (bytesIn);
	}

	/**
	 * Sets the parsed out bytes.
	 * @param value the parsed out bytes.
	 */
	public void setBytesOut(int value) {
		this.bytesOut = value;
	}

	/**
	 * Returns the parsed out bytes.
	 * @return the parsed out bytes.
	 */
	public int getBytesOut() {
		return (bytesOut);
	}

	public void read(SerializationInput in, int version) throws IOException, UnsupportedVersion {

		// Example: version 3 runs read_3, then read_2, and breaks, then read_1; version 1 goes
		// straight to read_1; version 0 or 5 throws UnsupportedVersion.
		switch(version) {
		case 1: break;
		case 4: read_4(in, version);
		case 3: read_3(in, version);
		case 2: read_2(in, version); break;
		default: throw(new UnsupportedVersion(version));
		}

		read_1(in, version);
	}


	public void write(SerializationOutput out, int version) throws IOException, UnsupportedVersion {

		switch(version) {
		case 1: break;
		case 4: write_4(out);
		case 3: write_3(out);
		case 2: write_2(out); break;
		default: throw(new UnsupportedVersion(version));
		}

		write_1(out);
	}

	/**
	 * The superclass version 1 fields come first, then bytesIn and bytesOut, mirroring write_1;
	 * these two ints are read for every accepted version.
	 */
	protected void read_1(SerializationInput in, int version) throws IOException {
		super.read_1(in, version);
		bytesIn = in.readInt("bytesIn"); //$NON-NLS-1$
		bytesOut = in.readInt("bytesOut"); //$NON-NLS-1$
	}


	protected void write_1(SerializationOutput out) throws IOException {
		super.write_1(out);
		out.writeInt(bytesIn, "bytesIn"); //$NON-NLS-1$
		out.writeInt(bytesOut, "bytesOut"); //$NON-NLS-1$
	}

	protected void read_2(SerializationInput in, int version) throws IOException {
		super.read_2(in, version);
	}

	protected void write_2(SerializationOutput out) throws IOException {
		super.write_2(out);
	}

	protected void read_3(SerializationInput in, int version) throws IOException {
		super.read_3(in, version);
	}

	protected void write_3(SerializationOutput out) throws IOException {
		super.write_3(out);
	}

	protected void read_4(SerializationInput in, int version)	throws IOException {
		super.read_4(in, version);
	}

	protected void write_4(SerializationOutput out) throws IOException {
		super.write_4(out);
	}

	public String getCSVHeaders() {
		return new String(FormatUtil.replaceCSVSpecialSymbols(STR_TEST) + NL_SEP +
				FormatUtil.replaceCSVSpecialSymbols(STR_SUCCESS) + NL_SEP +
				FormatUtil.replaceCSVSpecialSymbols(STR_START_TIME) + NL_SEP +
				FormatUtil.replaceCSVSpecialSymbols(STR_EXEC_TIME) + NL_SEP +
				FormatUtil.replaceCSVSpecialSymbols(STR_REQUEST_SIZE) + NL_SEP +
				FormatUtil.replaceCSVSpecialSymbols(STR_RESPONSE_SIZE) + NL_SEP +
				FormatUtil.replaceCSVSpecialSymbols(STR_ERROR_STRING));
	}


	public String getCSVValues(Map testMap) {

		String testName = STR_UNRESOLVED;
		String errorString = ""; //$NON-NLS-1$

		// The map is keyed by the boxed id; with no entry, or a value that is not a TestReport,
		// the row shows the unresolved label and an empty error string.
		Object value = testMap.get(new Integer(id));
		if (value instanceof TestReport) {
			TestReport report = (TestReport)value;
			String str;

			str = report.getName();
			if (str != null) {
				testName = str;
			}

			str = report.getErrorString();
			if (str != null) {
				errorString = str;
			}
		}

		// Column order follows the headers, so request size is bytesOut and response size is
		// bytesIn; text fields go through CSV symbol replacement, while the start time and byte
		// counts are written as plain numbers.
		return new String(FormatUtil.replaceCSVSpecialSymbols(testName) + NL_SEP +
				FormatUtil.replaceCSVSpecialSymbols(getStateAsString(this)) + NL_SEP +
				startTime + NL_SEP +
				FormatUtil.formatValue(exeTime, 1L) + NL_SEP +
				bytesOut + NL_SEP +
				bytesIn + NL_SEP +
				FormatUtil.replaceCSVSpecialSymbols(errorString));
	}

	public static String getStateAsString(SingleOutput so) {
		String stateStr = STR_UNRESOLVED;
		// State 0 is success, 1 is failure and 2 is unverified; any other state keeps the
		// unresolved label.
		switch(so.getState()) {
		case 0:
			stateStr = STR_SUCCESS;
			break;
		case 1:
			stateStr = STR_FAILURE;
			break;
		case 2:
			stateStr = STR_UNVERIFIED;
			break;
		default: ;
		}
		return stateStr;
	}
}
