/*
 * Gives scripts one shared entry point into the application. Most methods hand straight off to the
 * encoding, file, XML, JDBC, logging and App helpers, and the deprecated calls only show a fixed
 * notice. The four test* methods each build an anonymous QOSMetric, run its apply on the given
 * load test output at once, and return it with name, notes, status and details filled in. Those
 * metrics read result rows or hits and cut their figures down to one decimal or to a whole
 * percent. The single instance is built lazily through a holder class.
 */
package com.ellelia.app;

import com.ellelia.api.Action;
import com.ellelia.api.Context;
import com.ellelia.api.Hook;
import com.ellelia.api.IEvent;
import com.ellelia.api.ScriptingContext;
import com.ellelia.api.internal.IByteStringWrapper;
import com.ellelia.api.internal.IComParasoftFacade;
import com.ellelia.api.internal.IDOMStringWrapper;
import com.ellelia.api.loadtest.output.LoadTestOutput;
import com.ellelia.api.loadtest.output.LoadTestResultSet;
import com.ellelia.api.transport.ICustomTransportConfiguration;
import com.ellelia.db.AppJdbcConnectionFactory;
import com.ellelia.event.EventProducer;
import com.ellelia.event.SimpleEvent;
import com.ellelia.extension.CustomTransportConfigurationImpl;
import com.ellelia.file.EncodingUtil;
import com.ellelia.file.FileUtil;
import com.ellelia.gui.GuiConstants;
import com.ellelia.net.ByteStringWrapper;
import com.ellelia.net.DOMStringWrapper;
import com.ellelia.simulator.AgentGroup;
import com.ellelia.simulator.RealTimeAgentCreator;
import com.ellelia.simulator.Simulator;
import com.ellelia.simulator.SimulatorConfiguration;
import com.ellelia.simulator.api.output.SingleOutput;
import com.ellelia.simulator.qos.QOSMetric;
import com.ellelia.simulator.qos.view.MetricView;
import com.ellelia.util.AppLogger;
import com.ellelia.util.Branch;
import com.ellelia.util.Util;
import com.ellelia.xml.XMLUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ComParasoftFacade implements IComParasoftFacade {
    private static final String NL_COLON_SPACE = ": ";
    private static final String NL_NO_SUITABLE_DRIVER = "No suitable driver";
    /**
     * SQLState given to the SQLException that getDriver builds when the driver lookup fails.
     */
    private static final String NL_NO_SUITABLE_DRIVER_CODE = "08001";
    /**
     * Localized texts are looked up once, when the class is initialized. The deprecation notices
     * come from AppConstants and the metric names from GuiConstants.
     */
    private static final String STR_EXECUTE_DEPRECATED = AppConstants
            .get("execute.deprecated");
    private static final String STR_GET_ACTION_DEPRECATED = AppConstants
            .get("get.action.deprecated");
    private static final String STR_LATENCY = GuiConstants.get("latency");
    private static final String STR_LOSS = GuiConstants.get("loss");
    private static final String STR_NO_DATA = GuiConstants.get("no.data");
    private static final String STR_POPUP_DEPRECATED = AppConstants
            .get("popup.message.deprecated");
    private static final String STR_REPORT_DEPRECATED = AppConstants
            .get("report.deprecated");
    private static final String STR_SERVER_TIME = GuiConstants
            .get("server.time");
    private static final String STR_THROUGHPUT = GuiConstants
            .get("throughput");

    /**
     * Default constructor.
     */
    private ComParasoftFacade() {
        // The constructor is private, so SingletonHolder is the only code that creates the facade.
        super();
    }

    /**
     * Get singleton instance.
     * @return the shared facade instance
     */
    public static ComParasoftFacade getInstance() {
        // The holder class, and with it the instance, is initialized only on the first call. JVM
        // class initialization makes that creation happen once, even when calls run concurrently.
        return SingletonHolder._INSTANCE;
    }

    /**
     * @see com.ellelia.api.internal.IComParasoftFacade#addHttpHeader(java.lang.String,
     *      java.lang.String, com.ellelia.api.Context)
     */
    public void addHttpHeader(String headerName, String headerValue,
            Context context) {
        // Headers are kept in the context under this key as a list of name/value pairs. The
        // unchecked cast assumes no other type of value is stored there.
        List<String[]> headers = (List<String[]>) context
                .get("_browser_load_test_headers");
        if (headers == null) {
            // This is the first header for the context, so a new list is started.
            headers = new ArrayList<String[]>();
        }
        // Pairs are appended in call order. Adding a name that is already present adds a second
        // pair and does not replace the first.
        headers.add(new String[] {headerName, headerValue});
        // Putting the list back is what stores a newly created list. For an existing list it
        // writes the same reference again.
        context.put("_browser_load_test_headers", headers);
    }

    /**
     * @see com.ellelia.api.internal.IComParasoftFacade#createByteStringWrapper(java.lang.String,
     *            java.lang.String)
     */
    public IByteStringWrapper createByteStringWrapper(String str,
            String charset) {
        return new ByteStringWrapper(str, charset);
    }

    /**
     * @see com.ellelia.api.internal.IComParasoftFacade#createByteStringWrapper(byte[],
     *            java.lang.String)
     */
    public IByteStringWrapper createByteStringWrapper(byte[] bytes,
            String charset) {
        return new ByteStringWrapper(bytes, charset);
    }

    /**
     * @see com.ellelia.api.internal.IComParasoftFacade#createDOMStringWrapper(java.lang.String,
     *            java.lang.String)
     */
    public IDOMStringWrapper createDOMStringWrapper(String xml, String charset) {
        return new DOMStringWrapper(xml, charset);
    }

    /**
     * @see com.ellelia.api.internal.IComParasoftFacade#createDOMStringWrapper(org.w3c.dom.Document,
     *            java.lang.String)
     */
    public IDOMStringWrapper createDOMStringWrapper(Document xml,
            String charset) {
        return new DOMStringWrapper(xml, charset);
    }

    /**
     * @see com.ellelia.api.internal.IComParasoftFacade#createDOMStringWrapper(org.xml.sax.InputSource)
     */
    public IDOMStringWrapper createDOMStringWrapper(InputSource xml)
            throws IOException, ParserConfigurationException, SAXException {
        // Unlike the other overloads, this one takes no charset and lets the parser's IOException,
        // ParserConfigurationException and SAXException pass through.
        return new DOMStringWrapper(xml);
    }

    /**
     * @see com.ellelia.api.internal.IComParasoftFacade#execute(java.lang.String)
     */
    public void execute(String cmd) {
        // Deprecated: the command is ignored and only the notice is shown.
        showMessage(STR_EXECUTE_DEPRECATED);
    }

    public Action getAction(String actionName) {
        // Deprecated: after the notice it always returns null, so callers must not dereference the
        // result.
        showMessage(STR_GET_ACTION_DEPRECATED);
        return null;
    }

    /**
     * @see com.ellelia.api.internal.IComParasoftFacade#getConnection(String,
     *            String, String, String)
     */
    public Connection getConnection(String driver, String url, String user,
            String password) throws SQLException {
        return AppJdbcConnectionFactory.getJDBCConnection(driver, url, user,
                password);
    }

    /**
     * @see com.ellelia.api.internal.IComParasoftFacade#getContext()
     */
    public ScriptingContext getContext() {
        return App.getAppContext();
    }

    /**
     * @see com.ellelia.api.internal.IComParasoftFacade#getDriver(java.lang.String)
     */
    public Driver getDriver(String name) throws SQLException {
        try {
            // Any failure from the factory, checked or unchecked, is turned into one SQLException.
            return AppJdbcConnectionFactory.getDriver(name);
        } catch (Exception e) {
            // The message reads "No suitable driver: " followed by the cause's message, with
            // SQLState 08001 and the original exception kept as the cause.
            throw new SQLException(NL_NO_SUITABLE_DRIVER + NL_COLON_SPACE
                    + Util.getMessage(e), NL_NO_SUITABLE_DRIVER_CODE, e);
        }
    }

    /**
     * @see com.ellelia.api.internal.IComParasoftFacade#getEncodedBytes(java.lang.String,
     *            java.lang.String)
     */
    public byte[] getEncodedBytes(String s, String encoding) {
        return EncodingUtil.getEncodedBytes(s, encoding);
    }

    /**
     * @see com.ellelia.api.internal.IComParasoftFacade#getEncodedString(byte[],
     *            java.lang.String)
     */
    public String getEncodedString(byte[] b, String encoding) {
        return EncodingUtil.getEncodedString(b, encoding);
    }

    /**
     * @see com.ellelia.api.internal.IComParasoftFacade#createReader(java.io.InputStream,
     *      java.lang.String)
     */
    public InputStreamReader createReader(InputStream in,
            String fallBackEncoding) {
        return EncodingUtil.createReader(in, fallBackEncoding, true);
    }

    /**
     * @see com.ellelia.api.internal.IComParasoftFacade#getHook(java.lang.String)
     */
    public Hook getHook(String name) {
        return App.getAppHook(name);
    }

    /**
     * @see com.ellelia.api.internal.IComParasoftFacade#getMessageReporterError()
     */
    public String getMessageReporterError() {
        // These are fixed level names for script callers; report below does not use its level
        // argument.
        return "error";
    }

    /**
     * @see com.ellelia.api.internal.IComParasoftFacade#getMessageReporterInfo()
     */
    public String getMessageReporterInfo() {
        return "info";
    }

    /**
     * @see com.ellelia.api.internal.IComParasoftFacade#getNewEvent(java.lang.Object)
     */
    public IEvent getNewEvent(Object source) {
        // Only the source is set; the other three SimpleEvent arguments are null.
        return new SimpleEvent(source, null, null, null);
    }

    /**
     * @see com.ellelia.api.internal.IComParasoftFacade#newCustomTransportConfigurationImpl()
     */
    public ICustomTransportConfiguration newCustomTransportConfigurationImpl() {
        return new CustomTransportConfigurationImpl();
    }

    /**
     * @see com.ellelia.api.internal.IComParasoftFacade#newMetric(java.lang.String,
     *      java.lang.String, java.lang.String, java.lang.String)
     */
    public QOSMetric newMetric(String name, String status, String description,
            String notes) {
        // The returned metric keeps the four given values, but apply does nothing and
        // createControl returns null, so it never recomputes and has no view.
        return new QOSMetric(name, status, description, notes) {
            public void apply(LoadTestOutput loadTestOutput) {
            }

            public MetricView createControl(Branch parent) {
                return null;
            }
        };
    }

    /**
     * @see com.ellelia.api.internal.IComParasoftFacade#onEvent(java.lang.Object,
     *      com.ellelia.api.IEvent)
     */
    public void onEvent(Object producerObj, IEvent evt) {
        // A null producer means the event is dropped. Any non-null object must be an
        // EventProducer, or the cast throws ClassCastException.
        if (producerObj != null) {
            EventProducer producer = (EventProducer)producerObj;
            producer.reportEvent(evt);
        }
    }

    /**
     * @see com.ellelia.api.internal.IComParasoftFacade#popupMessage(java.lang.String)
     */
    public void popupMessage(String message) {
        // Deprecated: the given message is not shown, only the deprecation notice.
        showMessage(STR_POPUP_DEPRECATED);
    }

    /**
     * @see com.ellelia.api.internal.IComParasoftFacade#readBinaryFile(java.io.File)
     */
    public byte[] readBinaryFile(File file) {
        // Any read failure gives an empty array, so to the caller an unreadable file looks like an
        // empty one. readTextFile below lets the IOException through instead.
        try {
            return FileUtil.getContentBytes(file);
        } catch (IOException e) {
            // We return an empty array instead of raising
            // an exception.
            return new byte[0];
        }
    }

    /**
     * @see com.ellelia.api.internal.IComParasoftFacade#readTextFile(java.io.File)
     */
    public String readTextFile(File file) throws IOException {
        return FileUtil.getContents(file);
    }

    /**
     * @see com.ellelia.api.internal.IComParasoftFacade#report(java.lang.String,
     *      java.lang.String, java.lang.Object, int, java.lang.String)
     */
    public void report(String level, String messageFormat,
            Object messageArguments, int errorNumber, String errorCategory) {
        // Deprecated: every argument is ignored.
        showMessage(STR_REPORT_DEPRECATED);
    }

    /**
     * @see com.ellelia.api.internal.IComParasoftFacade#serialize(org.w3c.dom.Document)
     */
    public String serialize(Document d) {
        return XMLUtil.serializeRawDom(d);
    }

    /**
     * @see com.ellelia.api.internal.IComParasoftFacade#setProfileRampUpTimes(java.lang.String,
     *            long[])
     */
    public void setProfileRampUpTimes(String profileName, long[] rampupTimes)
            throws Exception {
        boolean found = false;
        // Null arguments are rejected before the simulator is touched.
        if (profileName == null || rampupTimes == null) {
            String NL_ERROR = "One of the arguments is null";
            throw new Exception(NL_ERROR);
        }

        // The method works on the configuration of the process-wide Simulator instance.
        Simulator sim = Simulator.instance();
        SimulatorConfiguration sc = sim.getConfiguration();
        Iterator iterator = sc.getProfiles().iterator();

        // The loop does not stop at the first match, so every profile with this name gets the same
        // ramp-up times.
        while (iterator.hasNext()) {
            AgentGroup profile = (AgentGroup)iterator.next();
            if (profile.getName().equals(profileName)) {
                // Each matching profile's agent creator must be a RealTimeAgentCreator; any other
                // kind makes this cast throw ClassCastException.
                RealTimeAgentCreator ac = (RealTimeAgentCreator)profile
                        .getAgentCreator();
                ac.setRampUpTimes(rampupTimes);
                found = true;
            }
        }

        // found is still false only when no profile name equals profileName exactly, and the
        // comparison is case-sensitive.
        if (!found) {
            String NL_PROFILE_NOT_FOUND = "Profile " + profileName
                    + " not found.";
            throw new Exception(NL_PROFILE_NOT_FOUND);
        }
    }

    /**
     * @see com.ellelia.api.internal.IComParasoftFacade#showMessage(java.lang.String)
     */
    public void showMessage(String msg) {
        AppLogger.showMessage(msg);
    }

    /**
     * @see com.ellelia.api.internal.IComParasoftFacade#showMessage(java.lang.String,
     *      int, boolean)
     */
    public void showMessage(String msg, int messageId, boolean useEventQueue) {
        // This overload goes through App, passing the id and the event-queue flag unchanged.
        App.showMessage(msg, messageId, useEventQueue);
    }

    /**
     * @see com.ellelia.api.internal.IComParasoftFacade#testLatency(com.ellelia.api.loadtest.output.LoadTestOutput,
     *            double, long)
     */
    public QOSMetric testLatency(final LoadTestOutput loadTestOutput, final double maxAvgExeTime, final long minThresholdPct) {
        // The list is filled inside apply from the output's hits and is read only there.
        final Vector hits = new Vector();
        final QOSMetric latency = new QOSMetric() {
            public void apply(LoadTestOutput loadTestOutput) {
                int goodHits = 0;
                hits.addAll(loadTestOutput.getHits());
                // Counts the hits whose execution time is at or under maxAvgExeTime.
                for (int i = 0; i < hits.size(); i++) {
                    SingleOutput so = (SingleOutput)hits.elementAt(i);
                    if (so.getExeTime() <= maxAvgExeTime) {
                        ++goodHits;
                    }
                }

                // averageExeTime holds the percentage of good hits, cut to one decimal. For
                // example, 7 good hits out of 9 gives 7000/9 = 777.7, the int cast gives 777, and
                // the result is 77.7. With no hits, 0/0 is NaN, which the int cast turns into 0.
                double averageExeTime = (int)(goodHits * 1000.0 / hits.size()) / 10.0;
                setName(STR_LATENCY);
                // The notes show the required percentage and the time limit through one compound
                // message.
                notes = GuiConstants.get("percent.hits.must.be.compound",
                                    new Object[] { new Long(minThresholdPct),
                                                    new Double(maxAvgExeTime)});
                // The metric passes when the percentage reaches minThresholdPct; for example, 77.7
                // passes against a threshold of 75.
                status = averageExeTime >= minThresholdPct;
                setDetails(GuiConstants.get("percent.hits.within.compound",
                                    new Object[] { new Double(maxAvgExeTime),
                                                    new Double(averageExeTime)}));
            }
            public MetricView createControl(Branch parent) {
                return null;
            }
        };
        // apply runs right away, so the returned metric already carries its status and details.
        latency.apply(loadTestOutput);
        return latency;
    }

    /**
     * @see com.ellelia.api.internal.IComParasoftFacade#testLoss(com.ellelia.api.loadtest.output.LoadTestOutput,
     *            int)
     */
    public QOSMetric testLoss(final LoadTestOutput loadTestOutput, final int percentLost) {
        QOSMetric loss = new QOSMetric() {
            public void apply(LoadTestOutput loadTestOutput) {
                // Resetting the row iterator first makes the walk start at the first merged row,
                // whatever an earlier reader left.
                LoadTestResultSet output = loadTestOutput.getMergedOutput();
                output.resetRowIterator();
                long failures = 0L;
                long runCount = 0L;
                while (output.hasNextRow()) {
                    Map row = output.nextRow();
                    // Every row must hold Long values under both column names; a missing value
                    // makes the unboxing throw NullPointerException.
                    failures += ((Long)row.get("Failure Count")).longValue();
                    runCount += ((Long)row.get("Run Count")).longValue();
                }

                String onStatus = STR_NO_DATA;
                // With no runs, the name, notes and status keep whatever the QOSMetric constructor
                // set, and only the no-data details are stored.
                if (runCount > 0) {
                    // The loss is a whole percent, rounded down. For example, 3 failures in 40
                    // runs gives 7.5, which becomes 7 and passes when percentLost is 7 or more.
                    int loss = (int)(failures * 100.0 / runCount);
                    setName(STR_LOSS);
                    notes = GuiConstants.get("loss.must.be.less.compound", new Object[] {
                                            new Integer(percentLost)});
                    status = loss <= percentLost;
                    onStatus = GuiConstants.get("loss.equals.compound", new Object[] {
                                            new Integer(loss)});
                }
                setDetails(onStatus);
            }

            public MetricView createControl(Branch parent) {
                return null;
            }
        };
        loss.apply(loadTestOutput);
        return loss;
    }

    /**
     * @see com.ellelia.api.internal.IComParasoftFacade#testServerTime(com.ellelia.api.loadtest.output.LoadTestOutput,
     *            double)
     */
    public QOSMetric testServerTime(final LoadTestOutput loadTestOutput, final double maxAvgServerTime) {
        QOSMetric serverTime = new QOSMetric() {
            public void apply(LoadTestOutput loadTestOutput) {
                LoadTestResultSet output = loadTestOutput.getMergedOutput();
                output.resetRowIterator();
                // This is a sum of the per-row averages, not a weighted mean. Rows without the
                // column are skipped and not counted.
                long avgServerTime = 0L;
                long numUrls = 0L;
                while (output.hasNextRow()) {
                    Map row = output.nextRow();
                    Long time = (Long)row.get("Avg. Server Time (ms)");
                    if (time != null) {
                        avgServerTime += time.longValue();
                        ++numUrls;
                    }
                }

                double time = 0;
                setName(STR_SERVER_TIME);
                notes = GuiConstants.get("server.time.must.be.compound", new Object[] {
                                        new Double(maxAvgServerTime)});
                // The metric fails unless at least one row supplied a server time.
                status = false;
                String onStatus = STR_NO_DATA;
                if (numUrls > 0) {
                    // The mean of the row averages is cut to one decimal. For example, 120, 135
                    // and 142 ms give 3970/3 = 1323.3, the int cast gives 1323, and the result is
                    // 132.3.
                    time = (int)(avgServerTime * 10.0 / numUrls) / 10.0;
                    // The metric passes when that mean is at most maxAvgServerTime.
                    status = time <= maxAvgServerTime;
                    onStatus = GuiConstants.get("server.time.equals.compound", new Object[] {
                                            new Double(time)});
                }
                setDetails(onStatus);
            }

            public MetricView createControl(Branch parent) {
                return null;
            }
        };
        serverTime.apply(loadTestOutput);
        return serverTime;
    }

    /**
     * @see com.ellelia.api.internal.IComParasoftFacade#testThroughput(com.ellelia.api.loadtest.output.LoadTestOutput,
     *            float)
     */
    public QOSMetric testThroughput(final LoadTestOutput loadTestOutput, final float minHps) {
        QOSMetric throughput = new QOSMetric() {
            public void apply(LoadTestOutput loadTestOutput) {
                LoadTestResultSet output = loadTestOutput.getMergedOutput();
                output.resetRowIterator();
                long totalHits = 0L;
                while (output.hasNextRow()) {
                    Map row = output.nextRow();
                    // Every row's Run Count is added to the hit total, so the column must hold a
                    // Long in each row.
                    totalHits += ((Long)row.get("Run Count")).longValue();
                }

                // The run length comes from the output's stop and start times, so both must be
                // set.
                long milliSeconds = loadTestOutput.getStopTime().getTime() -
                        loadTestOutput.getStartTime().getTime();
                double seconds = milliSeconds / (double)1000;

                // Hits per second are cut to one decimal. For example, 2500 hits over 60000 ms is
                // 41.67 per second; times 10 that is 416.7, the int cast gives 416, and the result
                // is 41.6.
                double hps = (int)(totalHits / seconds * 10) / (double)10;
                setName(STR_THROUGHPUT);
                notes = GuiConstants.get("hits.per.second.must.be.compound", new Object[] {
                                        new Float(minHps)});
                // The metric passes when hps is at least minHps.
                status = hps >= minHps;
                setDetails(GuiConstants.get("throughput.equals.compound", new Object[] {
                                        new Double(hps)}));
            }

            public MetricView createControl(Branch parent) {
                return null;
            }
        };
        throughput.apply(loadTestOutput);
        return throughput;
    }

    /**
     * @see com.ellelia.api.internal.IComParasoftFacade#warn(java.lang.Throwable)
     */
    public void warn(Throwable t) {
        // The throwable is only logged and is not rethrown.
        AppLogger.logException(t);
    }

    /**
     * Singleton instance.
     */
    private static final class SingletonHolder {
        /**
         * The instance is created when SingletonHolder is first initialized, and only the
         * getInstance call does that.
         */
        private static final ComParasoftFacade _INSTANCE = new ComParasoftFacade();
    }
}
