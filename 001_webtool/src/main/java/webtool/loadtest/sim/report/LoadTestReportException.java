/*
 * Checked exception for load test report failures, built from a message, a cause or both; the
 * cause-only form reuses the cause's message.
 */
package webtool.loadtest.sim.report;

public class LoadTestReportException extends Exception {

    public LoadTestReportException(String message) {
	super(message);
    }

    public LoadTestReportException(Throwable cause) {
	super(cause.getMessage(), cause);
    }

    public LoadTestReportException(String message, Throwable cause) {
	super(message, cause);
    }
}
