package webtool.test;

import com.ellelia.event.TestEventListener;

import webtool.errview.ErrorContext;

/**
 * Receives the events of a test run: the start and end of each test (from
 * {@link TestEventListener}), the errors reported while it runs and the end of the whole run.
 */
public interface TestExecutionListener extends TestEventListener {

	/**
	 * Called once when the run is done, with the summary of the root test.
	 */
	public void testExecutionDone(TestSummary results);

	/**
	 * Called for each error reported while a test runs.
	 */
	public void errorReported(ErrorContext error);

	/**
	 * @return true once the listener has handled the end of the run
	 */
	public boolean isFinished();

	/**
	 * @return true while the listener still takes events
	 */
	public boolean isRunning();
}
