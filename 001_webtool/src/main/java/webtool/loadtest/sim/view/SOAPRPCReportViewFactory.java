/*
 * Extends the base test-report view factory with a table of SOAP/RPC statistics: server, send,
 * receive and ping times, plus request, response and total sizes, each as min, max and average
 * columns. The constructor first gives the 21 new column ids (2001 to 2021) their labels in
 * viewColumnIds and puts some of them in visibleColumns. It then adjusts the base columns and
 * inserts one anonymous OutputTableViewColumnProps per statistic into the shared columnProps
 * vector. Each column turns a row's SimRunnableOutput into a SOAPRPCToolTestReport through
 * getSpecificOutput, and uses it both for its sort key and for its cell text. Only one view name
 * is offered, and it is drawn by the base TIME_TABLE view. Serialization wraps the base state and
 * then adds this factory's version number.
 */
package webtool.loadtest.sim.view;

import com.ellelia.simulator.api.output.SimRunnableOutput;
import com.ellelia.simulator.api.output.data.LongStats;
import com.ellelia.simulator.api.output.transaction.TransactionOutputProvider;
import com.ellelia.simulator.output.SimRunnableOutputNumberSorter;
import com.ellelia.simulator.output.SimRunnableOutputSorter;
import com.ellelia.simulator.output.SimulationOutput;
import com.ellelia.simulator.output.view.OutputTableViewColumnProps;
import com.ellelia.simulator.view.ResourceBundleManager;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.awt.Component;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JLabel;

import webtool.app.WebtoolConstants;
import webtool.report.loadtest.SOAPRPCToolTestReport;

/**
 * Only one view name is offered, and all of its columns come from the constructor, so every new
 * statistic must be added there both to viewColumnIds and to columnProps.
 */
public class SOAPRPCReportViewFactory extends TestReportViewFactory {
    /**
     * Both the single view name returned by getViewNames and the key that getView compares
     * against, so the two methods stay in step.
     */
    private static final String STR_TRAFFIC_TABLE = WebtoolConstants.get("traffic.table");

    /**
     * Group headings for the column groups come from ResourceBundleManager, while the per-column
     * labels come from WebtoolConstants; each heading is returned by getGroupName of the three
     * columns in its group.
     */
    private static final String STR_PING_TIME_MS = ResourceBundleManager.getString("ping.time.ms");
    private static final String STR_MIN_PING = WebtoolConstants.get("min.ping");
    private static final String STR_MAX_PING = WebtoolConstants.get("max.ping");
    private static final String STR_AVG_PING = WebtoolConstants.get("avg.ping");

    /**
     * Heading shared by the min, max and average request-size columns, which are formatted with
     * getMinTrafficEntry instead of the time formatter.
     */
    private static final String STR_REQUEST_SIZE_BYTES = ResourceBundleManager.getString("request.size.bytes");
    private static final String STR_MIN_REQUEST_SIZE2 = WebtoolConstants.get("min.request.size");
    private static final String STR_MAX_REQUEST_SIZE2 = WebtoolConstants.get("max.request.size");
    private static final String STR_AVG_REQUEST_SIZE2 = WebtoolConstants.get("avg.request.size");

    private static final String STR_RESPONSE_SIZE_BYTES = ResourceBundleManager.getString("response.size.bytes");
    private static final String STR_MIN_RESPONSE_SIZE2 = WebtoolConstants.get("min.response.size");
    private static final String STR_MAX_RESPONSE_SIZE2 = WebtoolConstants.get("max.response.size");
    private static final String STR_AVG_RESPONSE_SIZE2 = WebtoolConstants.get("avg.response.size");

    /**
     * Heading for the total-size group; its ids 2019 to 2021 get labels in viewColumnIds but are
     * never added to visibleColumns.
     */
    private static final String STR_TOTAL_SIZE_BYTES = ResourceBundleManager.getString("total.size.bytes");
    private static final String STR_MIN_TOTAL_SIZE2 = WebtoolConstants.get("min.total.size");
    private static final String STR_MAX_TOTAL_SIZE2 = WebtoolConstants.get("max.total.size");
    private static final String STR_AVG_TOTAL_SIZE2 = WebtoolConstants.get("avg.total.size");

    /**
     * Heading for the send-time group, whose three ids (2004 to 2006) are added to visibleColumns
     * in the constructor.
     */
    private static final String STR_SEND_TIME_MS = ResourceBundleManager.getString("send.time.ms");
    private static final String STR_MIN_SEND_TIME2 = WebtoolConstants.get("min.send.time");
    private static final String STR_MAX_SEND_TIME2 = WebtoolConstants.get("max.send.time");
    private static final String STR_AVG_SEND_TIME2 = WebtoolConstants.get("avg.send.time");

    private static final String STR_RECEIVE_TIME_MS = ResourceBundleManager.getString("receive.time.ms");
    private static final String STR_MIN_RECEIVE_TIME2 = WebtoolConstants.get("min.receive.time");
    private static final String STR_MAX_RECEIVE_TIME2 = WebtoolConstants.get("max.receive.time");
    private static final String STR_AVG_RECEIVE_TIME2 = WebtoolConstants.get("avg.receive.time");

    /**
     * Heading for the server-time group; like the total-size group, its ids 2001 to 2003 are
     * labelled but not added to visibleColumns.
     */
    private static final String STR_SERVER_TIME_MS = ResourceBundleManager.getString("server.time.ms");
    private static final String STR_MIN_SERVER_TIME2 = WebtoolConstants.get("min.server.time");
    private static final String STR_MAX_SERVER_TIME2 = WebtoolConstants.get("max.server.time");
    private static final String STR_AVG_SERVER_TIME2 = WebtoolConstants.get("avg.server.time");

    /**
     * Fallback display name, used by getName whenever the inherited name field is null.
     */
    private static final String STR_SOAP_REPORTS = WebtoolConstants.get("soap.reports");

    /**
     * Text of the placeholder label that getView returns for any name other than TRAFFIC_TABLE.
     */
    private static final String STR_VIEW_NOT_SUPPORTED = WebtoolConstants.get("view.not.supported");

    /**
     * Factory version written after the base state by writeExternal; readExternal accepts only
     * this value, 1, and throws UnsupportedVersion for any other.
     */
    private static final int version = 1;

    // VIEWS
    protected static final String TRAFFIC_TABLE = STR_TRAFFIC_TABLE;

    // CONTROLS
    protected static final String VIEW_MIN_PING = SOAPRPCToolTestReport.MIN_PING_MS;
    /**
     * Each statistic has a pair of constants: a VIEW_ key taken from SOAPRPCToolTestReport and a
     * CONTROL_ label. The constructor uses the CONTROL_ label both as the viewColumnIds value and
     * as the column's control name.
     */
    protected static final String CONTROL_MIN_PING = STR_MIN_PING;

    protected static final String VIEW_MAX_PING = SOAPRPCToolTestReport.MAX_PING_MS;
    protected static final String CONTROL_MAX_PING = STR_MAX_PING;

    protected static final String VIEW_AVG_PING = SOAPRPCToolTestReport.AVG_PING_MS;
    protected static final String CONTROL_AVG_PING = STR_AVG_PING;

    protected static final String VIEW_MIN_REQ_SIZE = SOAPRPCToolTestReport.MIN_REQUEST_SIZE;
    protected static final String CONTROL_MIN_REQ_SIZE = STR_MIN_REQUEST_SIZE2;

    protected static final String VIEW_MAX_REQ_SIZE = SOAPRPCToolTestReport.MAX_REQUEST_SIZE;
    protected static final String CONTROL_MAX_REQ_SIZE = STR_MAX_REQUEST_SIZE2;

    protected static final String VIEW_AVG_REQ_SIZE = SOAPRPCToolTestReport.AVG_REQUEST_SIZE;
    protected static final String CONTROL_AVG_REQ_SIZE = STR_AVG_REQUEST_SIZE2;

    protected static final String VIEW_MIN_RES_SIZE = SOAPRPCToolTestReport.MIN_RESPONSE_SIZE;
    protected static final String CONTROL_MIN_RES_SIZE = STR_MIN_RESPONSE_SIZE2;

    protected static final String VIEW_MAX_RES_SIZE = SOAPRPCToolTestReport.MAX_RESPONSE_SIZE;
    protected static final String CONTROL_MAX_RES_SIZE = STR_MAX_RESPONSE_SIZE2;

    protected static final String VIEW_AVG_RES_SIZE = SOAPRPCToolTestReport.AVG_RESPONSE_SIZE;
    protected static final String CONTROL_AVG_RES_SIZE = STR_AVG_RESPONSE_SIZE2;

    protected static final String VIEW_MIN_TOT_SIZE = SOAPRPCToolTestReport.MIN_TOTAL_SIZE;
    protected static final String CONTROL_MIN_TOT_SIZE = STR_MIN_TOTAL_SIZE2;

    protected static final String VIEW_MAX_TOT_SIZE = SOAPRPCToolTestReport.MAX_TOTAL_SIZE;
    protected static final String CONTROL_MAX_TOT_SIZE = STR_MAX_TOTAL_SIZE2;

    protected static final String VIEW_AVG_TOT_SIZE = SOAPRPCToolTestReport.AVG_TOTAL_SIZE;
    protected static final String CONTROL_AVG_TOT_SIZE = STR_AVG_TOTAL_SIZE2;

    protected static final String VIEW_MIN_SEND_TIME = SOAPRPCToolTestReport.MIN_SEND_MS;
    protected static final String CONTROL_MIN_SEND_TIME = STR_MIN_SEND_TIME2;

    protected static final String VIEW_MAX_SEND_TIME = SOAPRPCToolTestReport.MAX_SEND_MS;
    protected static final String CONTROL_MAX_SEND_TIME = STR_MAX_SEND_TIME2;

    protected static final String VIEW_AVG_SEND_TIME = SOAPRPCToolTestReport.AVG_SEND_MS;
    protected static final String CONTROL_AVG_SEND_TIME = STR_AVG_SEND_TIME2;

    protected static final String VIEW_MIN_RECEIVE_TIME = SOAPRPCToolTestReport.MIN_RECEIVE_MS;
    protected static final String CONTROL_MIN_RECEIVE_TIME = STR_MIN_RECEIVE_TIME2;

    protected static final String VIEW_MAX_RECEIVE_TIME = SOAPRPCToolTestReport.MAX_RECEIVE_MS;
    protected static final String CONTROL_MAX_RECEIVE_TIME = STR_MAX_RECEIVE_TIME2;

    protected static final String VIEW_AVG_RECEIVE_TIME = SOAPRPCToolTestReport.AVG_RECEIVE_MS;
    protected static final String CONTROL_AVG_RECEIVE_TIME = STR_AVG_RECEIVE_TIME2;

    protected static final String VIEW_MIN_SERVER_TIME = SOAPRPCToolTestReport.MIN_SERVER_MS;
    protected static final String CONTROL_MIN_SERVER_TIME = STR_MIN_SERVER_TIME2;

    protected static final String VIEW_MAX_SERVER_TIME = SOAPRPCToolTestReport.MAX_SERVER_MS;
    protected static final String CONTROL_MAX_SERVER_TIME = STR_MAX_SERVER_TIME2;

    protected static final String VIEW_AVG_SERVER_TIME = SOAPRPCToolTestReport.AVG_SERVER_MS;
    protected static final String CONTROL_AVG_SERVER_TIME = STR_AVG_SERVER_TIME2;

    /**
     * Builds the same column set with no run outputs and no simulation output attached, by passing
     * nulls to the two-argument constructor.
     */
    public SOAPRPCReportViewFactory() {
        this(null, null);
    }

    /**
     * Order matters here: the id labels and the visibility flags are set up first, the base
     * columns are adjusted next, and the new column objects are inserted last, each one after the
     * previous, so the table shows the groups in the order written below.
     */
    public SOAPRPCReportViewFactory(Enumeration simRunnableOutputs, SimulationOutput simOutput) {
        super(simRunnableOutputs, simOutput, null);

        // Reused holder for each anonymous column object before it is inserted into columnProps.
        OutputTableViewColumnProps p = null;
        // Worked example: if the base factory left 10 columns, insertInd starts at 8, and server
        // min lands at 8, server max at 9, and so on, so the two columns that were last stay at
        // the end. The value is computed once here and only moves forward through the
        // post-increments below.
        int insertInd = columnProps.size() - 2; // insert the new columns before
                                                // the last two columns
        int base = 2000;
        // Ids are offset from base, so server min is 2001 and total average is 2021; they must not
        // clash with the ids the base factory uses for its own columns.
        Integer id = null;

        // ************
        // TIME REPORTS
        // ************

        // Server Time
        id = new Integer(base + 1);
        // Only labels are registered for the server-time ids; because they are left out of
        // visibleColumns, they are not marked visible by this constructor.
        viewColumnIds.put(id, CONTROL_MIN_SERVER_TIME);
        id = new Integer(base + 2);
        viewColumnIds.put(id, CONTROL_MAX_SERVER_TIME);
        id = new Integer(base + 3);
        viewColumnIds.put(id, CONTROL_AVG_SERVER_TIME);

        // Send Time
        id = new Integer(base + 4);
        // From send time through response size (ids 2004 to 2018), each id is both labelled and
        // added to visibleColumns, 15 ids in all.
        viewColumnIds.put(id, CONTROL_MIN_SEND_TIME);
        // Adding the id to visibleColumns marks the column as shown; ids registered without this
        // step get a label only.
        visibleColumns.add(id);
        id = new Integer(base + 5);
        viewColumnIds.put(id, CONTROL_MAX_SEND_TIME);
        visibleColumns.add(id);
        id = new Integer(base + 6);
        viewColumnIds.put(id, CONTROL_AVG_SEND_TIME);
        visibleColumns.add(id);

        // Receive Time
        id = new Integer(base + 7);
        viewColumnIds.put(id, CONTROL_MIN_RECEIVE_TIME);
        visibleColumns.add(id);
        id = new Integer(base + 8);
        viewColumnIds.put(id, CONTROL_MAX_RECEIVE_TIME);
        visibleColumns.add(id);
        id = new Integer(base + 9);
        viewColumnIds.put(id, CONTROL_AVG_RECEIVE_TIME);
        visibleColumns.add(id);

        // Ping Time
        id = new Integer(base + 10);
        // Ping ids 2010 to 2012 follow the same labelled-and-visible pattern as send and receive
        // time.
        viewColumnIds.put(id, CONTROL_MIN_PING);
        visibleColumns.add(id);
        id = new Integer(base + 11);
        viewColumnIds.put(id, CONTROL_MAX_PING);
        visibleColumns.add(id);
        id = new Integer(base + 12);
        viewColumnIds.put(id, CONTROL_AVG_PING);
        visibleColumns.add(id);

        // *******************
        // TRAFFIC STATISTICS
        // *******************

        // Request Traffic Stats
        id = new Integer(base + 13);
        // Request-size ids 2013 to 2015 start the traffic block; their column objects are
        // formatted as traffic rather than time.
        viewColumnIds.put(id, CONTROL_MIN_REQ_SIZE);
        visibleColumns.add(id);
        id = new Integer(base + 14);
        viewColumnIds.put(id, CONTROL_MAX_REQ_SIZE);
        visibleColumns.add(id);
        id = new Integer(base + 15);
        viewColumnIds.put(id, CONTROL_AVG_REQ_SIZE);
        visibleColumns.add(id);

        // Response Traffic Stats
        id = new Integer(base + 16);
        viewColumnIds.put(id, CONTROL_MIN_RES_SIZE);
        visibleColumns.add(id);
        id = new Integer(base + 17);
        viewColumnIds.put(id, CONTROL_MAX_RES_SIZE);
        visibleColumns.add(id);
        id = new Integer(base + 18);
        viewColumnIds.put(id, CONTROL_AVG_RES_SIZE);
        visibleColumns.add(id);

        // Total Traffic Stats
        id = new Integer(base + 19);
        // Total-size ids 2019 to 2021 are labelled only, matching the server-time group.
        viewColumnIds.put(id, CONTROL_MIN_TOT_SIZE);
        id = new Integer(base + 20);
        viewColumnIds.put(id, CONTROL_MAX_TOT_SIZE);
        id = new Integer(base + 21);
        viewColumnIds.put(id, CONTROL_AVG_TOT_SIZE);

        // Looks up the inherited run-count and failure-count columns by their view key and
        // deselects them, so the table does not select them by default.
        selectColumn(getID(VIEW_RUN_COUNT), false);
        // Same for the failure count; both calls happen after the new ids are registered but
        // before the new column objects are inserted.
        selectColumn(getID(VIEW_FAILURE_COUNT), false);

        // remove the percentile columns
        removePercentileColumns();

        // Server Time Stats
        p = new OutputTableViewColumnProps(VIEW_MIN, CONTROL_MIN_SERVER_TIME, true) {
            // Builds a fresh numeric sorter each time it is called; the sort key comes from the
            // same report statistic that the cell text shows.
            public SimRunnableOutputSorter getSorter() {
                return new SimRunnableOutputNumberSorter() {
                    // A row that does not resolve to a SOAP report sorts on the base factory's
                    // unavailable number rather than failing.
                    protected Number getComparatoryValue(SimRunnableOutput output) {
                        SOAPRPCToolTestReport specific = getSpecificOutput(output);
                        // The statistic is boxed as a Long because the number sorter compares
                        // Number values.
                        return specific != null ? Long.valueOf(specific.getServerTime().getMin())
                                : SOAPRPCReportViewFactory.this.getUnavailableNumber();
                    }
                };
            }

            // Cell text for the row: the formatted statistic, or the base unavailable string when
            // getSpecificOutput yields null.
            public String getTableEntry(SimRunnableOutput output) {
                SOAPRPCToolTestReport specific = getSpecificOutput(output);
                // Every time column, whether min, max or average, is formatted through
                // getMinTimeEntry.
                return specific != null ? getMinTimeEntry(specific.getServerTime().getMin())
                        : SOAPRPCReportViewFactory.this.getUnavailableString();
            }

            // Columns that return the same group name are placed under one heading; here the
            // heading is the server-time label.
            public String getGroupName() {
                return STR_SERVER_TIME_MS;
            }
        };
        // The insert position moves forward after each column, so the next column goes directly
        // after this one and ahead of the two trailing base columns.
        columnProps.insertElementAt(p, insertInd++);

        p = new OutputTableViewColumnProps(VIEW_MAX, CONTROL_MAX_SERVER_TIME, true) {
            public SimRunnableOutputSorter getSorter() {
                return new SimRunnableOutputNumberSorter() {
                    protected Number getComparatoryValue(SimRunnableOutput output) {
                        SOAPRPCToolTestReport specific = getSpecificOutput(output);
                        return specific != null ? Long.valueOf(specific.getServerTime().getMax())
                                : SOAPRPCReportViewFactory.this.getUnavailableNumber();
                    }
                };
            }

            public String getTableEntry(SimRunnableOutput output) {
                SOAPRPCToolTestReport specific = getSpecificOutput(output);
                // Same formatter as the min column, applied here to the server-time maximum.
                return specific != null ? getMinTimeEntry(specific.getServerTime().getMax())
                        : SOAPRPCReportViewFactory.this.getUnavailableString();
            }

            public String getGroupName() {
                return STR_SERVER_TIME_MS;
            }
        };
        // Server max goes at the second insert position, right after server min.
        columnProps.insertElementAt(p, insertInd++);

        p = new OutputTableViewColumnProps(VIEW_AVG, CONTROL_AVG_SERVER_TIME, true) {
            public SimRunnableOutputSorter getSorter() {
                return new SimRunnableOutputNumberSorter() {
                    protected Number getComparatoryValue(SimRunnableOutput output) {
                        SOAPRPCToolTestReport specific = getSpecificOutput(output);
                        // The average is boxed as a Long in the same way as min and max.
                        return specific != null ? Long.valueOf(specific.getServerTime().getAverage())
                                : SOAPRPCReportViewFactory.this.getUnavailableNumber();
                    }
                };
            }

            public String getTableEntry(SimRunnableOutput output) {
                SOAPRPCToolTestReport specific = getSpecificOutput(output);
                return specific != null ? getMinTimeEntry(specific.getServerTime().getAverage())
                        : SOAPRPCReportViewFactory.this.getUnavailableString();
            }

            public String getGroupName() {
                return STR_SERVER_TIME_MS;
            }
        };
        // After the three server columns, insertInd points just past server average, ready for the
        // send-time group.
        columnProps.insertElementAt(p, insertInd++);

        // Send Time Stats
        p = new OutputTableViewColumnProps(VIEW_MIN, CONTROL_MIN_SEND_TIME, true) {
            public SimRunnableOutputSorter getSorter() {
                return new SimRunnableOutputNumberSorter() {
                    protected Number getComparatoryValue(SimRunnableOutput output) {
                        SOAPRPCToolTestReport specific = getSpecificOutput(output);
                        // Send-time columns read getSendTime from the report; otherwise they
                        // follow the server-time columns exactly.
                        return specific != null ? Long.valueOf(specific.getSendTime().getMin())
                                : SOAPRPCReportViewFactory.this.getUnavailableNumber();
                    }
                };
            }

            public String getTableEntry(SimRunnableOutput output) {
                SOAPRPCToolTestReport specific = getSpecificOutput(output);
                return specific != null ? getMinTimeEntry(specific.getSendTime().getMin())
                        : SOAPRPCReportViewFactory.this.getUnavailableString();
            }

            public String getGroupName() {
                return STR_SEND_TIME_MS;
            }
        };
        // Send-time min is inserted directly after server-time average.
        columnProps.insertElementAt(p, insertInd++);

        p = new OutputTableViewColumnProps(VIEW_MAX, CONTROL_MAX_SEND_TIME, true) {
            public SimRunnableOutputSorter getSorter() {
                return new SimRunnableOutputNumberSorter() {
                    protected Number getComparatoryValue(SimRunnableOutput output) {
                        SOAPRPCToolTestReport specific = getSpecificOutput(output);
                        return specific != null ? Long.valueOf(specific.getSendTime().getMax())
                                : SOAPRPCReportViewFactory.this.getUnavailableNumber();
                    }
                };
            }

            public String getTableEntry(SimRunnableOutput output) {
                SOAPRPCToolTestReport specific = getSpecificOutput(output);
                return specific != null ? getMinTimeEntry(specific.getSendTime().getMax())
                        : SOAPRPCReportViewFactory.this.getUnavailableString();
            }

            public String getGroupName() {
                return STR_SEND_TIME_MS;
            }
        };
        columnProps.insertElementAt(p, insertInd++);

        p = new OutputTableViewColumnProps(VIEW_AVG, CONTROL_AVG_SEND_TIME, true) {
            public SimRunnableOutputSorter getSorter() {
                return new SimRunnableOutputNumberSorter() {
                    protected Number getComparatoryValue(SimRunnableOutput output) {
                        SOAPRPCToolTestReport specific = getSpecificOutput(output);
                        return specific != null ? Long.valueOf(specific.getSendTime().getAverage())
                                : SOAPRPCReportViewFactory.this.getUnavailableNumber();
                    }
                };
            }

            public String getTableEntry(SimRunnableOutput output) {
                SOAPRPCToolTestReport specific = getSpecificOutput(output);
                return specific != null ? getMinTimeEntry(specific.getSendTime().getAverage())
                        : SOAPRPCReportViewFactory.this.getUnavailableString();
            }

            public String getGroupName() {
                return STR_SEND_TIME_MS;
            }
        };
        columnProps.insertElementAt(p, insertInd++);

        // Receive Time Stats
        p = new OutputTableViewColumnProps(VIEW_MIN, CONTROL_MIN_RECEIVE_TIME, true) {
            public SimRunnableOutputSorter getSorter() {
                return new SimRunnableOutputNumberSorter() {
                    protected Number getComparatoryValue(SimRunnableOutput output) {
                        SOAPRPCToolTestReport specific = getSpecificOutput(output);
                        // Receive-time columns read getReceiveTime from the report, with the same
                        // unavailable fallbacks for sorting and display.
                        return specific != null ? Long.valueOf(specific.getReceiveTime().getMin())
                                : SOAPRPCReportViewFactory.this.getUnavailableNumber();
                    }
                };
            }

            public String getTableEntry(SimRunnableOutput output) {
                SOAPRPCToolTestReport specific = getSpecificOutput(output);
                return specific != null ? getMinTimeEntry(specific.getReceiveTime().getMin())
                        : SOAPRPCReportViewFactory.this.getUnavailableString();
            }

            public String getGroupName() {
                return STR_RECEIVE_TIME_MS;
            }
        };
        // Receive-time min follows the three send-time columns.
        columnProps.insertElementAt(p, insertInd++);

        p = new OutputTableViewColumnProps(VIEW_MAX, CONTROL_MAX_RECEIVE_TIME, true) {
            public SimRunnableOutputSorter getSorter() {
                return new SimRunnableOutputNumberSorter() {
                    protected Number getComparatoryValue(SimRunnableOutput output) {
                        SOAPRPCToolTestReport specific = getSpecificOutput(output);
                        return specific != null ? Long.valueOf(specific.getReceiveTime().getMax())
                                : SOAPRPCReportViewFactory.this.getUnavailableNumber();
                    }
                };
            }

            public String getTableEntry(SimRunnableOutput output) {
                SOAPRPCToolTestReport specific = getSpecificOutput(output);
                return specific != null ? getMinTimeEntry(specific.getReceiveTime().getMax())
                        : SOAPRPCReportViewFactory.this.getUnavailableString();
            }

            public String getGroupName() {
                return STR_RECEIVE_TIME_MS;
            }
        };
        columnProps.insertElementAt(p, insertInd++);

        p = new OutputTableViewColumnProps(VIEW_AVG, CONTROL_AVG_RECEIVE_TIME, true) {
            public SimRunnableOutputSorter getSorter() {
                return new SimRunnableOutputNumberSorter() {
                    protected Number getComparatoryValue(SimRunnableOutput output) {
                        SOAPRPCToolTestReport specific = getSpecificOutput(output);
                        return specific != null ? Long.valueOf(specific.getReceiveTime().getAverage())
                                : SOAPRPCReportViewFactory.this.getUnavailableNumber();
                    }
                };
            }

            public String getTableEntry(SimRunnableOutput output) {
                SOAPRPCToolTestReport specific = getSpecificOutput(output);
                return specific != null ? getMinTimeEntry(specific.getReceiveTime().getAverage())
                        : SOAPRPCReportViewFactory.this.getUnavailableString();
            }

            public String getGroupName() {
                return STR_RECEIVE_TIME_MS;
            }
        };
        // Ends the receive group; the ping group that follows is the only one with an extra check
        // on its cell text.
        columnProps.insertElementAt(p, insertInd++);

        // Ping Time Stats
        final int PING_UNAVAILABLE = -1;
        // PING_UNAVAILABLE is a final local so that the anonymous classes in this group can
        // capture it.
        p = new OutputTableViewColumnProps(VIEW_MIN, CONTROL_MIN_PING, true) {
            public SimRunnableOutputSorter getSorter() {
                return new SimRunnableOutputNumberSorter() {
                    protected Number getComparatoryValue(SimRunnableOutput output) {
                        SOAPRPCToolTestReport specific = getSpecificOutput(output);
                        // The sorter uses the raw ping minimum whenever a report exists; it does
                        // not apply the count or PING_UNAVAILABLE test that the cell text applies.
                        return specific != null ? Long.valueOf(specific.getPingTime().getMin())
                                : SOAPRPCReportViewFactory.this.getUnavailableNumber();
                    }
                };
            }

            // The cell shows a value only if the ping stats have at least one sample and their
            // maximum is not -1. For example, count 0 shows the unavailable string, count 5 with
            // max -1 also shows it, and count 5 with max 40 shows the formatted minimum.
            public String getTableEntry(SimRunnableOutput output) {
                SOAPRPCToolTestReport specific = getSpecificOutput(output);
                if (specific != null) {
                    LongStats pingTime = specific.getPingTime();
                    // The maximum, not the minimum, is compared against PING_UNAVAILABLE, and this
                    // same test guards all three ping columns.
                    if ((pingTime.getCount() > 0) && (pingTime.getMax() != PING_UNAVAILABLE)) {
                        long value = specific.getPingTime().getMin();
                        return getMinTimeEntry(value);
                    } else {
                        // A report that exists but has no usable ping data falls back to the same
                        // unavailable string as a row with no report.
                        return SOAPRPCReportViewFactory.this.getUnavailableString();
                    }
                } else {
                    return SOAPRPCReportViewFactory.this.getUnavailableString();
                }
            }

            public String getGroupName() {
                return STR_PING_TIME_MS;
            }
        };
        // Ping min is inserted after the receive-time group.
        columnProps.insertElementAt(p, insertInd++);

        p = new OutputTableViewColumnProps(VIEW_MAX, CONTROL_MAX_PING, true) {
            public SimRunnableOutputSorter getSorter() {
                return new SimRunnableOutputNumberSorter() {
                    protected Number getComparatoryValue(SimRunnableOutput output) {
                        SOAPRPCToolTestReport specific = getSpecificOutput(output);
                        return specific != null ? Long.valueOf(specific.getPingTime().getMax())
                                : SOAPRPCReportViewFactory.this.getUnavailableNumber();
                    }
                };
            }

            public String getTableEntry(SimRunnableOutput output) {
                SOAPRPCToolTestReport specific = getSpecificOutput(output);
                if (specific != null) {
                    LongStats pingTime = specific.getPingTime();
                    // Same guard as the min column; only the value read after it differs.
                    if ((pingTime.getCount() > 0) && (pingTime.getMax() != PING_UNAVAILABLE)) {
                        long value = specific.getPingTime().getMax();
                        return getMinTimeEntry(value);
                    } else {
                        return SOAPRPCReportViewFactory.this.getUnavailableString();
                    }
                } else {
                    return SOAPRPCReportViewFactory.this.getUnavailableString();
                }
            }

            public String getGroupName() {
                return STR_PING_TIME_MS;
            }
        };
        // Ping max sits between ping min and ping average.
        columnProps.insertElementAt(p, insertInd++);

        p = new OutputTableViewColumnProps(VIEW_AVG, CONTROL_AVG_PING, true) {
            public SimRunnableOutputSorter getSorter() {
                return new SimRunnableOutputNumberSorter() {
                    protected Number getComparatoryValue(SimRunnableOutput output) {
                        SOAPRPCToolTestReport specific = getSpecificOutput(output);
                        return specific != null ? Long.valueOf(specific.getPingTime().getAverage())
                                : SOAPRPCReportViewFactory.this.getUnavailableNumber();
                    }
                };
            }

            public String getTableEntry(SimRunnableOutput output) {
                SOAPRPCToolTestReport specific = getSpecificOutput(output);
                if (specific != null) {
                    LongStats pingTime = specific.getPingTime();
                    // The average is shown under the same sample-count and -1 guard as min and
                    // max.
                    if ((pingTime.getCount() > 0) && (pingTime.getMax() != PING_UNAVAILABLE)) {
                        long value = specific.getPingTime().getAverage();
                        return getMinTimeEntry(value);
                    } else {
                        return SOAPRPCReportViewFactory.this.getUnavailableString();
                    }
                } else {
                    return SOAPRPCReportViewFactory.this.getUnavailableString();
                }
            }

            public String getGroupName() {
                return STR_PING_TIME_MS;
            }
        };
        // Closes the time block; the traffic columns are inserted next at the following positions.
        columnProps.insertElementAt(p, insertInd++);

        // Request Traffic Stats
        p = new OutputTableViewColumnProps(VIEW_MIN, CONTROL_MIN_REQ_SIZE, true) {
            // Request-size sorting reads getRequestSize from the report; a missing report sorts on
            // the unavailable number.
            public SimRunnableOutputSorter getSorter() {
                return new SimRunnableOutputNumberSorter() {
                    protected Number getComparatoryValue(SimRunnableOutput output) {
                        SOAPRPCToolTestReport specific = getSpecificOutput(output);
                        return specific != null ? Long.valueOf(specific.getRequestSize().getMin())
                                : SOAPRPCReportViewFactory.this.getUnavailableNumber();
                    }
                };
            }

            public String getTableEntry(SimRunnableOutput output) {
                SOAPRPCToolTestReport specific = getSpecificOutput(output);
                // Traffic columns use getMinTrafficEntry for min, max and average alike, unlike
                // the time columns, which use getMinTimeEntry.
                return specific != null ? getMinTrafficEntry(specific.getRequestSize().getMin())
                        : SOAPRPCReportViewFactory.this.getUnavailableString();
            }

            public String getGroupName() {
                return STR_REQUEST_SIZE_BYTES;
            }
        };
        // Request-size min comes right after ping average.
        columnProps.insertElementAt(p, insertInd++);

        p = new OutputTableViewColumnProps(VIEW_MAX, CONTROL_MAX_REQ_SIZE, true) {
            public SimRunnableOutputSorter getSorter() {
                return new SimRunnableOutputNumberSorter() {
                    protected Number getComparatoryValue(SimRunnableOutput output) {
                        SOAPRPCToolTestReport specific = getSpecificOutput(output);
                        return specific != null ? Long.valueOf(specific.getRequestSize().getMax())
                                : SOAPRPCReportViewFactory.this.getUnavailableNumber();
                    }
                };
            }

            public String getTableEntry(SimRunnableOutput output) {
                SOAPRPCToolTestReport specific = getSpecificOutput(output);
                return specific != null ? getMinTrafficEntry(specific.getRequestSize().getMax())
                        : SOAPRPCReportViewFactory.this.getUnavailableString();
            }

            public String getGroupName() {
                return STR_REQUEST_SIZE_BYTES;
            }
        };
        columnProps.insertElementAt(p, insertInd++);

        p = new OutputTableViewColumnProps(VIEW_AVG, CONTROL_AVG_REQ_SIZE, true) {
            public SimRunnableOutputSorter getSorter() {
                return new SimRunnableOutputNumberSorter() {
                    protected Number getComparatoryValue(SimRunnableOutput output) {
                        SOAPRPCToolTestReport specific = getSpecificOutput(output);
                        return specific != null ? Long.valueOf(specific.getRequestSize().getAverage())
                                : SOAPRPCReportViewFactory.this.getUnavailableNumber();
                    }
                };
            }

            public String getTableEntry(SimRunnableOutput output) {
                SOAPRPCToolTestReport specific = getSpecificOutput(output);
                return specific != null ? getMinTrafficEntry(specific.getRequestSize().getAverage())
                        : SOAPRPCReportViewFactory.this.getUnavailableString();
            }

            public String getGroupName() {
                return STR_REQUEST_SIZE_BYTES;
            }
        };
        // Ends the request-size group.
        columnProps.insertElementAt(p, insertInd++);

        // Response Traffic Stats
        p = new OutputTableViewColumnProps(VIEW_MIN, CONTROL_MIN_RES_SIZE, true) {
            public SimRunnableOutputSorter getSorter() {
                return new SimRunnableOutputNumberSorter() {
                    protected Number getComparatoryValue(SimRunnableOutput output) {
                        SOAPRPCToolTestReport specific = getSpecificOutput(output);
                        // Response-size columns read getResponseSize and otherwise mirror the
                        // request-size columns.
                        return specific != null ? Long.valueOf(specific.getResponseSize().getMin())
                                : SOAPRPCReportViewFactory.this.getUnavailableNumber();
                    }
                };
            }

            public String getTableEntry(SimRunnableOutput output) {
                SOAPRPCToolTestReport specific = getSpecificOutput(output);
                return specific != null ? getMinTrafficEntry(specific.getResponseSize().getMin())
                        : SOAPRPCReportViewFactory.this.getUnavailableString();
            }

            public String getGroupName() {
                return STR_RESPONSE_SIZE_BYTES;
            }
        };
        columnProps.insertElementAt(p, insertInd++);

        p = new OutputTableViewColumnProps(VIEW_MAX, CONTROL_MAX_RES_SIZE, true) {
            public SimRunnableOutputSorter getSorter() {
                return new SimRunnableOutputNumberSorter() {
                    protected Number getComparatoryValue(SimRunnableOutput output) {
                        SOAPRPCToolTestReport specific = getSpecificOutput(output);
                        return specific != null ? Long.valueOf(specific.getResponseSize().getMax())
                                : SOAPRPCReportViewFactory.this.getUnavailableNumber();
                    }
                };
            }

            public String getTableEntry(SimRunnableOutput output) {
                SOAPRPCToolTestReport specific = getSpecificOutput(output);
                return specific != null ? getMinTrafficEntry(specific.getResponseSize().getMax())
                        : SOAPRPCReportViewFactory.this.getUnavailableString();
            }

            public String getGroupName() {
                return STR_RESPONSE_SIZE_BYTES;
            }
        };
        columnProps.insertElementAt(p, insertInd++);

        p = new OutputTableViewColumnProps(VIEW_AVG, CONTROL_AVG_RES_SIZE, true) {
            public SimRunnableOutputSorter getSorter() {
                return new SimRunnableOutputNumberSorter() {
                    protected Number getComparatoryValue(SimRunnableOutput output) {
                        SOAPRPCToolTestReport specific = getSpecificOutput(output);
                        return specific != null ? Long.valueOf(specific.getResponseSize().getAverage())
                                : SOAPRPCReportViewFactory.this.getUnavailableNumber();
                    }
                };
            }

            public String getTableEntry(SimRunnableOutput output) {
                SOAPRPCToolTestReport specific = getSpecificOutput(output);
                return specific != null ? getMinTrafficEntry(specific.getResponseSize().getAverage())
                        : SOAPRPCReportViewFactory.this.getUnavailableString();
            }

            public String getGroupName() {
                return STR_RESPONSE_SIZE_BYTES;
            }
        };
        // Ends the response-size group; the total-size columns come next.
        columnProps.insertElementAt(p, insertInd++);

        // Total Traffic Stats
        p = new OutputTableViewColumnProps(VIEW_MIN, CONTROL_MIN_TOT_SIZE, true) {
            public SimRunnableOutputSorter getSorter() {
                return new SimRunnableOutputNumberSorter() {
                    protected Number getComparatoryValue(SimRunnableOutput output) {
                        SOAPRPCToolTestReport specific = getSpecificOutput(output);
                        return specific != null ? Long.valueOf(specific.getTotalSize().getMin())
                                : SOAPRPCReportViewFactory.this.getUnavailableNumber();
                    }
                };
            }

            public String getTableEntry(SimRunnableOutput output) {
                SOAPRPCToolTestReport specific = getSpecificOutput(output);
                // Total-size columns read getTotalSize from the report and are formatted as
                // traffic.
                return specific != null ? getMinTrafficEntry(specific.getTotalSize().getMin())
                        : SOAPRPCReportViewFactory.this.getUnavailableString();
            }

            public String getGroupName() {
                return STR_TOTAL_SIZE_BYTES;
            }
        };
        // Still post-incremented here because one more column follows.
        columnProps.insertElementAt(p, insertInd++);

        p = new OutputTableViewColumnProps(VIEW_MAX, CONTROL_MAX_TOT_SIZE, true) {
            public SimRunnableOutputSorter getSorter() {
                return new SimRunnableOutputNumberSorter() {
                    protected Number getComparatoryValue(SimRunnableOutput output) {
                        SOAPRPCToolTestReport specific = getSpecificOutput(output);
                        return specific != null ? Long.valueOf(specific.getTotalSize().getMax())
                                : SOAPRPCReportViewFactory.this.getUnavailableNumber();
                    }
                };
            }

            public String getTableEntry(SimRunnableOutput output) {
                SOAPRPCToolTestReport specific = getSpecificOutput(output);
                return specific != null ? getMinTrafficEntry(specific.getTotalSize().getMax())
                        : SOAPRPCReportViewFactory.this.getUnavailableString();
            }

            public String getGroupName() {
                return STR_TOTAL_SIZE_BYTES;
            }
        };
        columnProps.insertElementAt(p, insertInd++);

        p = new OutputTableViewColumnProps(VIEW_AVG, CONTROL_AVG_TOT_SIZE, true) {
            public SimRunnableOutputSorter getSorter() {
                return new SimRunnableOutputNumberSorter() {
                    protected Number getComparatoryValue(SimRunnableOutput output) {
                        SOAPRPCToolTestReport specific = getSpecificOutput(output);
                        return specific != null ? Long.valueOf(specific.getTotalSize().getAverage())
                                : SOAPRPCReportViewFactory.this.getUnavailableNumber();
                    }
                };
            }

            public String getTableEntry(SimRunnableOutput output) {
                SOAPRPCToolTestReport specific = getSpecificOutput(output);
                return specific != null ? getMinTrafficEntry(specific.getTotalSize().getAverage())
                        : SOAPRPCReportViewFactory.this.getUnavailableString();
            }

            public String getGroupName() {
                return STR_TOTAL_SIZE_BYTES;
            }
        };
        // The last insertion leaves insertInd unchanged because no further column is added.
        columnProps.insertElementAt(p, insertInd);
    }

    /**
     * Resolves a row's output to the SOAP report it holds, unwrapping a TransactionOutputProvider
     * once. It returns null for a null output, or when neither the output nor its transaction
     * output is a SOAPRPCToolTestReport. Every column method relies on that null to choose its
     * unavailable value.
     */
    protected SOAPRPCToolTestReport getSpecificOutput(SimRunnableOutput output) {
        SOAPRPCToolTestReport specific = null;
        // Only one level of wrapping is removed; a provider whose transaction output is itself
        // another provider resolves to null.
        if (output instanceof TransactionOutputProvider) {
            TransactionOutputProvider provider = (TransactionOutputProvider) output;
            // The parameter is reassigned, so the type check below tests the unwrapped output
            // instead of the provider.
            output = provider.getTransactionOutput();
        }
        if (output instanceof SOAPRPCToolTestReport) {
            specific = (SOAPRPCToolTestReport) output;
        }
        // The caller gets either the cast report or null and never has to handle an exception.
        return specific;
    }

    /**
     * Decides which outputs the base factory keeps as rows: any SOAP report, and any
     * TransactionOutputProvider, whatever its transaction output is. A provider whose inner output
     * is not a SOAP report is still accepted, and its cells then show the unavailable values
     * because getSpecificOutput returns null.
     */
    protected boolean accept(SimRunnableOutput o) {
        if ((o instanceof SOAPRPCToolTestReport) || (o instanceof TransactionOutputProvider)) {
            return true;
        }
        return false;
    }

    /**
     * Uses the inherited name when one has been set, and otherwise the localized SOAP reports
     * label.
     */
    public String getName() {
        return name != null ? name : STR_SOAP_REPORTS;
    }

    /**
     * Always returns an enumeration holding exactly one element, the traffic table name.
     */
    public Enumeration getViewNames() {
        Vector viewNames = new Vector();
        viewNames.add(TRAFFIC_TABLE);
        return viewNames.elements();
    }

    /**
     * Compares viewName with equals, so a null name throws NullPointerException rather than
     * reaching the fallback label.
     */
    public Component getView(String viewName) {
        // the traffic table is shown as the time table
        if (viewName.equals(TRAFFIC_TABLE)) {
            // The traffic table has no component of its own: the base time-table view is returned,
            // and it draws the columns inserted by the constructor.
            return super.getView(TIME_TABLE);
        } else {
            // Any other name gets a new label carrying the not-supported text, so callers always
            // receive a component.
            return new JLabel(STR_VIEW_NOT_SUPPORTED);
        }
    }

    /**
     * Returns a fixed index, 2, whatever columns were inserted or removed in the constructor.
     */
    protected int getDefaultSelectedColumn() {
        return 2;
    }

    /**
     * Writes the base factory state between buffering calls, then appends this factory's version,
     * so in the stream the base data comes before the version number.
     */
    public void writeExternal(SerializationOutput out) throws IOException {
        // Buffering is switched on only around the base state; the version number is written after
        // buffering stops.
        out.startBufferingWrites();
        super.writeExternal(out);
        out.stopBufferingWrites();

        // Writes the static version 1.
        out.writeIntVersion(version);
    }

    /**
     * Reads in the same order writeExternal writes: base state first, then, where present, this
     * factory's version.
     */
    public void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
        super.readExternal(in);

        // When the base part reports version 1 or lower, no factory version is read, and the
        // stream is taken to end with the base state.
        if (super.getSerializedVersion() > 1) {
            // This local version shadows the static field and holds the number read from the
            // stream.
            int version = in.readIntVersion();
            switch (version) {
                case 1:
                    break;
                default:
                    // Any version other than 1 stops the read with UnsupportedVersion carrying the
                    // value found.
                    throw new UnsupportedVersion(version);
            }
        }
    }
}
