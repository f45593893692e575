package webtool.test;

/**
 * An object of a test tree that can make a test with a new HTTP client tool (Ctrl+Shift+H on
 * its node).
 */
public interface HTTPClientToolTestCreator {

	/**
	 * @param suite the suite the test is made for; the caller adds it
	 * @return the new test
	 */
	public ToolTest createHTTPClientToolTest(TestSuite suite);
}
