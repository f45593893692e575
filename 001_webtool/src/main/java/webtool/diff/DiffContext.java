/*
 * Runs one diff batch and keeps count of comparisons (tests), passes and failures. It reports
 * every difference that is not ignored as a regression error, and can collect plain or XML text
 * output in verbose mode. Callers either use check()/reportDifferences(), which bump the counters
 * themselves, or pair start() with finish(). Before a report is made, setCompareInput() supplies
 * the input that is attached to every error able to carry it. At batch end, any failure turns the
 * batch result false, and DiffSummary reads the counters through updateData().
 */
package webtool.diff;

import com.ellelia.api.Context;
import com.ellelia.data.DataSourceException;
import com.ellelia.file.Diff;
import com.ellelia.file.Difference;
import com.ellelia.reporting.Test;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.ToolUsable;
import com.ellelia.tool.ToolUtil;
import com.ellelia.util.AppLogger;

import java.util.Iterator;
import java.util.List;

import webtool.app.WebtoolConstants;
import webtool.errview.ErrorContext;
import webtool.errview.ErrorOutput;
import webtool.errview.ErrorSummary;
import webtool.errview.ErrorView;
import webtool.errview.MiscError;
import webtool.mime.MIMEType;
import webtool.site.AuxLongString;
import webtool.site.WebItemReference;
import webtool.tool.ErrorOutputBatchContext;
import webtool.tool.RegressionDifference;

public class DiffContext extends ErrorOutputBatchContext {
  private static final String STR_NO_FILES_COMPARED = WebtoolConstants.get("no.files.compared");
  private static final String NL_UNEXPECTED_TYPE = "Unexpected type: ";

  /**
   * Set only in verbose mode. When it is non-null it changes the output type, the text and whether
   * the view can pass.
   */
  MIMEType type = null;
  int numTests = 0;
  int numSucceeded = 0;
  int numFailed = 0;
  StringBuffer result = null;
  private DiffTool diffTool;
  private ToolUsable input;
  int numDifferences = 0;

  private CompareInput compareInput = null;

  DiffContext(boolean isRecursive, Context parentContext, Test test,
              BatchContext parent, DiffTool tool) throws InterruptedException {
    super(isRecursive, parentContext, test, parent, tool, tool);
    this.diffTool = tool;
    if(tool.isVerbose()){
      // mode 2 is the XML mode
      if(tool.getMode() == 2) {
        type = MIMEType.TEXT_XML;
      }
      else {
        type = MIMEType.TEXT_PLAIN;
      }
    }
  }

  /**
   * Reads the tool's configured column from the data source. If that fails, the error is reported,
   * fatal if the exception says so, and the empty initial value is returned.
   */
  String getDataValue() {
    String value = "";
    try {
      value = this.getDataSourceValueAsString(this.diffTool.getColumnName());
    } catch (DataSourceException dse) {
        report(new MiscError(null, -1, dse.getMessage(), null, dse.getDetails(), null), dse.isFatal());
    }
    return value;
  }

  /**
   * Counts one test, computes the line differences between the two sources and hands them to
   * reportDifferences.
   */
  boolean check(final WebItemReference ref, final String[] source1,
                final String[] source2, List<IgnoredTextDiff> ignoredDiffs) {
    numTests ++;
    List<Difference> results;
    results = Diff.getDifferences(source1, source2);
    return reportDifferences(ref, results, ignoredDiffs);
  }

  public boolean reportDifferences(final WebItemReference ref, List<Difference> results,
                                    List<IgnoredTextDiff> ignoredDiffs) {
    // A null result list means the sources matched, so it counts as a success and nothing is
    // reported.
    if(results == null) {
      numSucceeded ++;
      return true;
    }
    else {
      boolean failed = false;
      for(Difference diff : results) {
        // Ignored differences neither report nor fail. For example, with three differences of
        // which two are ignored, one error is reported, numFailed goes up by one and false is
        // returned. If all three are ignored, the result counts as a success.
        if(!IgnoredTextDiff.isDiffIgnored(diff, ignoredDiffs)) {
          failed = true;
          int line = diff.getLine();
          if(line == 0) {
            line = 1;
          }
          report(new RegressionDifference(ref, line, diff, diffTool));
        }
      }
      if(failed) {
        numFailed ++;
      }
      else {
        numSucceeded ++;
      }
      return !failed;
    }
  }

  /**
   * In verbose mode the error count is the value last given to reportNumDifferences, not the count
   * of reported errors.
   */
  public int getErrors() {
    if(diffTool.isVerbose()) {
      return numDifferences;
    }
    else {
      return super.getErrors();
    }
  }

  void reportNumDifferences(int count) {
    this.numDifferences = count;
  }

  void start(ToolUsable input) {
    this.input = input;
    numTests ++;
  }

  void finish(final boolean success) {
    if(success) {
      numSucceeded++;
    }
    else {
      numFailed++;
    }
  }

  /**
   * A view can never pass while verbose output is active.
   */
  public boolean canPass(ErrorView view) {
    if(type != null) {
      return false;
    }
    return super.canPass(view);
  }

  public String getText(ErrorView view) {
    // Buffered verbose text comes first. With no buffer, plain text gives the "no files compared"
    // message, and any other type is logged before falling back to the inherited text.
    if(result != null) {
      return result.toString();
    }
    if(type != null) {
      if(type == MIMEType.TEXT_PLAIN) {
        return STR_NO_FILES_COMPARED;
      }
      AppLogger.firewall(NL_UNEXPECTED_TYPE + type);
    }
    return super.getText(view);
  }

  public void append(String text) {
    if(result == null) {
      result = new StringBuffer();
    }
    result.append(text);
  }

  public MIMEType getType() {
    if(type != null) {
      return type;
    }
    else {
      return super.getType();
    }
  }

  public boolean endBatches(Context context, boolean success) throws InterruptedException {
    // The batch succeeds only if the caller's flag is true and no comparison failed.
    success = super.endBatches(context, success && (numFailed == 0));
    if(!success) {
      // On failure, the buffered output is sent to the test as a message only when there is a test
      // and the tool has no success indicators.
      if (result != null && test != null && !ToolUtil.hasSuccessIndicators(diffTool)) {
        test.message(result.toString(), 1);
      }
    }
    return success;
  }

  protected ErrorSummary createErrorSummary(ErrorOutput parentErrorOutput) {
    return new DiffSummary(this, parentErrorOutput);
  }

  protected ErrorContext addTestAuxErrors(ErrorContext error) {
    String expectedResult;
    String actualResult;
    // The assignments inside the condition short-circuit: if there is no expected result, the
    // actual result is never fetched. Both values are attached only when both are non-null.
    if ((expectedResult = diffTool.getExpectedResult()) != null &&
        (actualResult = diffTool.getActualResult(input, this)) != null) {
      error.putErrorData("Expected Result", new AuxLongString(expectedResult));
      error.putErrorData("Actual Result", new AuxLongString(actualResult));
    }
    return super.addTestAuxErrors(error);
  }

  public boolean report(ErrorContext error, boolean fatal, boolean useBuffer) {
    // Attaches whatever CompareInput was last set, which may be null, to each error that can carry
    // one, before it is reported.
    if(error instanceof CompareInputProvider) {
      ((CompareInputProvider)error).setCompareInput(compareInput);
    }
    return super.report(error, fatal, useBuffer);
  }

  public void setCompareInput(CompareInput compareInput) {
    this.compareInput = compareInput;
  }
}
