/*
 * Holds how often a load test runs a suite's set-up and tear-down tests as an int code, and reads
 * or writes that code in a versioned form. The suite is not written; the caller passes it in when
 * reading.
 */
package webtool.test;

import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

/**
 * How often a load test runs the set-up and tear-down tests of a suite: once per virtual user
 * (0), once per machine (1) or once per load test (2).
 */
public class SetupTeardownOptions {
	public static final int PER_VIRTUAL_USER = 0;
	public static final int PER_MACHINE = 1;
	public static final int PER_LOAD_TEST = 2;

	private static final int VERSION = 1;

	private int executionType = PER_VIRTUAL_USER;
	private transient TestSuite suite;

	public SetupTeardownOptions(TestSuite suite) {
		this.suite = suite;
	}

	public TestSuite getSuite() {
		return suite;
	}

	public int getExecutionType() {
		return executionType;
	}

	/**
	 * Any int is stored as given; it is not checked against the three codes.
	 */
	public void setExecutionType(int executionType) {
		this.executionType = executionType;
	}

	public static SetupTeardownOptions readFrom(SerializationInput in, TestSuite suite) throws IOException {
		int version = in.readIntVersion();
		// Only version 1 is read; any other version throws before a field is read.
		if (version != VERSION) {
			throw new UnsupportedVersion(version);
		}
		SetupTeardownOptions options = new SetupTeardownOptions(suite);
		// The default here and in writeOn is PER_VIRTUAL_USER, the same as the field's initial
		// value.
		options.executionType = in.readInt("executionType", PER_VIRTUAL_USER);
		return options;
	}

	public void writeOn(SerializationOutput out) throws IOException {
		out.writeIntVersion(VERSION);
		out.writeInt(executionType, "executionType", PER_VIRTUAL_USER);
	}
}
