package webtool.test;

import com.ellelia.event.TestEventListener;

/**
 * The result of one run of a test. The type codes are those of {@link TestEventListener}
 * (1 failure, 2 success, 3 skipped); 4 marks a run that updated its regression control.
 */
public final class TestResult {
	private static final String NL_FAILURE = "failure";
	private static final String NL_SUCCESS = "success";
	private static final String NL_SKIPPED = "skipped";
	private static final String NL_UPDATED_CONTROL = "updated control";

	public static final TestResult FAILURE = new TestResult(TestEventListener.FAILURE, NL_FAILURE);
	public static final TestResult SUCCESS = new TestResult(TestEventListener.SUCCESS, NL_SUCCESS);
	public static final TestResult SKIPPED = new TestResult(TestEventListener.SKIPPED, NL_SKIPPED);
	public static final TestResult UPDATED_CONTROL = new TestResult(TestEventListener.SKIPPED + 1, NL_UPDATED_CONTROL);

	private static final TestResult[] ALL = { FAILURE, SUCCESS, SKIPPED, UPDATED_CONTROL };

	private final int type;
	private final String name;

	private TestResult(int type, String name) {
		this.type = type;
		this.name = name;
	}

	/**
	 * @return the type code, as written to saved summaries
	 */
	public int getType() {
		return type;
	}

	/**
	 * Reads back a result from its type code.
	 *
	 * @return the result with that code, or null when no result has it
	 */
	public static TestResult getTestResult(int type) {
		for (int i = 0; i < ALL.length; i++) {
			if (ALL[i].type == type) {
				return ALL[i];
			}
		}
		return null;
	}

	public String toString() {
		return name;
	}
}
