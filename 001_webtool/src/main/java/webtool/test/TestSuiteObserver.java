package webtool.test;

/**
 * Observes the tests of a suite as they run. The event types are 0 for a start, 1 for an end
 * and 2 for one position (iteration) done.
 */
public interface TestSuiteObserver {

	/**
	 * Called by the observed test for each of its run events.
	 *
	 * @param test the test that sends the event
	 * @param eventType 0 start, 1 end, 2 one iteration done
	 * @param context the batch context of the run
	 */
	public void testSuiteEvent(Test test, int eventType, TestBatchContext context);
}
