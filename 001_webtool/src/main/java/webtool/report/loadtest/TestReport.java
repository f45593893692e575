/*
 * Holds the outcome of one load-test execution: timing and failure statistics kept by
 * CommonTestOutput, plus an optional error result held either as a live ToolUsable or as
 * serialized bytes tagged by errType. attemptSetResult brings a result in, copying it and
 * optionally stripping traffic data. merge folds later runs in, and getResult rebuilds a result
 * from its bytes only when first asked for it. writeExternal and readExternal carry the report in
 * a versioned stream whose reader falls through version cases. getSingleOutputs, getAttributes and
 * toXML expose the statistics to other consumers. errType must always describe what resultBytes
 * encodes, because restoreFromBytes picks its reader from it.
 */
package webtool.report.loadtest;

import com.ellelia.gui.ResultWindow;
import com.ellelia.simulator.api.ExecutionMode;
import com.ellelia.simulator.api.output.CommonTestOutput;
import com.ellelia.simulator.api.output.InputDescriptor;
import com.ellelia.simulator.api.output.OutputDescriptor;
import com.ellelia.simulator.api.output.OutputTrimSettings;
import com.ellelia.simulator.api.output.SimRunnableOutput;
import com.ellelia.simulator.api.output.SingleOutput;
import com.ellelia.simulator.api.output.XMLOutputProvider;
import com.ellelia.simulator.api.output.data.LongStats;
import com.ellelia.simulator.api.path.Path;
import com.ellelia.simulator.logger.Log;
import com.ellelia.simulator.remote.ContextSerializedInput;
import com.ellelia.starter.view.ReportProgressAction;
import com.ellelia.tool.ToolUsable;
import com.ellelia.util.AppLogger;
import com.ellelia.util.CopyFailedException;
import com.ellelia.util.CopyUtil;
import com.ellelia.util.ObjectSerializationInputStream;
import com.ellelia.util.ParasoftExternalizable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import webtool.app.WebtoolConstants;
import webtool.errview.ErrorContext;
import webtool.errview.ErrorOutput;
import webtool.errview.ErrorView;
import webtool.errview.MiscError;
import webtool.loadtest.sim.LoadTestSingleOutput;
import webtool.packet.TextUsable;
import webtool.test.ResultCollector;
import webtool.test.Test;

/**
 * Contains the result of a single test execution from the load test engine.
 */
public class TestReport extends CommonTestOutput
                               implements ParasoftExternalizable, XMLOutputProvider {

  private static final String STR_TEST_PATH = WebtoolConstants.get("test.path");
  private static final String STR_TEST_SUITE = WebtoolConstants.get("test.suite");
  private static final String STR_TEST_INDEX = WebtoolConstants.get("test.index");
  private static final String STR_TEST_NAME = WebtoolConstants.get("test.name");
  private static final String STR_MIN_TIME_MS =  WebtoolConstants.get("min.time.ms");
  private static final String STR_MAX_TIME_MS = WebtoolConstants.get("max.time.ms");
  private static final String STR_AVG_TIME_MS = WebtoolConstants.get("avg.time.ms");
  private static final String STR_RUN_COUNT = WebtoolConstants.get("run.count");
  private static final String STR_FAILURE_COUNT = WebtoolConstants.get("failure.count2");
  private static final String STR_STANDARD_DEVIATION_MS = WebtoolConstants.get("std.deviation.ms");
  private static final String STR_NO_DETAILS = WebtoolConstants.get("no.details.recorded");
  private static final String STR_ERROR_LIMIT_EXCEEDED = WebtoolConstants.get("no.details.limit.exceeded");
  private static final String STR_OLD_REPORT_TIP = WebtoolConstants.get("this.report.can.be");
  private static final String STR_UNKNOWN = WebtoolConstants.get("unknown");

  /**
   * Put before the title of a ResultWindow copy in attemptSetResult.
   */
  private static final String LOAD_TEST_PREFIX = "LoadTest ";


  //
  // Attribute names.
  //

  public static final String TEST_PATH = STR_TEST_PATH;
  public static final String TEST_SUITE = STR_TEST_SUITE;
  public static final String TEST_INDEX = STR_TEST_INDEX;
  public static final String TEST_NAME = STR_TEST_NAME;
  public static final String MIN_TIME_MS =  STR_MIN_TIME_MS;
  public static final String MAX_TIME_MS = STR_MAX_TIME_MS;
  public static final String AVG_TIME_MS = STR_AVG_TIME_MS;
  public static final String RUN_COUNT = STR_RUN_COUNT;
  public static final String FAILURE_COUNT = STR_FAILURE_COUNT;
  public static final String STD_DEV_MS = STR_STANDARD_DEVIATION_MS;

  private static final String STR_UNEXPECTED_TYPE = WebtoolConstants.get("unexpected.type2");

  /**
   * Ends the log message written when merge receives an output that is not a TestReport.
   */
  private static final String MERGE_ERROR_SUFFIX = " in TestReport.merge()";


  //
  // XML element tokens.
  //

  private static final String XML_TEST_REPORT_START = "<TestReport id='";
  private static final String XML_TEST_REPORT_END = "</TestReport>";

  private static final String XML_RUN_COUNT_START = "<run-count>";
  private static final String XML_RUN_COUNT_END = "</run-count>";

  private static final String XML_FAILURE_COUNT_START = "<failure-count>";
  private static final String XML_FAILURE_COUNT_END = "</failure-count>";

  private static final String XML_EXEC_TIME_START = "<exec-time>";
  private static final String XML_EXEC_TIME_END = "</exec-time>";


  //
  // Constants denoting the type of error encapsulated in the result.
  //

  private static final int ERROR_NULL   = 0;
  /**
   * Codes for errType, with ERROR_NULL = 0 meaning no result; they are written to the stream and
   * choose the reader in readExternal and restoreFromBytes, so their values must not change.
   */
  private static final int ERROR_VIEW   = 1;
  private static final int ERROR_TEXT   = 2;

  /**
   *  Version history:
   *
   *  - 2 : 'errType' and the result are written.
   *  - 3 : new boolean field 'returnErrLimitResult' - whether an error limit result should be returned by getResult().
   *  - 4 : Vector of TestReports for data driver iterations is written.
   *  - 5 : the result is written as resultBytes together with errType.
   *  - 6 : backwardCompPath is written.
   *  - 7 : backwardCompPath is no longer written.
   *  - 8 : backwardCompPath is written when present.
   */
  private static final int version = 8;

  //
  // Flags
  //

  private static boolean trimTraffic = false;

  /**
   * Static, so it affects every report in the process; when set, attemptSetResult clears traffic
   * data on the caller's ErrorView before copying it.
   */
  public static void setTrimTraffic(boolean trim) { trimTraffic = trim; }

  //
  // Data fields.
  //

  private ToolUsable result;
  /**
   * Serialized form of result; when this is set and result is null, the result is dormant and is
   * decoded by the next getResult call.
   */
  protected byte[] resultBytes;
  /**
   * When set and neither result nor resultBytes exists, getResult returns a new placeholder
   * ErrorView instead of null.
   */
  protected boolean returnErrLimitResult = false;
  /**
   * Per-iteration reports; written and read by the externalization methods, and shared element by
   * element with copies because Vector.clone is shallow.
   */
  protected Vector iterationTestReports = new Vector();

  /**
   * Recomputed by every setResult call, but merge and readExternal also assign it directly so that
   * it can describe bytes that have not been decoded yet.
   */
  private int errType = ERROR_NULL;

  /**
   * An execution mode value of 1 makes getSingleOutputs report state 2 regardless of failures.
   */
  protected ExecutionMode execMode = new ExecutionMode();


  /**
   * When non-null, getIdStr uses this instead of the current path; only streams of version 6 or 8
   * fill it.
   */
  protected String backwardCompPath;


  /**
   * Returns the test's report ID.
   *
   * @param test the test whose ID we want.
   *
   * @return the test's report ID.
   */
  public static String getReportID(final Test test) {
    // Builds a report from the test only to read its ID.
    return test.createReport().getID().toString();
  }

  public TestReport() {
  }

  /**
   * Creates a test report.
   *
   * @param name the name of the executing test.
   * @param result the result of the executing test.
   * @param path the path to the executing test.
   */
  public TestReport(final String parentName, int index, final String name, final ToolUsable result, final Path path) {
    super(parentName, index, name, path);
    this.index = index;
    // setResult also derives errType from the result's class, so it must run before anything that
    // relies on errType.
    setResult(result);
    setName(name);
    setParentName(parentName);
    setPath(path);
  }

  public TestReport(String parentName, int index, String name, ToolUsable result, byte[] resultBytes, Path path) {
    this(parentName, index, name, result, path);
    // Set after the result because setResult leaves resultBytes alone, so the object and its bytes
    // are both kept.
    setResultBytes(resultBytes);
  }

  protected TestReport(final TestReport report) {
    super(report);
    this.returnErrLimitResult = report.returnErrLimitResult;
    this.iterationTestReports = (Vector)report.iterationTestReports.clone();
    this.errType = report.errType;
    this.backwardCompPath = report.backwardCompPath;
    // getResult may decode bytes, or return the error-limit placeholder; in that case the copy
    // holds an ErrorView and errType becomes ERROR_VIEW, replacing the value copied above.
    setResult(report.getResult());
    setResultBytes(report.getResultBytes());
  }

  /**
   * True only when at least one failure was counted.
   */
  public boolean canAdd() {
    if (this.getFailureCount() > 0) {
      return true;
    }
    return false;
  }

  /**
   * With TRIM_ALL or TRIM_ERROR, drops both forms of the result; when replace is set, this happens
   * only if startFrom is 0. Clearing goes through setResult(null), which also resets errType to
   * ERROR_NULL. The return value is 1 whenever a result or bytes existed, even if they were kept,
   * and 0 otherwise.
   */
  public int trim(OutputTrimSettings trimParams) {
    int visited = 0;

    if (result != null || resultBytes != null) {
      if (trimParams.getTrimType().equals(OutputTrimSettings.TrimType.TRIM_ALL) ||
          trimParams.getTrimType().equals(OutputTrimSettings.TrimType.TRIM_ERROR)) {
        if (trimParams.getReplace()) {
          if (trimParams.getStartFrom() == 0) {
            setResult(null);
            resultBytes = null;
          }
        } else {
          setResult(null);
          resultBytes = null;
        }
      }

      visited++;
    }

    return visited;
  }

  @Override
  public SingleOutput[] getSingleOutputs() {
    final LoadTestSingleOutput o = new LoadTestSingleOutput();

    o.setID(this.numericID);

    // State 2 for execution mode 1; otherwise 0 with no failures and 1 with any.
    if (execMode.getValue() == 1) {
      o.setState((short) 2);
    } else {
      o.setState(getFailureCount() == 0 ? (short) 0 : (short) 1);
    }

    // Times are narrowed to int; the completion time is start plus average, for example 1500 + 200
    // = 1700.
    o.setStartTime((int) relStartTime);
    o.setExeTime((int) execTime.getAverage());
    o.setCompletionTime((int) relStartTime + (int) execTime.getAverage());
    o.setBytesIn(0);
    o.setBytesOut(0);
    o.setVuId(this.getVuId());

    InputDescriptor inputDescriptor = this.getInputDescriptor();
    if (inputDescriptor != null) {
      o.setRowId(inputDescriptor.getRow());
    }

    // Called after all fields are set, so a subclass may override any of them.
    prepareSingleOutput(o, this);
    return new SingleOutput[] {o};
  }

  protected void prepareSingleOutput(SingleOutput o, TestReport r) { }


  /**
   * Merges in another test report.
   *
   * @param report the report with which we should merge.
   */
  public synchronized void merge(final SimRunnableOutput report) {
    if (report instanceof TestReport) {
      TestReport tr = (TestReport) report;
      super.merge(tr);
      // Keeps the first result seen: the other report's result is taken only while this one has
      // none. The raw field is copied, so a dormant result arrives as bytes. setResult(null) would
      // then leave errType at ERROR_NULL, which is why tr.errType is copied afterwards to keep the
      // bytes decodable.
      if (errType == ERROR_NULL) {
        setResult(tr.result);
        resultBytes = tr.resultBytes;
        errType = tr.errType;
      }

      // Always overwritten by the most recently merged report.
      returnErrLimitResult = tr.returnErrLimitResult;
    } else {
      // Other output types are only logged, and this report is left unchanged.
      Log.component().error(STR_UNEXPECTED_TYPE + " " + (report.getClass().getName())
                         + MERGE_ERROR_SUFFIX);
    }
  }

  public SimRunnableOutput mergeIntoNew(SimRunnableOutput other) {
    // Merges into a copy, so this report's fields stay as they were; the iteration reports,
    // however, are shared.
    TestReport merged = (TestReport)clone();

    merged.merge(other);

    return merged;
  }

  public Object clone() {
    return new TestReport(this);
  }

  /**
   * Creates a new instance of this test report with the same result.
   *
   */
  public SimRunnableOutput newInstance() {
    // Carries over name, index, parent name, path, result and bytes; getResult may decode bytes or
    // supply the error-limit placeholder here.
    return new TestReport(getParentName(), getIndex(), getName(),
                          getResult(), getResultBytes(), getPath());
  }

  public Map getAttributes() {
    Map attribs = super.getAttributes();

    attribs.put("Test Suite", getParentName());
    attribs.put("Test Index", new Integer(index));
    attribs.put("Test Name", getName());

    attribs.put("Test ID", getID());
    if (path != null) {
      attribs.put("Test Path", path);
    }

    attribs.put("Min. Exe. Time (ms)", new Long(execTime.getMin()));
    attribs.put("Max. Exe. Time (ms)", new Long(execTime.getMax()));
    attribs.put("Avg. Exe. Time (ms)", new Long(execTime.getAverage()));
    attribs.put("Run Count", new Long(execTime.getCount()));
    attribs.put("Failure Count", new Long(failureCount));

    // Stored as a string because it may be the "unknown" text when no deviation can be computed.
    attribs.put("Standard Deviation", getStdDeviation());

    return attribs;
  }

  /**
   * Falls back to STR_UNKNOWN when LongStats throws ArithmeticException.
   */
  protected String getStdDeviation() {
    String value = STR_UNKNOWN;

    try {
      value = String.valueOf(execTime.getStdDeviation());
    } catch (ArithmeticException ignore) {
      // do nothing, value is already initialized appropriately
    }

    return value;
  }

  /**
   * Returns the live vector, so callers' changes affect what writeExternal saves.
   */
  public Vector getIterationTestReports() {
    return iterationTestReports;
  }

  /**
   * Returns the result bytes associated with the report.
   *
   * @return the result bytes associated with the report.
   */
  public byte[] getResultBytes(){
    return resultBytes;
  }

  /**
   * Sets the result bytes associated with the report.
   *
   * @param resultBytes the result bytes associated with the report.
   */
  public void setResultBytes(byte[] resultBytes){
    this.resultBytes = resultBytes;
  }

  /**
   * Returns the result of the test.
   *
   * @return the result of the test.
   */

  public ToolUsable getResult() {
    // The placeholder is created anew on each call and holds one MiscError; it is not stored, so
    // resultExists stays false.
    if ( !resultExists() && returnErrLimitResult ) {
      ErrorView errLimitResult = new ErrorView(STR_NO_DETAILS);
      errLimitResult.report(
        MiscError.create(null, 0, STR_ERROR_LIMIT_EXCEEDED, null, null));
      return errLimitResult;
    }
    // Decoding goes through setResult, which caches the decoded object in result so later calls
    // skip the bytes.
    restoreResultIfNecessary();
    return result;
  }

  /**
   * Sets the result of the test.
   *
   * @param result the result of the test.
   */
  public void setResult(final ToolUsable result) {
    // resultBytes is not touched here; writeExternal prefers existing bytes over result when both
    // are present. A null or unrecognised result sets errType to ERROR_NULL, and then no result is
    // written.
    this.result = result;
    if (result instanceof ErrorView) {
      this.errType = ERROR_VIEW;
    } else if (result instanceof TextUsable) {
      this.errType = ERROR_TEXT;
    } else {
      this.errType = ERROR_NULL;
    }
  }

  public void attemptSetResult(ErrorOutput eo) {
    // Only ToolUsable outputs are accepted, and an ErrorView only if it holds at least one error;
    // otherwise the current result is kept.
    if (eo instanceof ToolUsable &&
        (!(eo instanceof ErrorView) || ((ErrorView) eo).size() > 0)) {

      if (trimTraffic) {
        // Runs on the caller's object before the copy, so the caller's ErrorView also loses its
        // traffic data.
        trimTraffic(eo);
      }
      ToolUsable resultCopy = null;
      try {
        // On CopyFailedException the original object is stored instead, so the report then shares
        // it with the caller.
        resultCopy = (ToolUsable) CopyUtil.copy((ToolUsable)eo);
        if (resultCopy instanceof ResultWindow) {
          ResultWindow view = (ResultWindow)resultCopy;
          view.setTitle(LOAD_TEST_PREFIX + view.getTitle());
        }
      } catch (CopyFailedException cfe) {
        // Set the result to be the source object.
        resultCopy = (ToolUsable) eo;
      } finally {
        // In finally so the result is stored on both the copied path and the fallback path.
        setResult(resultCopy);
      }
    }
  }

  /**
   * Has an effect only on an ErrorView; it nulls the traffic data of each ErrorContext in place.
   */
  public void trimTraffic(ErrorOutput eo) {
    if (eo instanceof ErrorView) {
      ErrorView errView = (ErrorView)eo;
      Iterator i = errView.getErrors();
      while (i.hasNext()) {
        ErrorContext ec = (ErrorContext)i.next();
        ec.setTrafficData(null);
      }
    }
  }


  public OutputDescriptor getOutputDescriptor() {
    return new OutputDescriptor() {
      // Computed on each call from the current fields: the byte length when bytes exist, otherwise
      // the length of a fresh serialization of result. If that serialization throws IOException,
      // the exception is logged and 0 is returned.
      public long getDetailedOutputSize() {
        long size = 0;
        if (resultBytes != null) {
          size = resultBytes.length;
        } else if(result != null) {
          try {
            size = CopyUtil.getBytesCopy(result).length;
          } catch (IOException e) {
            AppLogger.logException(e);
          }
        }
        return size;
      }
    };
  }

  /**
   * Shows the results of the test in the results tree.
   *
   * @throws InterruptedException if the method is interrupted.
   */
  public void showResults() throws InterruptedException {
    // getResult may decode bytes or return the placeholder; a copy is presented, and if copying
    // fails the error is logged and nothing is shown.
    ToolUsable availableResult = getResult();
    if (availableResult != null) {
      final ToolUsable resultCopy;
      try {
        resultCopy = (ToolUsable) CopyUtil.copy((ToolUsable)availableResult);
        ResultCollector.presentResult(resultCopy);
      } catch (CopyFailedException e) {
        AppLogger.logException(e);
      }
    }
  }

  /**
   * Attempts to retrieve any result message from the result.
   */
  public String getErrorString() {
    // Returns "" when there is no result, when the text has no content, or when the call is
    // interrupted.
    String retVal = "";
    ToolUsable result = getResult();
    if (result != null) {
      try {
        String resultStr = ResultCollector.getResultAsString(result);
        if (resultStr != null && StringUtil.hasContent(resultStr)) {
          // Replace line breaks with spaces.
          StringBuilder buffer = new StringBuilder(resultStr);
          for (int i=0; i<buffer.length(); i++) {
            // Only '\n' is replaced, so "a\r\nb" becomes "a\r b".
            if (buffer.charAt(i) == '\n') {
              buffer.setCharAt(i, ' ');
            }
          }

          retVal = new String(buffer);
        }
      } catch (InterruptedException ie) {
        AppLogger.logException(ie);
        // Restores the interrupt flag that catching the exception cleared, so callers can still
        // see the interruption.
        Thread.currentThread().interrupt();
      }
    }

    return retVal;
  }


  //
  // Accessors.
  //

  public void setExecMode(final ExecutionMode value) {
    this.execMode = value;
  }

  public ExecutionMode getExecMode() {
    return execMode;
  }

  public long getRunCount() {
    // The run count lives in execTime's sample count, so setting it changes the statistics object.
    return execTime.getCount();
  }

  public void setRunCount(final long newCount) {
    execTime.setCount(newCount);
  }

  public void setNumericID(int id) {
    this.numericID = id;
  }

  protected String getIdStr() {
    // Lookup order is backwardCompPath, then the current path, then the test name.
    String pathString = backwardCompPath != null ?
                        backwardCompPath :
                        getPathString();
    return (pathString != null) ? pathString : getName();
  }

  public String getPathString() {
    return (path != null) ? path.toString() : null;
  }

  public void reportTestTime(long startTime, boolean merge) {
    // Only record the time if none has been recorded yet.
    if (getExecTime().getMin() < 0) {
      // Records one sample of elapsed milliseconds; for example, a start of 1000 and an end of
      // 1250 give 250. merge adds it to the existing statistics, and otherwise it replaces them.
      long endTime = System.currentTimeMillis();
      long runTime = endTime - startTime;
      LongStats execTime = new LongStats();
      execTime.newValue(runTime);
      if (merge) {
        getExecTime().merge(execTime);
      }
      else {
        setExecTime(execTime);
      }
    }
  }


  //
  //  Externalizable interface implementation
  //

  public void writeExternal(final SerializationOutput out)
                             throws IOException {
    // The field order here must match the fall-through order in readExternal: version, base
    // fields, path flag and path, errType, result bytes, iteration reports, flag, redundant data.
    out.writeIntVersion(version);
    super.writeExternal(out);
    out.writeBoolean(backwardCompPath != null, "hasBackwardCompPath");
    if (backwardCompPath != null) {
      out.writeUTF(backwardCompPath, "backwardCompPath");
    }

    out.writeInt(errType, "errType");

    if (errType != ERROR_NULL) {
      if (resultBytes == null) {
        // Serializes the live result on demand and caches the bytes in the field, so writing has a
        // side effect on this report.
        resultBytes = CopyUtil.getBytesCopy(result);
      }
      // The length goes before the bytes so the reader can allocate an array of exactly that size.
      out.writeInt(resultBytes.length, "resultBytesSize");
      out.write(resultBytes, "resultBytes");
    }

    /*
     * Save the iteration test reports.
     */
    int size = iterationTestReports.size();
    out.writeInt(size, "iterationTestReportsSize");
    for (int i = 0; i < size; i++) {
      ((TestReport)iterationTestReports.elementAt(i)).writeOn(out);
    }

    out.writeBoolean(returnErrLimitResult, "returnErrLimitResult");

    //redundant data
    out.writeUTF(getName(), "name");
    out.writeInt(index, "index");
    out.writeUTF(getParentName(), "parentName");
    out.writeLong(failureCount, "failureCount");
  }

 /**
  * Attempts to read an instance of this class from the given stream.
  *
  * @throws  IOException
  */
  public void readExternal(final SerializationInput in)
      throws IOException, ClassNotFoundException {
    int version = in.readIntVersion();
    // Reads the version first, then decodes the rest according to it.
    readExternal(in, version);
  }

  public void readExternal(final SerializationInput in, int version)
      throws IOException, ClassNotFoundException {
    // Base class fields come first for every version.
    super.readExternal(in);
    // Cases have no break and fall through: reading version 8 runs the 8, 6/7, 5, 4, 3 and 2
    // blocks in turn, newest fields first, as writeExternal writes them. Version 1 reads only the
    // base fields and the redundant data. Any other version throws UnsupportedVersion.
    switch (version) {
    case 1 :
      break;
    case 8:
      if(in.readBoolean("hasBackwardCompPath")){
        backwardCompPath = in.readUTF("backwardCompPath");
      }
    case 6 : case 7:
      // Version 6 always stored a path, while version 7 stored none.
      if(version == 6){
        backwardCompPath = in.readUTF("path");
      }
    case 5 :
      //Content of result was changed to result bytes, see writeExternal()
      errType = in.readInt("errType");
      // Bytes are kept raw here and decoded only when getResult needs them.
      if (errType != ERROR_NULL) {
        int length = in.readInt("resultBytesSize");
        resultBytes = new byte[length];
        in.readFully(resultBytes, "resultBytes");
      }
    case 4 :
      // Cleared first so a reused instance does not keep earlier entries.
      iterationTestReports.removeAllElements();
      int size = in.readInt("iterationTestReportsSize");
      for (int i = 0; i < size; i++) {
        iterationTestReports.addElement(readFrom(in));
      }
    case 3 :
      returnErrLimitResult = in.readBoolean("returnErrLimitResult");
    case 2 :
      // Versions 2 to 4 stored the result as an object, which is decoded at once. A tip is shown
      // once through the context's ReportProgressAction if it is not already showing a string.
      if (version < 5) {
        if (in instanceof ContextSerializedInput) {
          ContextSerializedInput contextInput = (ContextSerializedInput)in;
          ReportProgressAction rpa = (ReportProgressAction)contextInput.getContext().get("ReportProgressAction");
          if (rpa != null && !rpa.isShowingString()) {
            rpa.showString(STR_OLD_REPORT_TIP);
          }
        }
        errType = in.readInt("errType");
        switch (errType) {
        case ERROR_VIEW : result = ErrorView.readFrom(in); break;
        case ERROR_TEXT : result = TextUsable.readFrom(in); break;
        default : break;
        }
      }
      break;
    default : throw new UnsupportedVersion(version);
    }

    //redundant data
    setName(in.readUTF("name"));
    index = in.readInt("index");
    setParentName(in.readUTF("parentName"));
    failureCount = in.readLong("failureCount");
  }

  /**
   * Writes out the test report as an XML data chunk.
   *
   * @param out the output stream to write to.
   * @param offset the current offset.
   */
  public void toXML(final PrintStream out, final String offset) {
    String innerOffset = offset + "\t";
    // With an empty offset the output is a "<TestReport id='...'>" line, the contents indented by
    // one tab, then the closing tag.
    out.println(offset + XML_TEST_REPORT_START +
                String.valueOf(getID()) + "'>");
    contentsToXML(out, innerOffset);
    out.println(offset + XML_TEST_REPORT_END);
  }

  protected void contentsToXML(final PrintStream out, final String offset) {
    out.println(offset + XML_RUN_COUNT_START +
                String.valueOf(execTime.getCount()) +
                XML_RUN_COUNT_END);
    out.println(offset + XML_FAILURE_COUNT_START +
                String.valueOf(failureCount) +
                XML_FAILURE_COUNT_END);
    out.println(offset + XML_EXEC_TIME_START);
    // The statistics nest one tab deeper than the exec-time tags around them.
    execTime.toXML(out, offset + "\t");
    out.println(offset + XML_EXEC_TIME_END);
  }


  //
  // Private helper methods.
  //

  private boolean resultIsDormant() {
    // Dormant means bytes are present but not yet decoded.
    if (result == null && resultBytes != null) {
      return true;
    }
    return false;
  }

  private boolean resultExists() {
    if( resultBytes == null && result == null) {
      return false;
    }
    return true;
  }

  private void restoreResultIfNecessary() {
    if (resultIsDormant()) {
      setResult((ToolUsable)restoreFromBytes(resultBytes));
    }
  }

  /**
   * Chooses the reader from errType; ERROR_NULL yields null. IO or class errors are logged and
   * null is returned; storing that null resets errType to ERROR_NULL, so later decodes and
   * writeExternal skip the bytes.
   */
  private Object restoreFromBytes(byte[] bytes) {
    Object o = null;
    try {
      ByteArrayInputStream buffer = new ByteArrayInputStream(bytes);
      SerializationInput in = new ObjectSerializationInputStream(buffer);
      switch (errType) {
      case ERROR_VIEW : o = ErrorView.readFrom(in); break;
      case ERROR_TEXT : o = TextUsable.readFrom(in); break;
      default : break;
      }
    } catch (IOException e) {
      AppLogger.logException(e);
    } catch (ClassNotFoundException e) {
      AppLogger.logException(e);
    }
    return o;
  }

  @Override
  public String toString() {
    // For example, "TestReport{numericID=3, name=Login, path=null}" when no path is set.
    return String.format("%s{numericID=%d, name=%s, path=%s}",
            getClass().getSimpleName(), getNumericID(), getName(), getPathString());
  }
}
