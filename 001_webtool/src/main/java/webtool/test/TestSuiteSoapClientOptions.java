package webtool.test;

import com.ellelia.util.Branch;
import com.ellelia.util.DefaultCustomObject;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

import webtool.app.SOAPRPCToolOptions;

/**
 * The SOAP client settings of a test suite, which its SOAP tools use unless they set their own.
 * Each setting starts out using the default of the level above.
 */
public class TestSuiteSoapClientOptions implements Branch {
	private static final int VERSION = 1;

	private SOAPRPCToolOptions options;
	private transient TestSuite suite;

	/**
	 * Settings that all use the defaults.
	 */
	public TestSuiteSoapClientOptions(TestSuite suite) {
		this(new SOAPRPCToolOptions(suite, true), suite);
	}

	/**
	 * Wraps settings read from an older suite, which kept them as plain tool options.
	 */
	public TestSuiteSoapClientOptions(SOAPRPCToolOptions options, TestSuite suite) {
		this.options = options;
		this.suite = suite;
		options.setParentBranch(suite);
	}

	public Branch getParentBranch() {
		return suite;
	}

	public SOAPRPCToolOptions getSOAPRPCToolOptions() {
		return options;
	}

	/**
	 * @return the setting of the given class (timeout, transport...), or null when the suite has
	 *         no such setting
	 */
	public DefaultCustomObject getDefaultCustomObject(Class<?> theClass) {
		return options.getDefaultCustomObject(theClass);
	}

	public static TestSuiteSoapClientOptions readFrom(SerializationInput in, TestSuite suite)
			throws IOException, ClassNotFoundException {
		int version = in.readIntVersion();
		if (version != VERSION) {
			throw new UnsupportedVersion(version);
		}
		return new TestSuiteSoapClientOptions(SOAPRPCToolOptions.readFrom(in, suite), suite);
	}

	public void writeOn(SerializationOutput out) throws IOException {
		out.writeIntVersion(VERSION);
		options.writeOn(out);
	}
}
