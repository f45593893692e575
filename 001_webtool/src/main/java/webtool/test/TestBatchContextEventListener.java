package webtool.test;

/**
 * Told when the test of a batch context has run.
 */
public interface TestBatchContextEventListener {

	/**
	 * @param context the context whose test completed
	 */
	public void onTestComplete(TestBatchContext context);
}
