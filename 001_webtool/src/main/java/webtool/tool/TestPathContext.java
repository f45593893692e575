package webtool.tool;

import com.ellelia.api.Context;
import com.ellelia.data.DataRetrievedListener;
import com.ellelia.html.CollapsingHTMLReconstructor;
import com.ellelia.html.HTMLData;
import com.ellelia.reporting.Test;
import com.ellelia.tool.BatchContext;
import com.ellelia.util.AppLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import webtool.errview.ErrorContextSourceRange;
import webtool.errview.ErrorOutput;
import webtool.errview.ErrorSummary;
import webtool.path.PathItem;

/**
 * Stores the results of testing a path against regression controls.
 */
public class TestPathContext
	extends ErrorOutputBatchContext
	implements DataRetrievedListener

{
	private static final String NL_NULL_READER =  "Null reader"; //$NON-NLS-1$

	private static final String NL_UNEXPECTED_CODE =  "Unexpected code: "; //$NON-NLS-1$

	/**
	 * Tells whether controls are to be created or checked against.
	 */
	boolean createControls;

	/**
	 * Tells whether multiple controls are to be created or only original one.
	 * Valid only when createControls = <code>true</code>.
	 */
	boolean multipleControls;

	/**
	 * The setup flag.
	 */
	int setupFlag;

	/**
	 * Context of TestCombo which had been executed.
	 */
    ComboContext comboContext;

	/**
	 * The number of paths tested.
	 */
	int numPaths = 0;

	/**
	 * The number of pages tested.
	 */
	int numPages = 0;

	/**
	 * The number of regression tests performed.
	 */
	int numTests = 0;

	/**
	 * The number of regression tests passed.
	 */
	int numSucceeded = 0;

	/**
	 * The number of regression tests failed.
	 */
	int numFailed = 0;

	/**
	 * The number of regression tests aborted.
	 */
	int numAborted = 0;

	/**
	 * Data used during testing.
	 */
	String dataUsed = new String();

    /**
     * Creates a new <code>TestPathContext</code>.
     */
    TestPathContext(final boolean recursive, final Context context, final Test test, final BatchContext parentRecorder, final TestPathTool tool, 
        final boolean createControls, final boolean multipleControls, final int setupFlag) throws InterruptedException {
        super(recursive, context, test, parentRecorder, tool, tool);

        this.createControls = createControls;
        this.multipleControls = multipleControls;
        this.setupFlag = setupFlag;
    }

	/**
	 * If controls are being created, creates a control for the given item.
	 * If controls are being checked against, checks the item against its
	 * control, recording the results in this context.
	 * @param item item to be checked against or used as control
	 */
	void checkControl(PathItem item)
        throws InterruptedException
    {
        // Passing this context means the result is counted and a mismatch is reported here. The
        // accumulated dataUsed is recorded with the control or the check.
        checkControl(item, (TestPathTool)getTool(), createControls, multipleControls, dataUsed, this);
    }
    
	/**
	 * If controls are being created, creates a control for the given item.
	 * If controls are being checked against, checks the item against its
	 * control.
	 * @param item item to be checked against or used as control
     * @param tool TestPathTool
	 * @param createControls flag whether control is created
	 * @param multipleControls flag whether new control is created or latest control is overwritten
	 * @param dsData data source data
	 * @param context optional test path context to be recorded with differences (can be <code>null</code>) 
	 */
    public static void checkControl(PathItem item, TestPathTool tool, 
        boolean createControls, boolean multipleControls, String dsData, TestPathContext context)
            throws InterruptedException
    {
		// A null info means the item has nothing to create or check, so the item is skipped
		// without logging.
		final RegressionInfo info = RegressionInfo.getInfo(item, createControls);
        final boolean ignoreWhitespace = tool.getIgnoreWhitespace();

		if (info != null) {

			Reader reader = null;

			try {

				reader = getCacheReader(item, ignoreWhitespace, createControls);

				// When the cache is missing, nothing is counted in check mode. In create mode the
				// status is only reset.
				if (reader == null) {
					// then probably cache is missing

					AppLogger.firewall(NL_NULL_READER);

					if (createControls) {

						info.resetStatus();
					}
				} 
                else {

                    if (createControls) {
                        
                        info.createControl(item, reader, dsData, multipleControls);
                    }
                    else {
                        
                        // With a context the result is counted and reported. Without one,
                        // info.check runs alone and no counters change.
                        if (context != null) {
                            context.check(item, info, getBufferedReader(reader), ignoreWhitespace);
                        } 
                        else {
                            info.check(getBufferedReader(reader), item, dsData, ignoreWhitespace);
                        }
                    }
                }
			}
			catch (IOException io) {

				// IO failures are logged rather than thrown. InterruptedException still reaches
				// the caller.
				AppLogger.logException(io);
			} 
			finally {
                // Close reader in all cases!
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException io) {
                        // A failure while closing is ignored so that it does not hide the outcome
                        // of the check.
                        reader = null;
                    }
                }
            }
        }
	}

	private static Reader getCacheReader(final PathItem item, final boolean ignoreWhitespace,
			final boolean createControls) throws IOException {
		// The HTML is rebuilt with collapsed whitespace only when checking with whitespace
		// ignored. Controls are always created from the raw cache.
		if (item.isHTMLCached() && ignoreWhitespace && !createControls) {
			final HTMLData htmlData = item.getHTMLData();
			final String cache = CollapsingHTMLReconstructor.reconstructHTMLCollapsingWhitespace(htmlData);
			return new StringReader(cache);
		}
		return item.getCacheReader();
	}

	static BufferedReader getBufferedReader(final Reader reader) {
		// An existing BufferedReader is reused rather than wrapped a second time.
		return (reader instanceof BufferedReader) ? (BufferedReader) reader : new BufferedReader(reader);
	}

    /**
     * Checks the item against its control and counts the result.
     */
	private void check(final PathItem item, final RegressionInfo info, 
                       final BufferedReader reader,
                       final boolean ignoreWhitespace
                      ) throws IOException, InterruptedException {

		// The count goes up before the check, so a test that throws is still counted in numTests.
		numTests++;

		try {
			// Only status 2 produces a report, with an empty source range and offset 0.
			info.check(reader, item, dataUsed, ignoreWhitespace);

			// status 2: the test failed
			if (info.getStatus()==2) {

				// Report a mismatch.
				report(new RegressionError(
						item,
						new ErrorContextSourceRange(),
						0L,
						info.getDifferences()
					)
				);
			}
		} 
        finally {

			// 1: succeeded, 2: failed, 3: aborted
			switch (info.getStatus()) {
				// This runs in finally, so the outcome is counted even when check or report
				// throws. Any status outside 1 to 3 is logged and counted nowhere.
				case 1:
					numSucceeded++;
					break;
				case 2:
					numFailed++;
					break;
				case 3:
					numAborted++;
					break;
				default:
					AppLogger.firewall(NL_UNEXPECTED_CODE+info.getStatus());
			}
		}
	}

	/* DataRetrievedListener interface implementation. */

	@Override
	public void dataRetrieved(String name, String value) {
		// This builds comma-separated name=value pairs. For example, calls with (a,1) then (b,2)
		// give "a=1, b=2".
		if (!dataUsed.equals(""))
			dataUsed += ", ";
		dataUsed += name + "=" + value;
	}

	/**
	 * Clears dataUsed field.
	 */
	protected void clearDataUsed() {
		// Without this reset, data from earlier paths keeps adding to the string.
		dataUsed = "";
	}

	/**
	 * @return true if this context is used for creating controls, false otherwise.
	 */
	protected boolean createControls() {
		return createControls;
	}

    /**
     * Sets the context of ComboUnit which had been executed.
     * @param context specify it.
     */
    void setComboContext(ComboContext context) {
        comboContext = context;
    }
    
    /**
     * Gets the context of ComboUnit which had been executed.
     */
    ComboContext getComboContext() {
        return comboContext;
    }

	/* ---------------------- Summaries --------------------------------------*/

    /** 
     * Creates a new summary of test results for this context.
     * @param eo the output that this summary should report to.
     */ 
    @Override
    protected ErrorSummary createErrorSummary(ErrorOutput eo) {
        return new TestPathSummary(this, eo);
    }

	public int getSetupFlag() {
    	return setupFlag;
    }
}
