/*
 * Collects the errors reported while one tool batch runs into an error summary, and decides for
 * each error whether it is shown at once, buffered, or held back until success indicators are
 * evaluated. The constructor picks the summary (its own, one nested under the nearest
 * result-carrying ancestor, or that ancestor's own), sets echo and delay mode from the error
 * producer's message outputs, and runs a user createBatch hook. Every report call sets fatality
 * and a screenshot provider, enriches the error through handleError, and hands the result to
 * storeError, which routes it to a shared static buffer, the summary, the message collector or the
 * delayed list. finish flushes the buffer, runs the finishBatch hook and closes the summary. HTML
 * and extra data captured for web items sit in static maps shared by all instances and are
 * attached to errors as they are buffered.
 */
package webtool.tool;

import com.ellelia.api.Context;
import com.ellelia.api.UserMethodException;
import com.ellelia.app.App;
import com.ellelia.data.DataSourceException;
import com.ellelia.data.MultiPosition;
import com.ellelia.data.VirtualDataSourceOwner;
import com.ellelia.event.TestIdentifierData;
import com.ellelia.event.TestIdentifierDataProvider;
import com.ellelia.gui.ResultWindow;
import com.ellelia.gui.ResultWindowManager;
import com.ellelia.net.ByteStringWrapper;
import com.ellelia.preferences.AppPreferenceProvider;
import com.ellelia.reporting.Test;
import com.ellelia.reporting.TestGroup;
import com.ellelia.scripting.DefaultHook;
import com.ellelia.swing.SwingUtil;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.IScreenshotDetailProviderProvider;
import com.ellelia.tool.OutputProviderBatchContext;
import com.ellelia.tool.ScreenshotDetailProvider;
import com.ellelia.tool.Tool;
import com.ellelia.tool.ToolUsable;
import com.ellelia.tool.ToolUtil;
import com.ellelia.tool.TopBatchContext;
import com.ellelia.util.AppFeatureProvider;
import com.ellelia.util.AppLogger;
import com.ellelia.util.BranchUtil;
import com.ellelia.util.DetailedMessageException;
import com.ellelia.util.StringUtil;
import com.ellelia.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import webtool.app.WebtoolConstants;
import webtool.errview.ErrorContext;
import webtool.errview.ErrorOutput;
import webtool.errview.ErrorProducer;
import webtool.errview.ErrorProducerWithMultipleOutputProvider;
import webtool.errview.ErrorSummary;
import webtool.errview.ErrorView;
import webtool.errview.ExceptionError;
import webtool.errview.MiscError;
import webtool.errview.SecurityErrorFactory;
import webtool.mime.MIMEType;
import webtool.packet.TextUsable;
import webtool.site.AuxString;
import webtool.site.TransientAuxString;
import webtool.site.TransientByteArray;
import webtool.site.WebItemReference;
import webtool.test.TestBatchContext;
import webtool.traffic.NamedObjectUsable;
import webtool.util.LoadTestStatusIndicator;

public class ErrorOutputBatchContext extends OutputProviderBatchContext implements IErrorOutputBatchContext {

	private static final String STR_MESSAGES = WebtoolConstants.get("messages");
	private static final String STR_TRAFFIC_NOT_RECORDED = WebtoolConstants.get("traffic.not.recorded");
	
	//NL constants
	private static final String NL_CREATE_BATCH = "createBatch";
	private static final String NL_FINISH_BATCH = "finishBatch";
	private static final String NL_CREATE_BATCH_HOOK_FAILED = "createBatch Hook failed: ";
	private static final String NL_MISSING_RESULT_WINDOW_MANAGER = "Missing ResultWindowManager!";
	private static final String NL_INCORRECT_WINDOW_REGISTERED = "Incorrect window registered: ";
	private static final String NL_VERSUS = " versus ";
	private static final String NL_FINISH_BATCH_HOOK_FAILED = "finishBatch Hook failed: ";



	/**
	 * Not null once the constructor ends: a standalone summary is built if no ancestor supplies
	 * one.
	 */
	private ErrorSummary errorSummary;
	/**
	 * Null when the producer has no message outputs and no success indicators; writeToOutputs then
	 * returns the incoming success value unchanged.
	 */
	private ErrorView messages;		
		
	// set echo to true if you want error messages to appear at the time the error, rather
	// than after the batch is done (at the completion of Apply)
	private ErrorSummary messageCollector;
	/**
	 * storeDelayedErrors forces this to true, and fatal errors reach the summary whatever its
	 * value.
	 */
	private boolean echo;
	/**
	 * While true, non-echoed, non-fatal errors are appended to delayedErrors instead of going to
	 * the message collector.
	 */
	private boolean delayShowingErrors = false;
	private Vector<ErrorContext> delayedErrors;

	/**
	 * Counts stored errors; isSuccess compares it with a pre-apply count, and finish compares it
	 * before and after flushing the buffer.
	 */
	private int nErrors = 0;
	/**
	 * Recomputed by setOutput, and set to true by the first error that storeError shows, at which
	 * point the view may be added to the window manager.
	 */
	private boolean registered;
	/**
	 * One-shot flag: the first shown error brings the results window forward and clears it.
	 */
	private boolean needToShow = false;
	private boolean reportTestAuxErrors = false;
	private long startTime;

	private SecurityErrorFactory errorFactory;	
		
	private NamedObjectUsable traffic = null;
	/**
	 * Read from preferences in the constructor; when false, addTrafficToErrorSummary stores a
	 * placeholder request body instead of the real traffic.
	 */
	private transient boolean recordAllTraffic = true;
	/**
	 * Set only by report(String), and it makes finish return false even if that message was
	 * rejected by the summary.
	 */
	private boolean reportedError = false;
	/**
	 * Static and keyed by web item, so every context shares these maps; the first value stored for
	 * an item is kept and none is removed here.
	 */
	private static HashMap<WebItemReference, AuxString> htmlMap;
	private static HashMap<WebItemReference, TransientByteArray> dataMap;

	/**
	 * Static buffer, created on the first buffered report and shared by all contexts.
	 */
	private static ErrorBuffer buffer;

	/**
	 * Both hooks are invoked with an empty argument array and the current context.
	 */
	public static DefaultHook createBatchHook;
	public static DefaultHook finishBatchHook;
	static {
		createBatchHook = new DefaultHook(NL_CREATE_BATCH);
		finishBatchHook = new DefaultHook(NL_FINISH_BATCH);
	}

	/**
	 * A TreeMap keeps keys sorted, and a null key makes get and put throw NullPointerException
	 * under natural ordering.
	 */
	protected TreeMap<String, Object> outputBatchContextMap;

	public ErrorOutputBatchContext(boolean isRecursive, Context parentContext, Test test, BatchContext parent, ErrorProducer ep, Tool tool)
			throws InterruptedException {
		this(isRecursive, parentContext, test, parent, ep, null, tool);
		
	}
	public ErrorOutputBatchContext(boolean isRecursive, Context parentContext, Test test, BatchContext parent, ErrorProducer ep,
			ErrorOutput output, Tool tool) throws InterruptedException {
		super(isRecursive, parentContext, test, parent, tool);
		recordAllTraffic = AppPreferenceProvider.getMiscPreferenceProvider().getRecordAllTraffic();
		startTime = System.currentTimeMillis();
		// Returns null only when no TopBatchContext or ErrorOutputBatchContext is found among the
		// ancestors; the fallback below then gives this context its own summary.
		errorSummary = createErrorSummaryBasedOnParent(parent, output);
		if (errorSummary == null) {
			AppLogger.firewall("Should not be null!!!");
			errorSummary = createErrorSummary(output);
		}
		Iterator<?> it = null;
		if (ep != null) {
			it = ep.getMessageOutputs().getOutputs();
		}
		boolean haveSuccessIndicator = false;
		if (ep instanceof ErrorProducerWithMultipleOutputProvider) {
			haveSuccessIndicator = ((ErrorProducerWithMultipleOutputProvider)ep).hasSuccessIndicatingOutputs();
		}
		// Because && binds tighter than ||, this is true when ep is null, or when the producer
		// yields no outputs and reports no success indicator; in that case every error is echoed
		// and no message view exists.
		if (ep == null || (it == null || !it.hasNext()) && !haveSuccessIndicator) {
			messages = null;
			echo = true;
		} else {
			messages = new ErrorView(STR_MESSAGES);
			messageCollector = new ErrorSummary(STR_MESSAGES, messages);

			// A producer-level indicator enables delay mode; otherwise the scan below only clears
			// echo when an output tool has its indicator enabled, leaving delay off, so non-fatal
			// errors then go to messageCollector alone.
			if (haveSuccessIndicator) {
				delayShowingErrors = true;
			} else if (it != null) {
				Object obj;
				while (it.hasNext()) {
					obj = it.next();
					if (obj instanceof Tool) {
						Tool tool2 = (Tool) obj;
						if (tool2.isEnabledSuccessIndicator()) {
							haveSuccessIndicator = true;
							break;
						}
					}
				}
			}

			// if we have success indicators than collect error, show them later
			echo = !haveSuccessIndicator;
		}

		// Evaluated only after errorSummary exists, because isRegistered reads its output.
		registered = isRegistered();
		if (!createBatchHook.isEmpty()) {
			try {
				// Runs before parent traffic is inherited, so the hook sees this context with
				// traffic still null.
				createBatchHook.invoke(new Object[] {}, this);
			} catch (UserMethodException e1) {
				// if createBatch() threw InterruptedException,
				// it will be wrapped in UserMethodException and
				// thrown here.  If so, catch and re-throw it.
				Throwable t = e1.getCause();
				// Rethrowing lets cancellation propagate out of the constructor; any other hook
				// failure is shown and construction continues.
				if( t instanceof InterruptedException )
					throw (InterruptedException) t;

				e1.showMessage(NL_CREATE_BATCH_HOOK_FAILED);
			}
		}
		
		// inherit the traffic of the parent context
		if (parent instanceof ErrorOutputBatchContext) {
			// The parent's NamedObjectUsable reference is shared, not copied, so both contexts
			// attach the same traffic to their errors.
			traffic=((ErrorOutputBatchContext)parent).traffic;
		}
		outputBatchContextMap = new TreeMap<String, Object>();
		
		
	}

	/**
	 * A TopBatchContext carrier gets a fresh summary; an ErrorOutputBatchContext carrier either
	 * nests a new summary under its own or hands over its own summary for sharing.
	 */
	private ErrorSummary createErrorSummaryBasedOnParent(BatchContext parent, ErrorOutput output) {
		BatchContext resultCarrier = findFirstResultCarrier(parent);
		ErrorSummary ret = null;
		if (resultCarrier instanceof TopBatchContext) {
			ret = createErrorSummary(output);
		} else if (resultCarrier instanceof ErrorOutputBatchContext) {
			ErrorOutputBatchContext eobc = (ErrorOutputBatchContext) resultCarrier;
			if (eobc.allowChildrenErrorSummary(this)) {
				ret = createErrorSummary(output);
				eobc.getErrorSummary().addNestedSummary(ret);
			} else {
				ret = eobc.getErrorSummary();
			}
		}
		return ret;

	}

	/**
	 * Returning false makes child contexts share the ancestor's summary, so their errors land in
	 * it directly; subclasses return true to get nested summaries.
	 */
	protected boolean allowChildrenErrorSummary(ErrorOutputBatchContext eobc) {
		return false;
	}

	/**
	 * Walks up the parents until one is a TopBatchContext or ErrorOutputBatchContext, returning
	 * null if neither is found.
	 */
	private BatchContext findFirstResultCarrier(BatchContext parent) {
		BatchContext ret = parent;
		while (ret != null && !(ret instanceof TopBatchContext) && !(ret instanceof ErrorOutputBatchContext)) {
			ret = ret.getParent();
		}
		return ret;
	}

	protected ErrorSummary createErrorSummary(ErrorOutput parentErrorOutput) {
		return new ErrorSummary(this, parentErrorOutput);
	}

	public void setFlags(int setupFlags) {
		// Needs the app console and the bit of value 8 in setupFlags: flags 9 give 9 & 8 = 8, so
		// true; flags 7 give 0, so false.
		needToShow = App.showAppConsole() && ((setupFlags & 8) != 0);
	}

	/**
	 * No output counts as unregistered, while non-view outputs and views without an ID count as
	 * registered; otherwise the manager's window for that ID must be the same object as the
	 * output.
	 */
	private boolean isRegistered() {
		ErrorOutput output = errorSummary.getOutput();
		if (output == null)
			return false;
		if (!(output instanceof ErrorView))
			return true;
		ErrorView view = (ErrorView) output;
		if (view.getID() == null)
			return true;
		ResultWindowManager manager = (ResultWindowManager) AppFeatureProvider.getAppFeature(ResultWindowManager.class);
		if (manager == null) {
			AppLogger.firewall(NL_MISSING_RESULT_WINDOW_MANAGER);
			// Without a manager there is nothing to register with, so this is treated as
			// registered after logging.
			return true;
		}
		ResultWindow win = manager.getWindow(view.getID());
		if (win == null)
			return false;
		if (win == output)
			return true;
		AppLogger.firewall(NL_INCORRECT_WINDOW_REGISTERED+Util.debug(win)+NL_VERSUS+Util.debug(output));
		return false;
	}

	public ErrorView getMessages() {
		return messages;
	}

	@Override
	public final ErrorOutput getOutput() {
		return errorSummary.getOutput();
	}

	@Override
	public final boolean setOutput(ErrorOutput output) {
		// Always returns true, and recomputes registration because the new output may be a
		// different window.
		errorSummary.setOutput(output);
		registered = isRegistered();
		return true;
	}

	@Override
	public boolean remove(ErrorContext error) {
		// The collector copy is removed only when the summary held the error.
		boolean ret = errorSummary.remove(error);
		if (ret && messageCollector != null)
			messageCollector.remove(error);
		return ret;
	}

	protected void showOutput() {
		ErrorOutput output = errorSummary.getOutput();
		if (output instanceof ResultWindow) {
			final ResultWindow win = (ResultWindow) output;
			// Showing the window goes through the Swing helper so that it happens on the UI
			// thread.
			SwingUtil.invokeSoonest(new Runnable() {
				@Override
				public void run() {
					App.getAppConsole().showResults(win);
				}
			});
		}
	}

	public void setReportTestAuxErrors(boolean arg) {
		this.reportTestAuxErrors = arg;
	}

	/**
	 * Changes the given error in place and returns it; without a branch provider, identifier data
	 * is built from the error's own test name and 0.
	 */
	protected ErrorContext addTestAuxErrors(ErrorContext error) {
		Tool t = getTool();
		error.setToolName(t.getName());
		error.setToolChainPath(ToolUtil.getToolChainPath(t));
		TestStructureProvider structureProvider = (TestStructureProvider) AppFeatureProvider.getAppFeature(TestStructureProvider.class);
		if (structureProvider != null) {
			error.putErrorData("Test", structureProvider.getTestStructure(this));
			error.putErrorData("TestId", structureProvider.getTestId(this));
		}
		TestIdentifierDataProvider idProvider = (TestIdentifierDataProvider) BranchUtil.getBranch(t, TestIdentifierDataProvider.class);
		TestIdentifierData idData = (idProvider != null) ? idProvider.getTestIdentifierData() : new TestIdentifierData(null, error
				.getTestName(), 0);
		error.setTestIdentifierData(idData);
		return error;
	}

	private void putErrorData(ErrorContext error) {
		// Returns early only when both entries exist; if just one is present, the lookup still
		// runs and may overwrite it.
		if (error.getErrorData("HTML") != null 
				&& error.getErrorData("Extra Data") != null)
			return; // either already written to buffer or already obtained
		WebItemReference ref = error.getReferringPage();
		if (ref != null) {
			// Lookup uses the referring page's web item, or the reference itself when it has none,
			// matching the keys used by storeData and storeHTML.
			WebItemReference item = ref.getWebItem();
			if (item == null) {
				item = ref;
			}
			if (htmlMap != null) {
				AuxString html = (AuxString) htmlMap.get(item);
				if (html != null)
					error.putErrorData("HTML", html);
			}
			if (dataMap != null) {
				TransientByteArray data = (TransientByteArray) dataMap.get(item);
				if (data != null)
					error.putErrorData("Extra Data", data);
			}
		}
	}

	@Override
	public void reportFatalError(Throwable t) {
		// A DataSourceException keeps its own fatal flag and becomes a plain message error; any
		// other throwable is always reported as fatal.
		if (t instanceof DataSourceException){
			report(MiscError.create(null, -1, t.getMessage(), null, null), ((DataSourceException)t).isFatal());
		} else{
			ExceptionError error = new ExceptionError(t);
			report(error, true);
		}
	}

	/**
	 * Report an error.
	 * @param error the error
	 */
	@Override
	public boolean report(ErrorContext error) {
		return report(error, error.isFatal());
	}

	/**
	 * Report an error.
	 * @param error the error
	 * @param fatal whether the error is fatal
	 */
	@Override
	public boolean report(ErrorContext error, boolean fatal) {
		// Whether errors are buffered is decided by ErrorBuffer.useBuffer() rather than by this
		// context.
		return report(error, fatal, ErrorBuffer.useBuffer());
	}

	/**
	 * Uses the nearest ancestor that provides screenshot details; null if no ancestor does.
	 */
	private ScreenshotDetailProvider getScreenshotDetailProvider() {
		ScreenshotDetailProvider screenshotProvider = null;
		
		BatchContext parent = getParent();
		while (parent != null && !(parent instanceof IScreenshotDetailProviderProvider))
			parent = parent.getParent();
		if (parent instanceof IScreenshotDetailProviderProvider)
		{
			IScreenshotDetailProviderProvider providerProvider = (IScreenshotDetailProviderProvider)parent;
			screenshotProvider = providerProvider.getScreenshotDetailProvider();
		}
		
		return screenshotProvider;
	}

	/**
	 * Report an error.
	 * @param error the error
	 * @param fatal whether the error is fatal
	 * @param useBuffer whether to buffer the error
	 */
	public boolean report(ErrorContext error, boolean fatal, boolean useBuffer) {
		// Fatality is set before handleError because storeError reads isFatal, and handleError may
		// return a different error object, so the returned one is what gets stored.
		error.setFatal(fatal);
		error.setScreenshotDetailProvider(getScreenshotDetailProvider());
		error = handleError(error);
		return storeError(error, useBuffer);
	}

	/**
	 * Report an exception
	 * @param e the exception
	 * @param fatal whether the error is fatal
	 */
	@Override
	public boolean report(DetailedMessageException e, boolean fatal) {
		return report(MiscError.create(null, -1, e.getMessage(), e.getDetailedMessage(), e.getHelp()), fatal);
	}

	/**
	 * Report a non-fatal error message.
	 * @param message the message
	 */
	@Override
	public final void report(String message) {
		reportedError = true;
		report(new MiscError(null, message, null, null), false);
	}

	/**
	 * Buffered errors are given their page HTML and data and always return true without being
	 * counted here; finish notices any change to nErrors across the flush.
	 */
	private boolean storeError(ErrorContext error, boolean useBuffer) {
		if (useBuffer) {
			if (buffer == null)
				buffer = new ErrorBuffer();
			putErrorData(error);
			buffer.add(error, this, error.isFatal());
		} else {
			// A fatal error marks the context as failed even when echo is off, and it always takes
			// the shown path below.
			if (error.isFatal()) {
				setHasFatalErrors();
			}
			if (echo || error.isFatal()) {
				ErrorOutput output = errorSummary.getOutput();
				if (!registered) {
					registered = true;
					if (output instanceof ErrorView) {
						ErrorView view = (ErrorView) output;
						ResultWindowManager manager = (ResultWindowManager) AppFeatureProvider
								.getAppFeature(ResultWindowManager.class);
						if (manager != null && manager.getWindow(view) == null && view.getID() != null)
							manager.addWindow(view.getID(), view);
					}
				}
				if (needToShow) {
					needToShow = false;
					showOutput();
				}
				// The error is counted and copied into the collector only when the summary accepts
				// it.
				boolean ret = errorSummary.report(error);
				if (ret) {
					nErrors++;
					if (messageCollector != null)
						messageCollector.report(error);
				}
				return ret;
			}
			// Held errors are counted at once and return true by falling through to the lines
			// below.
			if (delayShowingErrors) {
				if (this.delayedErrors == null) {
					delayedErrors = new Vector<ErrorContext>();
				}
				delayedErrors.add(error);
			} else if (messageCollector != null) {
				boolean ret = messageCollector.report(error);
				if (ret) {
					nErrors++;
				}
				return ret;
			}
			// Reached only from the delayed branch, because messageCollector is null only when
			// messages is null, and in that case echo is true.
			nErrors++;
			return true;
		}		
		return true;
	}

	/**
	 * Forces echo on so each held error is replayed into the summary through storeError; the held
	 * list itself is kept.
	 */
	protected void storeDelayedErrors() {
		// from now on print errors immediately
		this.echo = true;
		delayShowingErrors = false;
		if (this.delayedErrors != null) {
			for (ErrorContext ec : this.delayedErrors) {
				this.storeError(ec, false);
			}
			return;
		}
	}

	public boolean hasDelayedErrorsForRegressionTest() {
		if (delayedErrors != null && !delayedErrors.isEmpty())
			return true;
		else
			return false;
	}

	/**
	 * Gathers held, summary and collector errors into one set, so an error found in several places
	 * appears once; getErrorDetails picks detail text over the plain message.
	 */
	public Set<String> getAllErrorMessagesForRegressionTest(boolean getErrorDetails) {
		Set<String> errorSet = new HashSet<String>();
		if (this.delayedErrors != null) {
			addErrors(delayedErrors, errorSet, getErrorDetails);
		}
		if (errorSummary != null) {
			addErrors(errorSummary.getAllErrors(), errorSet, getErrorDetails);
		}
		if (messageCollector != null) {
			addErrors(messageCollector.getAllErrors(), errorSet, getErrorDetails);
		}

		return errorSet;
	}

	private void addErrors(Iterable<ErrorContext> errorSource, Set<String> errorSet, boolean getDetails) {
		for (ErrorContext error : errorSource) {
			errorSet.add((getDetails) ? error.getGRSErrorDetails() : error.getMessage());
		}
	}

	/**
	 * Traffic is attached first, and again to any replacement from the security filter, so the
	 * stored error never loses traffic that was available.
	 */
	private ErrorContext handleError(ErrorContext error) {
		handleTraffic(error);
		error.setToolName(tool.getName());
		if (isSecurityTest()) {
			if (this.errorFactory == null) {
				this.errorFactory = new SecurityErrorFactory();
			}
			// Replace generated error
			ErrorContext tempError = errorFactory.filterError(error, this);
			if (!tempError.equals(error)) {
				handleTraffic(tempError);
				error = tempError;
			}
		}
		// Positions are added only when the error asks for them, none are present yet, and the
		// string has content.
		if (error.getErrorData("DataSource") == null
				&& error.shouldShowDataSourceInfo()) {
			String dataSourcePositions = getTopBatchContext().getRelevantDataSourcePositions();
			if (StringUtil.hasContent(dataSourcePositions)) {
				error.putErrorData("DataSource", new AuxString(dataSourcePositions));
			}
		}
		if (reportTestAuxErrors) {
			error = addTestAuxErrors(error);
		}
		return error;
	}

	public String getTestType() {
		return getTopBatchContext().getTestType();
	}

	/**
	 * Any non-null test type counts as a security test, so the filter runs for every typed test.
	 */
	private boolean isSecurityTest() {
		String testType = getTestType();
		return testType != null;
	}

	/**
	 * Get the number of errors
	 */
	public int getErrors() {
		return nErrors;
	}

	/**
	 * A null view yields an empty string.
	 */
	public String getText(ErrorView view) {
		if (view != null)
			return view.getOutputText();
		return "";
	}

	public MIMEType getType() {
		return MIMEType.TEXT_PLAIN;
	}

	/**
	 * Should the messages be passed on to the outputs?
	 */
	public boolean canPass(ErrorView view) {
		// Always true here, so the text-only branch of writeToOutputs runs only in subclasses that
		// override this.
		return true;
	}

	public boolean writeToOutputs(List<?> tools, Context context, boolean success) throws InterruptedException { 
		// Iterating over a copy keeps later changes to the caller's list out of this pass.
		List<?> toolCopy = new ArrayList<Object>(tools);
		return writeToOutputs(toolCopy.iterator(), context, success);
	}
	
	
	public boolean writeToOutputs(Iterator<?> it, Context context, boolean success) throws InterruptedException {
		if (messages == null) {
			return success;
		}
		if (!canPass(messages)) {
			TextUsable usable = new TextUsable(getText(messages), getType());
			usable.setIdentifier(messages.getTitle());
			return ToolUtil.writeToOutputs(this, context, success, usable, it);
		}
		TextUsable altUsable = null;
		Tool tool;
		ToolUsable usable;
		boolean hasSuccessIndicatingOutputs = false;
		boolean outputSuccessResult = true;

		// Each tool gets the message view if it accepts it, or else one text copy that is built on
		// first need and shared by the other tools.
		while (it.hasNext()) {
			tool = (Tool) it.next();
			if (tool.accepts(messages)) {
				usable = messages;
			} else {
				if (altUsable == null) {
					altUsable = new TextUsable(getText(messages), getType());
					altUsable.setIdentifier(messages.getTitle());
				}
				usable = altUsable;
			}
			// Tools accepting neither form are skipped and do not affect the result.
			if (tool.accepts(usable)) {
				BatchContext bc = get(tool);
				if (!ToolUtil.isSuccess(tool, usable, bc, context)) {
					outputSuccessResult = false;
				}
				if (tool.isEnabledSuccessIndicator()) {
					hasSuccessIndicatingOutputs = true;
				}
			}
		}
		// Example: success true, and one success-indicating tool reports failure, gives false;
		// with no indicating tools, the incoming success value passes through.
		return hasSuccessIndicatingOutputs ? outputSuccessResult : success;
	}

	/**
	 * A catastrophic failure always fails; indicators on the apply outputs leave success as given;
	 * indicators on the batch outputs force success; otherwise any new errors fail it, e.g.
	 * preApplyErrorCount 2 and nErrors 3 give false.
	 */
	public boolean isSuccess(Iterator<?> applyOutputs, Iterator<?> batchOutputs, boolean success, boolean catastrophicFailure,
			int preApplyErrorCount) {
		if (catastrophicFailure) {
			success = false;
		} else if (!ToolUtil.hasSuccessIndicators(applyOutputs)) {
			if (ToolUtil.hasSuccessIndicators(batchOutputs)) {
				success = true;
			} else if (nErrors > preApplyErrorCount) {
				success = false;
			}
		}
		return success;
	}
	
	public long getStartTime() {
		return startTime;
	}

	/**
	 * HTML is kept only for items whose data was already stored, and the first HTML stored for an
	 * item wins.
	 */
	public void storeHTML(WebItemReference item, String html) {
		if (html == null || dataMap == null || dataMap.get(item) == null) {
			// do not store HTML, because request browser response has not
			// been stored.
			return;
		}
		if (htmlMap == null) {
			htmlMap = new HashMap<WebItemReference, AuxString>();
		}
		if (htmlMap.get(item) == null) {
			htmlMap.put(item, new TransientAuxString(html));
		}
	}

	public void storeData(WebItemReference item, byte[] data) {
		if (data != null) {
			storeData(item, new TransientByteArray(data));
		}
	}

	/**
	 * Null data is ignored, and an item keeps its first stored data.
	 */
	public void storeData(WebItemReference item, TransientByteArray data) {
		if (data != null) {
			if (dataMap == null) {
				dataMap = new HashMap<WebItemReference, TransientByteArray>();
			}
			if (dataMap.get(item) == null) {
				dataMap.put(item, data);
			}
		}
	}

	/**
	 * Returns false if flushing the buffer changed nErrors or if report(String) was ever called;
	 * the hook runs before the summary is finished.
	 */
	public boolean finish() {
		boolean ret = true;
		if (buffer != null) {
			int ct = nErrors;
			buffer.flush();
			ret = ct == nErrors;
		}
		if (!finishBatchHook.isEmpty()) {
			try {
				finishBatchHook.invoke(new Object[] {}, this);
			} catch (UserMethodException e1) {
				e1.showMessage(NL_FINISH_BATCH_HOOK_FAILED);
			}
		}

		errorSummary.finish(this);
		ret &= !reportedError;
		return ret;
	}

	public void setTraffic(NamedObjectUsable trafficData) {
		this.traffic = trafficData;
		addTrafficToErrorSummary();
	}

	/**
	 * The key is the top context's position string, or "" with no positions; handleTraffic removes
	 * entries under the same key. Nothing is added while load testing or virtualizing.
	 */
	public void addTrafficToErrorSummary() {
		NamedObjectUsable trafficData = this.traffic;
		MultiPosition position = getTopBatchContext().getMultiPosition();
		String key = "";
		if (position.hasPositions()) {
			key = position.toString();
		}
		if (!recordAllTraffic) {
			trafficData = new NamedObjectUsable();
			trafficData.setRequestBody(new ByteStringWrapper(STR_TRAFFIC_NOT_RECORDED, null));
		}
		if(!LoadTestStatusIndicator.isLoadTesting() && !isVirtualize())
			errorSummary.addToTrafficMap(key, trafficData);
	}

	public NamedObjectUsable getTraffic() {
		return traffic;
	}
	
	// hook for subclasses; does nothing by default
	protected void enforceTrafficPresence(ErrorContext error) {}
	
	/**
	 * An error that already has traffic is left alone; otherwise this context's traffic is used,
	 * or the nearest ancestor's, and enforceTrafficPresence is called on each context passed
	 * without traffic.
	 */
	private void handleTraffic(ErrorContext error) {
		if (error.getTrafficData() != null) {
			return;
		}
		boolean errorHasTraffic = false;
		if (traffic == null) {
			enforceTrafficPresence(error);
			BatchContext bc = parent;
			while (bc != null) {
				if (bc instanceof ErrorOutputBatchContext) {
					// use the traffic provided by an enclosing context
					NamedObjectUsable nou = ((ErrorOutputBatchContext)bc).traffic;
					if (nou != null) {
						error.setTrafficData(nou);
						errorHasTraffic = true;
						break;
					}
					((ErrorOutputBatchContext)bc).enforceTrafficPresence(error);
				}
				bc = bc.getParent();
			}
		} else {
			error.setTrafficData(traffic);
			errorHasTraffic = true;
		}
		// Once the error carries traffic, the summary's entry under the current position key is
		// removed.
		if (errorHasTraffic) {
			MultiPosition position = getTopBatchContext().getMultiPosition();
			if (position.hasPositions()) {
				errorSummary.removeTraffic(position.toString());
			} else {
				errorSummary.removeTraffic("");
			}
		}
	}

	@Override
	public void clearErrors() {
		// The counter is reset after the inherited clear so that isSuccess and finish start from
		// zero.
		super.clearErrors();
		nErrors = 0;
	}

	public void writeGRS(TestGroup group) {
		// Only ErrorView outputs can write results; other outputs are skipped.
		ErrorOutput output = errorSummary.getOutput();
		if (output != null && output instanceof ErrorView) {
			((ErrorView)output).writeGRS(group);
		}
	}

	/**
	 * Get the error summary associated with this test.
	 * @return the error summary.
	 */
	public ErrorSummary getErrorSummary()
	{
		// May be shared with ancestor or child contexts, depending on allowChildrenErrorSummary.
		return errorSummary;
	}
	/**
	 * Get all errors which are currently in the error summary.
	 * THIS CAN BE A HUGE AMOUNT OF DATA!!!
	 *
	 * @return the errors of the error summary.
	 */
	public Vector<ErrorContext> getErrorMessages() {
		// Because the summary may be shared, this can include errors reported by other contexts.
		return getErrorSummary().getAllErrors();
	}
	
	protected void addVirtualPositionToContext( String columnName, String value )
	{
		// Only writes when this context's grandparent context is a VirtualDataSourceOwner; a null
		// map there is logged and the value dropped.
		if ( parentContext != null )
		{
			Context parent = parentContext.getParentContext();
			if( parent instanceof VirtualDataSourceOwner )
			{
				Map<String, String> map = ((VirtualDataSourceOwner)parent).getDataSourceMap();
				if( map != null )
					map.put( columnName, value );
				else
					AppLogger.firewall( "Expected a non-null Map." );
			}
		}
	}



	/**
	 * Puts the specified data in the local map for this test.
	 * @param key
	 *            The key to add
	 * @param object
	 *            The object representing this key/value pair. If null, the
	 *            key/value pair is removed.
	 * @return The previous object, if this was a replacement. Null
	 *         indicates it replaced no previous value.
	 */
	public Object putLocal(String key, Object object) {
		// The map is recreated if it is missing, so a put always succeeds for a non-null key.
		Object result = null;

		if (outputBatchContextMap == null) {
			outputBatchContextMap = new TreeMap<String, Object>();
		}

		if (object == null) {
			result = outputBatchContextMap.get(key);
			outputBatchContextMap.remove(key);
		} else {
			result = outputBatchContextMap.put(key, object);
		}
		
		return result;
	}
	
	/**
	 * Gets the local value for the given key.
	 * @param key
	 * @return The local value, may be null.
	 */
	public Object getLocal(String key) {
		// Returns null both for a missing key and for a missing map.
		Object ret = null;
		if (outputBatchContextMap != null) {
			ret = outputBatchContextMap.get(key);
		}
		return ret;
	}
	
	/**
	 * The nearest TestBatchContext ancestor decides; with no such ancestor the answer is false.
	 */
	private boolean isVirtualize() {
		BatchContext parent = this.getParent();
		while(parent != null) {
			if(parent instanceof TestBatchContext) {
				TestBatchContext textContext = (TestBatchContext) parent;
				return textContext.isVirtualize();
			}
			parent = parent.getParent();
		}
		
		return false;
	}
}
