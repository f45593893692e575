/*
 * Collects per-test load-test statistics for a SOAP RPC tool run on top of TestReport: seven
 * LongStats accumulators for sizes and timings, plus a TrafficReport. Reports from separate runs
 * are combined through merge and mergeIntoNew, which fold each accumulator into the receiver.
 * Externalization writes version 4 and reads versions 1 to 4 through a fall-through switch, with
 * the three size stats always last. The same stats are exposed as an attribute map, as XML, and as
 * per-output byte counts. trim can drop captured traffic depending on the trim type.
 */
package webtool.report.loadtest;

import com.ellelia.simulator.api.output.OutputDescriptor;
import com.ellelia.simulator.api.output.OutputTrimSettings;
import com.ellelia.simulator.api.output.SimRunnableOutput;
import com.ellelia.simulator.api.output.SingleOutput;
import com.ellelia.simulator.api.output.XMLOutputProvider;
import com.ellelia.simulator.api.output.data.LongStats;
import com.ellelia.simulator.api.path.Path;
import com.ellelia.simulator.logger.Log;
import com.ellelia.tool.ToolUsable;
import com.ellelia.util.ParasoftExternalizable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Map;

import webtool.app.WebtoolConstants;
import webtool.loadtest.sim.LoadTestSingleOutput;

public class SOAPRPCToolTestReport extends TestReport implements ParasoftExternalizable,
    XMLOutputProvider, TrafficReportContainer {

  /**
   * Labels are looked up through WebtoolConstants once, when the class is initialized, so they
   * reflect whatever that lookup returns at that moment.
   */
  private static final String STR_MIN_PING_MS = WebtoolConstants.get("min.ping.ms");
  private static final String STR_MAX_PING_MS = WebtoolConstants.get("max.ping.ms");
  private static final String STR_AVG_PING_MS = WebtoolConstants.get("avg.ping.ms");
  private static final String STR_MIN_REQUEST_SIZE = WebtoolConstants.get("min.request.size.bytes");
  private static final String STR_MAX_REQUEST_SIZE = WebtoolConstants.get("max.request.size.bytes");
  private static final String STR_AVG_REQUEST_SIZE = WebtoolConstants.get("avg.request.size.bytes");
  private static final String STR_MIN_RESPONSE_SIZE =
      WebtoolConstants.get("min.response.size.bytes");
  private static final String STR_MAX_RESPONSE_SIZE =
      WebtoolConstants.get("max.response.size.bytes");
  private static final String STR_AVG_RESPONSE_SIZE =
      WebtoolConstants.get("avg.response.size.bytes");
  private static final String STR_MIN_TOTAL_SIZE = WebtoolConstants.get("min.total.size.bytes");
  private static final String STR_MAX_TOTAL_SIZE = WebtoolConstants.get("max.total.size.bytes");
  private static final String STR_AVG_TOTAL_SIZE = WebtoolConstants.get("avg.total.size.bytes");
  private static final String STR_MIN_SEND_TIME_MS = WebtoolConstants.get("min.send.time.ms");
  private static final String STR_MAX_SEND_TIME_MS = WebtoolConstants.get("max.send.time.ms");
  private static final String STR_AVG_SEND_TIME_MS = WebtoolConstants.get("avg.send.time.ms");
  private static final String STR_MIN_RECEIVE_TIME_MS = WebtoolConstants.get("min.receive.time.ms");
  private static final String STR_MAX_RECEIVE_TIME_MS = WebtoolConstants.get("max.receive.time.ms");
  private static final String STR_AVG_RECEIVE_TIME_MS = WebtoolConstants.get("avg.receive.time.ms");
  private static final String STR_MIN_SERVER_TIME_MS = WebtoolConstants.get("min.server.time.ms");
  private static final String STR_MAX_SERVER_TIME_MS = WebtoolConstants.get("max.server.time.ms");
  private static final String STR_AVG_SERVER_TIME_MS = WebtoolConstants.get("avg.server.time.ms");

  /**
   * Public aliases of the looked-up labels. Several names are shortened, for example MIN_SEND_MS
   * holds the label looked up under "min.send.time.ms".
   */
  public static final String MIN_PING_MS = STR_MIN_PING_MS;
  public static final String MAX_PING_MS = STR_MAX_PING_MS;
  public static final String AVG_PING_MS = STR_AVG_PING_MS;
  public static final String MIN_REQUEST_SIZE = STR_MIN_REQUEST_SIZE;
  public static final String MAX_REQUEST_SIZE = STR_MAX_REQUEST_SIZE;
  public static final String AVG_REQUEST_SIZE = STR_AVG_REQUEST_SIZE;
  public static final String MIN_RESPONSE_SIZE = STR_MIN_RESPONSE_SIZE;
  public static final String MAX_RESPONSE_SIZE = STR_MAX_RESPONSE_SIZE;
  public static final String AVG_RESPONSE_SIZE = STR_AVG_RESPONSE_SIZE;
  public static final String MIN_TOTAL_SIZE = STR_MIN_TOTAL_SIZE;
  public static final String MAX_TOTAL_SIZE = STR_MAX_TOTAL_SIZE;
  public static final String AVG_TOTAL_SIZE = STR_AVG_TOTAL_SIZE;
  public static final String MIN_SEND_MS = STR_MIN_SEND_TIME_MS;
  public static final String MAX_SEND_MS = STR_MAX_SEND_TIME_MS;
  public static final String AVG_SEND_MS = STR_AVG_SEND_TIME_MS;
  public static final String MIN_RECEIVE_MS = STR_MIN_RECEIVE_TIME_MS;
  public static final String MAX_RECEIVE_MS = STR_MAX_RECEIVE_TIME_MS;
  public static final String AVG_RECEIVE_MS = STR_AVG_RECEIVE_TIME_MS;
  public static final String MIN_SERVER_MS = STR_MIN_SERVER_TIME_MS;
  public static final String MAX_SERVER_MS = STR_MAX_SERVER_TIME_MS;
  public static final String AVG_SERVER_MS = STR_AVG_SERVER_TIME_MS;

  /**
   * Prefix for the error logged by merge when it receives an output of an unrelated type.
   */
  private static final String STR_UNEXPECTED_REPORT = WebtoolConstants.get("unexpected.report");

  /**
   * The opening tag leaves the id attribute open; toXML appends the id and closes it with "'>".
   */
  private static final String NL_SOAPRPCTOOL_TEST_REPORT_ID = "<SOAPRPCToolTestReport id='";
  private static final String NL_SOAPRPCTOOL_TEST_REPORT = "</SOAPRPCToolTestReport>";
  private static final String NL_REQUEST_SIZE = "<request-size>";
  private static final String NL_REQUEST_SIZE2 = "</request-size>";
  private static final String NL_RESPONSE_SIZE = "<response-size>";
  private static final String NL_RESPONSE_SIZE2 = "</response-size>";
  private static final String NL_TOTAL_SIZE = "<total-size>";
  private static final String NL_TOTAL_SIZE2 = "</total-size>";
  private static final String NL_PING_TIME = "<ping-time>";
  /**
   * Written in place of ping-time stats when no ping samples were recorded, so readers see -1
   * rather than values from an empty accumulator.
   */
  private static final String NL_MIN_1_MIN = "<min>-1</min>";
  private static final String NL_MAX_1_MAX = "<max>-1</max>";
  private static final String NL_AVG_1_AVG = "<avg>-1</avg>";
  private static final String NL_PING_TIME2 = "</ping-time>";
  private static final String NL_SEND_TIME = "<send-time>";
  private static final String NL_SEND_TIME2 = "</send-time>";
  private static final String NL_RECEIVE_TIME = "<receive-time>";
  private static final String NL_RECEIVE_TIME2 = "</receive-time>";
  private static final String NL_SERVER_TIME = "<server-time>";
  private static final String NL_SERVER_TIME2 = "</server-time>";

  /**
   * Written first by writeExternal. readExternal accepts this value and every lower one down to 1.
   */
  private static final int version = 4;

  /**
   * Every accumulator starts as a new instance so that readExternal can read into the existing
   * objects, and merge can fold into them, without null checks.
   */
  protected LongStats requestSize = new LongStats();
  protected LongStats responseSize = new LongStats();
  protected LongStats totalSize = new LongStats();
  protected LongStats pingTime = new LongStats();
  protected LongStats sendTime = new LongStats();
  protected LongStats receiveTime = new LongStats();
  protected LongStats serverTime = new LongStats();
  /**
   * Unlike the stats, this field is replaced rather than folded, both in merge and in readExternal
   * for version 4.
   */
  protected TrafficReport trafficReport = new TrafficReport();

  /**
   * Leaves every field at its initializer, the state that readExternal then fills in.
   */
  public SOAPRPCToolTestReport() {}

  public SOAPRPCToolTestReport(final String parentName, final int index,
      final String name, final ToolUsable result, final Path path) {
    super(parentName, index, name, result, path);
  }

  /**
   * Builds a new LongStats from each of the source's seven stats. trafficReport is not taken from
   * the source, so the copy keeps the TrafficReport from the field initializer.
   */
  protected SOAPRPCToolTestReport(final SOAPRPCToolTestReport report) {
    super(report);

    this.requestSize = new LongStats(report.getRequestSize());
    this.responseSize = new LongStats(report.getResponseSize());
    this.totalSize = new LongStats(report.getTotalSize());
    this.pingTime = new LongStats(report.getPingTime());
    this.sendTime = new LongStats(report.getSendTime());
    this.receiveTime = new LongStats(report.getReceiveTime());
    this.serverTime = new LongStats(report.getServerTime());
  }

  /**
   * Delegates to TestReport. toXML writes this value as the id attribute.
   */
  public Object getID() {
    return super.getID();
  }

  /**
   * Gives a report with the same parent name, index, name, result and path but freshly initialized
   * stats and traffic.
   */
  public SimRunnableOutput newInstance() {
    return new SOAPRPCToolTestReport(getParentName(), getIndex(), getName(),
        getResult(), getPath());
  }

  /**
   * Three cases. A SOAPRPCToolTestReport merges the base part, folds all seven stats and takes the
   * other report's traffic. A plain TestReport merges only the base part and leaves the stats
   * untouched. Any other output is logged and ignored without an exception.
   */
  public void merge(final SimRunnableOutput report) {
    if (report instanceof SOAPRPCToolTestReport) {
      final SOAPRPCToolTestReport rep = (SOAPRPCToolTestReport) report;

      super.merge(rep);

      this.requestSize.merge(rep.requestSize);
      this.responseSize.merge(rep.responseSize);
      this.totalSize.merge(rep.totalSize);
      this.pingTime.merge(rep.pingTime);
      this.sendTime.merge(rep.sendTime);
      this.receiveTime.merge(rep.receiveTime);
      this.serverTime.merge(rep.serverTime);
      // The traffic is not combined. After several merges, the receiver holds a TrafficReport
      // built from the last SOAP report merged in.
      this.trafficReport = new TrafficReport(rep.getTrafficReport());
    } else if (report instanceof TestReport) {
      super.merge(report);
    } else {
      Log.component().error(STR_UNEXPECTED_REPORT + " " + report.getClass());
    }
  }

  /**
   * Merges into a clone, so this report and its stats keep their current values. The result starts
   * with the clone's initializer TrafficReport until the merge replaces it.
   */
  public SimRunnableOutput mergeIntoNew(final SimRunnableOutput other) {
    final SOAPRPCToolTestReport merged = (SOAPRPCToolTestReport) clone();

    merged.merge(other);

    return merged;
  }

  public Object clone() {
    return new SOAPRPCToolTestReport(this);
  }

  /**
   * Returns 1 when traffic was present on entry and 0 otherwise, whether or not it was cleared.
   * For example, a TRIM_SUCCESS call on a report holding traffic clears it and returns 1, while
   * other trim types leave the traffic and still return 1.
   */
  public int trim(OutputTrimSettings trimParams) {
    super.trim(trimParams);

    int visited = 0;
    if (trafficReport.getTraffic() != null) {
      if (trimParams.getTrimType().equals(OutputTrimSettings.TrimType.TRIM_ALL)
          || trimParams.getTrimType().equals(OutputTrimSettings.TrimType.TRIM_SUCCESS)) {
        trafficReport.setTraffic(null);
      }

      visited++;
    }

    return visited;
  }

  /**
   * Both casts assume load-test types and throw ClassCastException otherwise. Average request and
   * response sizes are narrowed to int, so an average of 1500.9 bytes is set as 1500 if getAverage
   * returns a fraction.
   */
  protected void prepareSingleOutput(final SingleOutput singleOutput,
      final TestReport testReport) {
    final LoadTestSingleOutput o = (LoadTestSingleOutput) singleOutput;
    final SOAPRPCToolTestReport soapReport = (SOAPRPCToolTestReport) testReport;

    o.setBytesOut((int) soapReport.requestSize.getAverage());
    o.setBytesIn((int) soapReport.responseSize.getAverage());
  }

  /**
   * Adds min, max and average for each of the six stats to the base map under fixed English keys.
   * These keys do not use the looked-up labels above.
   */
  public Map getAttributes() {
    final Map attribs = super.getAttributes();

    attribs.put("Min. Ping Time (ms)", new Long(pingTime.getMin()));
    attribs.put("Max. Ping Time (ms)", new Long(pingTime.getMax()));
    attribs.put("Avg. Ping Time (ms)", new Long(pingTime.getAverage()));

    attribs.put("Min. Request Size (bytes)", new Long(requestSize.getMin()));
    attribs.put("Max. Request Size (bytes)", new Long(requestSize.getMax()));
    attribs.put("Avg. Request Size (bytes)", new Long(requestSize.getAverage()));
    attribs.put("Min. Response Size (bytes)", new Long(responseSize.getMin()));
    attribs.put("Max. Response Size (bytes)", new Long(responseSize.getMax()));
    attribs.put("Avg. Response Size (bytes)", new Long(responseSize.getAverage()));
    attribs.put("Min. Total Size (bytes)", new Long(totalSize.getMin()));
    attribs.put("Max. Total Size (bytes)", new Long(totalSize.getMax()));
    attribs.put("Avg. Total Size (bytes)", new Long(totalSize.getAverage()));
    attribs.put("Min. Send Time (ms)", new Long(sendTime.getMin()));
    attribs.put("Max. Send Time (ms)", new Long(sendTime.getMax()));
    attribs.put("Avg. Send Time (ms)", new Long(sendTime.getAverage()));
    attribs.put("Min. Receive Time (ms)", new Long(receiveTime.getMin()));
    attribs.put("Max. Receive Time (ms)", new Long(receiveTime.getMax()));
    attribs.put("Avg. Receive Time (ms)", new Long(receiveTime.getAverage()));
    attribs.put("Min. Server Time (ms)", new Long(serverTime.getMin()));
    attribs.put("Max. Server Time (ms)", new Long(serverTime.getMax()));
    attribs.put("Avg. Server Time (ms)", new Long(serverTime.getAverage()));

    return attribs;
  }

  public TrafficReport getTrafficReport() {
    return this.trafficReport;
  }

  public LongStats getRequestSize() {
    return this.requestSize;
  }

  public LongStats getResponseSize() {
    return this.responseSize;
  }

  public LongStats getTotalSize() {
    return this.totalSize;
  }

  public LongStats getPingTime() {
    return this.pingTime;
  }

  public LongStats getSendTime() {
    return this.sendTime;
  }

  public LongStats getReceiveTime() {
    return this.receiveTime;
  }

  public LongStats getServerTime() {
    return this.serverTime;
  }

  public void setRequestSize(final LongStats requestSize) {
    this.requestSize = requestSize;
  }

  public void setResponseSize(final LongStats responseSize) {
    this.responseSize = responseSize;
  }

  public void setTotalSize(final LongStats totalSize) {
    this.totalSize = totalSize;
  }

  public void setPingTime(final LongStats pingTime) {
    this.pingTime = pingTime;
  }

  public void setSendTime(final LongStats sendTime) {
    this.sendTime = sendTime;
  }

  public void setReceiveTime(final LongStats receiveTime) {
    this.receiveTime = receiveTime;
  }

  public void setServerTime(final LongStats serverTime) {
    this.serverTime = serverTime;
  }

  /**
   * The anonymous descriptor reads the trafficReport field on every call. Later replacement by
   * merge or readExternal, or clearing by trim, therefore changes the reported detailed size.
   */
  public OutputDescriptor getOutputDescriptor() {
    return new OutputDescriptor() {
      public long getDetailedOutputSize() {
        return SOAPRPCToolTestReport.this.trafficReport.getTrafficSize();
      }
    };
  }

  /**
   * Shows the base results when a result exists. Only when it is null does it fall back to showing
   * the captured traffic. With neither, nothing is shown.
   */
  public void showResults() throws InterruptedException {
    final ToolUsable availableResult = getResult();
    if (availableResult != null) {
      super.showResults();
    }
    // show available traffic if result is not available
    else if (this.trafficReport.getTraffic() != null) {
      this.trafficReport.showTraffic();
    }
  }

  /**
   * The write order is version, base part, traffic, send, receive, server, ping, then request,
   * response and total size. readExternal depends on exactly this order, so any change here must
   * be mirrored there.
   */
  public void writeExternal(final SerializationOutput out)
      throws IOException {
    out.writeIntVersion(version);

    super.writeExternal(out);

    trafficReport.writeOn(out);
    sendTime.writeExternal(out);
    receiveTime.writeExternal(out);
    serverTime.writeExternal(out);
    pingTime.writeExternal(out);
    requestSize.writeExternal(out);
    responseSize.writeExternal(out);
    totalSize.writeExternal(out);
  }

  /**
   * Reads the version before the base part, matching writeExternal. An unknown version throws
   * UnsupportedVersion only after the base part has been consumed.
   */
  public void readExternal(final SerializationInput in)
      throws IOException, ClassNotFoundException {
    final int version = in.readIntVersion();

    super.readExternal(in);

    // The cases intentionally fall through. Version 4 reads traffic and then everything below it.
    // Version 3 reads send, receive, server and ping. Version 2 reads only ping. Version 1 reads
    // none of these. Fields a version skips keep their current values.
    switch (version) {
      case 4:
        trafficReport = TrafficReport.readFrom(in);
      case 3:
        sendTime.readExternal(in);
        receiveTime.readExternal(in);
        serverTime.readExternal(in);
      case 2:
        pingTime.readExternal(in);
      case 1:
        break;
      default:
        throw new UnsupportedVersion(version);
    }

    // The size stats exist in every version and are always stored after the version-specific
    // block, so they are read here for all versions.
    requestSize.readExternal(in);
    responseSize.readExternal(in);
    totalSize.readExternal(in);
  }

  /**
   * The wrapper tags are indented one tab deeper than offset, while contentsToXML receives offset
   * unchanged.
   */
  public void toXML(PrintStream out, String offset) {
    String innerOffset = offset + "\t";
    out.println(innerOffset + NL_SOAPRPCTOOL_TEST_REPORT_ID + getID() +
        "'>");
    contentsToXML(out, offset);
    out.println(innerOffset + NL_SOAPRPCTOOL_TEST_REPORT);
  }

  /**
   * The element order here (server, send, receive, request, response, total, ping) differs from
   * the serialization order. Each stat's own XML is indented one tab inside its wrapper element.
   */
  protected void contentsToXML(PrintStream out, String offset) {
    super.contentsToXML(out, offset);

    out.println(offset + NL_SERVER_TIME);
    serverTime.toXML(out, offset + "\t");
    out.println(offset + NL_SERVER_TIME2);

    out.println(offset + NL_SEND_TIME);
    sendTime.toXML(out, offset + "\t");
    out.println(offset + NL_SEND_TIME2);

    out.println(offset + NL_RECEIVE_TIME);
    receiveTime.toXML(out, offset + "\t");
    out.println(offset + NL_RECEIVE_TIME2);

    out.println(offset + NL_REQUEST_SIZE);
    requestSize.toXML(out, offset + "\t");
    out.println(offset + NL_REQUEST_SIZE2);

    out.println(offset + NL_RESPONSE_SIZE);
    responseSize.toXML(out, offset + "\t");
    out.println(offset + NL_RESPONSE_SIZE2);

    out.println(offset + NL_TOTAL_SIZE);
    totalSize.toXML(out, offset + "\t");
    out.println(offset + NL_TOTAL_SIZE2);

    out.println(offset + NL_PING_TIME);
    // Only ping time has this check. The other stats are written by toXML even when they have no
    // samples.
    if (pingTime.getCount() != 0) {
      pingTime.toXML(out, offset + "\t");
    } else {
      out.println(offset + "\t" + NL_MIN_1_MIN);
      out.println(offset + "\t" + NL_MAX_1_MAX);
      out.println(offset + "\t" + NL_AVG_1_AVG);
    }
    out.println(offset + NL_PING_TIME2);
  }
}
