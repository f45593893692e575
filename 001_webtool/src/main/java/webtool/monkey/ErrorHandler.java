/*
 * Passes load-test errors to an ErrorOutput and involves the MonkeyManager along the way. report
 * first runs the manager's error hook, which can veto the error. sReport then optionally records
 * the error in the detailed report, checks whether the test should stop, and forwards the error to
 * the output. The same object also acts as the output's manager and as a ResultWindowProvider by
 * delegating to the output it holds.
 */
package webtool.monkey;

import com.ellelia.gui.ResultWindow;
import com.ellelia.gui.ResultWindowProvider;
import com.ellelia.tool.Tool;
import com.ellelia.util.AppLogger;
import com.ellelia.util.Util;

import webtool.errview.ErrorContext;
import webtool.errview.ErrorOutput;
import webtool.errview.ErrorOutputManager;
import webtool.errview.ErrorSummary;
import webtool.errview.ErrorView;

public class ErrorHandler implements ErrorOutput, ErrorOutputManager,
                                     ResultWindowProvider
{

	ErrorOutput	output;
	Tool tool;
	MonkeyManager manager;
	int profileID;

	/**
	 * Without a tool, the view is wrapped in an ErrorSummary titled for load testing; with a tool,
	 * errors go straight to the given view.
	 */
	ErrorHandler(Tool tool, MonkeyManager manager,
		ErrorView out, int profileID) {
			this.tool = tool;
			this.manager = manager;
			if (tool == null) {
				this.output = new ErrorSummary("Load Testing Errors", out);
			} else {
				this.output = out;
			}
			this.profileID = profileID;
		}

	ErrorHandler(Tool tool, MonkeyManager manager,
			ErrorView out) {
			this(tool, manager, out, -1);
	}

	public boolean remove(ErrorContext ctx){
		return output.remove(ctx);
	}

	/**
	 * When the hook returns false, the error is dropped without reaching the output.
	 */
	public boolean report(ErrorContext error)
	{
		//----- hook --- start
		if(manager != null && 
		   !manager.invokeHook(MonkeyManager.loadTestErrorHook,
						 new Object[]{error})) {
			return false;
		}
		//----- hook --- end
		return sReport(error);
	}

	public static boolean checkForStop(ErrorContext error, Tool tool,
		MonkeyManager manager)
	{
		// The manager's settings decide, for each tool and error, whether to stop; when they say
		// yes, the worker is stopped here.
		if (manager != null && manager.info.stopOnError(tool, error)) {
			manager.stopWorker();
			return true;
		}
		return false;
	}

	/**
	 * Synchronized on this handler and again on output, so concurrent workers report one at a
	 * time. An error that triggers a stop is still forwarded, but only errors outside that path
	 * raise the manager's error count.
	 */
	public synchronized boolean sReport(ErrorContext error)
	{
		if (manager != null && manager.info.getLogDetails()) {
			MonkeyReport mr = manager.getMonkeyReport();
			mr.updateDetailedReport(manager, tool, error, null, profileID);
		}
		if (checkForStop(error, tool, manager)) {
			if (output != null && output.report(error)) {
				return true;
			} else {
				return false;
			}
		}
		if (output == null) return false;
		boolean errorReported = false;
		synchronized(output) {
			errorReported = output.report(error);
			if (errorReported && manager != null)
				manager.addError();
		}
		return errorReported;
	}

	/**
	 * Any other output type is logged and yields null.
	 */
	public ResultWindow getResultWindow()
	{
		if (output instanceof ResultWindowProvider) {
			return ((ResultWindowProvider) output).getResultWindow();
		} else if (output instanceof ResultWindow) {
			return (ResultWindow) output;
		} else {
			AppLogger.firewall("Unexpected type: " + Util.debugString(output));
			return null;
		}
	}

	public final ErrorOutput getOutput() {
		return output;
	}

	/**
	 * Only ErrorView instances are accepted; any other output leaves the current one in place and
	 * returns false.
	 */
	public final boolean setOutput(ErrorOutput out)
	{
		AppLogger.firewall("");
		if (out instanceof ErrorView) {
			output = (ErrorView)out;
			return true;
		}
		return false;
	}
}
