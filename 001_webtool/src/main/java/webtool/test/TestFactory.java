package webtool.test;

/**
 * A tool that builds its own kind of test when it is added to a suite, instead of being wrapped
 * in a plain {@link ToolTest}.
 */
public interface TestFactory {

	/**
	 * @param parent the suite the test goes into
	 * @return the new test that holds this tool
	 */
	public Test createTest(TestSuite parent);
}
