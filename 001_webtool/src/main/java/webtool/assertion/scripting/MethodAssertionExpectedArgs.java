/*
 * Provides one shared ExpectedArgs describing the arguments a method assertion's user method may
 * take. It is created on the first getInstance call and reused afterwards.
 */
package webtool.assertion.scripting;

import com.ellelia.scripting.ExpectedArgs;

import webtool.assertion.AssertionConstants;

public class MethodAssertionExpectedArgs extends ExpectedArgs {
	private static ExpectedArgs _instance;

	public static ExpectedArgs getInstance() {
		if (_instance == null) {
			_instance =  new MethodAssertionExpectedArgs();
		}
		return _instance;
	}

	private MethodAssertionExpectedArgs() {
		super(createArgs());
	}

	private static int[] createArgs() {
		// Yields {0, 1, 2}, because index 0 keeps Java's default zero.
		int[] args = new int[3];
		args[1] = 1;
		args[2] = 2;
		return args;
	}

	/**
	 * @see com.ellelia.scripting.ExpectedArgs#getDetails()
	 */
	public String getDetails() {
		return AssertionConstants.get("method.assertion.expected.args");
	}
}
