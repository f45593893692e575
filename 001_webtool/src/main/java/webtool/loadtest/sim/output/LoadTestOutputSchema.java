/*
 * Stores load-test simulation results in a JDBC database and reads them back, using a fixed set of
 * tables that setUp creates and a set of statements it prepares. Data arrives by two paths.
 * importOutput writes merged per-test statistics plus two serialized blobs. The listener callbacks
 * mergedOutputRead and then clusterOutputRead write per-collection channel samples, hits, detailed
 * reports and monitor values. Machine, profile and test names are turned into integer IDs through
 * lookup tables, and those IDs tie the data tables together. The read methods rebuild TestReport
 * statistics, hit lists, graph series and error reports from the stored rows.
 */
package webtool.loadtest.sim.output;

import com.ellelia.monitor.output.CounterValue;
import com.ellelia.monitor.output.MonitorGroupOutput;
import com.ellelia.monitor.output.MonitorOutput;
import com.ellelia.simulator.api.output.SimRunnableOutput;
import com.ellelia.simulator.api.output.SingleOutput;
import com.ellelia.simulator.api.output.data.LongStats;
import com.ellelia.simulator.monitor.InstanceSnapshot;
import com.ellelia.simulator.monitor.ProfileSnapshot;
import com.ellelia.simulator.output.ClusterOutput;
import com.ellelia.simulator.output.InstanceOutput;
import com.ellelia.simulator.output.JDBCOutputSchema;
import com.ellelia.simulator.output.JDBCSource;
import com.ellelia.simulator.output.MergedInstanceOutput;
import com.ellelia.simulator.output.MergedOutput;
import com.ellelia.simulator.output.OutputFilter;
import com.ellelia.simulator.output.OutputListener;
import com.ellelia.simulator.output.ProfileOutput;
import com.ellelia.simulator.output.SimOutputDescriptor;
import com.ellelia.simulator.output.SimulationOutput;
import com.ellelia.simulator.output.SimulationOutputException;
import com.ellelia.simulator.output.raw.RawInstanceOutput;
import com.ellelia.simulator.output.raw.RawOutputFilter;
import com.ellelia.simulator.output.raw.RawProfileOutput;
import com.ellelia.simulator.output.raw.SingleOutputNameResolver;
import com.ellelia.simulator.output.view.AbstractOutputViewConfig;
import com.ellelia.util.GraphPoint;
import com.ellelia.util.ObjectSerializationInputStream;
import com.ellelia.util.ObjectSerializationOutputStream;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.SortableVector;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import webtool.report.loadtest.SOAPRPCToolTestReport;
import webtool.report.loadtest.TestReport;

/**
 * Acts both as the database schema and as an output listener. setUp must run before any other
 * method, because every insert uses a statement prepared there. mergedOutputRead must run before
 * clusterOutputRead, because it sets the hit map that insertHit reads.
 */
public class LoadTestOutputSchema implements JDBCOutputSchema, OutputListener {

    /**
     * Schema version, written as the single row of the VERSION table when the tables are created.
     */
    private static final int VERSION = 1;

    /**
     * Codes stored in the STATS REPORT_TYPE column. getStatReports uses them to choose which
     * TestReport class a row is rebuilt into, and skips rows with any other code.
     */
    public static final int REPORT_TYPE_TEST = 1;
    public static final int REPORT_TYPE_SOAP = 2;

    /**
     * Divisor that turns the millisecond TIME values of the channel tables into seconds for graph
     * x values and rates.
     */
    private static final int MS_IN_SEC = 1000;
    /**
     * Prefix for every CREATE statement. Together with the IDENTITY columns and SELECT TOP used
     * elsewhere, it ties the SQL to a dialect that supports all three.
     */
    private static final String CREATE_TABLE = "CREATE CACHED TABLE ";
    /**
     * Message used when getMetodFromHierarchy reaches the top of the class chain without finding
     * the method.
     */
    private static final String METHOD_NOT_FOUND = "Method not found in type hierarchy: ";
    /**
     * Names of the reflective serialization methods. insertBlob looks up writeOn(ObjectOutput) on
     * the object, and extractBlob looks up the static readFrom(ObjectInput) on the expected class.
     */
    private static final String WRITE_ON = "writeOn";
    private static final String READ_FROM = "readFrom";

    /**
     * Keys of the two rows that importOutput writes into BLOBS and that the matching getters read
     * back.
     */
    private static final String BLOB_OUTPUT_DESCRIPTOR = "OutputDescriptor";
    private static final String BLOB_OUTPUT_VIEW_CONFIG = "OutputViewConfig";

    /**
     * When true, executeQuery computes the elapsed time of each query. Being a static final false,
     * that branch is never taken.
     */
    private static final boolean verbose = false;

    /**
     * Connection provider set by setUp. getConnection and insertMonitors go through it for every
     * database call.
     */
    protected JDBCSource source;
    protected String dbName;

    /**
     * Statements prepared once by prepareStatements and reused for every insert or lookup of their
     * kind. Each method binds all parameters of a statement and executes it within the same call.
     */
    protected PreparedStatement insertMachineID;
    protected PreparedStatement insertProfileID;
    protected PreparedStatement insertTestID;
    protected PreparedStatement getMachineIDs;
    protected PreparedStatement getProfileIDs;
    protected PreparedStatement getTestIDs;
    protected PreparedStatement insertMonitorID;
    protected PreparedStatement selectMonitor;
    protected PreparedStatement insertInternalChannel;
    /**
     * Not prepared in setUp. insertMonitors prepares it the first time it creates
     * EXTERNAL_CHANNELS, because the column count is only known then.
     */
    protected PreparedStatement insertExternalChannels;
    protected PreparedStatement addStatsTestEntry;
    protected PreparedStatement addHit;
    protected PreparedStatement addDetailedOutput;

    /**
     * Map from a single output ID (boxed Integer) to the TestReport it belongs to.
     * mergedOutputRead fills it and addClusterOutput hands it to insertHit.
     */
    protected Map hitMap;
    /**
     * Map from a channel path "monitorID/counterID" to the index of that counter, which is also
     * its MONITORS ID. The branch of insertMonitors that creates EXTERNAL_CHANNELS fills it. Later
     * calls read it to put each value in the right column.
     */
    protected Map monitorMap;

//  ============================================== Table definitions.
    private static final class TABLE_VERSION {
        /**
         * Holds the single VID row written from VERSION by createTables.
         */
        static final String NAME ="VERSION";

        static final String COL_VID ="VID"; 
    } 

    /**
     * Lookup table of machine names. MACHINE_ID is an IDENTITY column, so inserting NULL makes the
     * database assign the next ID. Other tables store that ID instead of the name.
     */
    private static final class TABLE_MACHINES {
        static final String NAME ="MACHINES";

        static final String COL_MACHINE_ID ="MACHINE_ID"; 
        static final String COL_MACHINE_NAME ="MACHINE_NAME"; 
    } 

    /**
     * Lookup table of profile names, with IDENTITY IDs assigned like MACHINES.
     */
    private static final class TABLE_PROFILES {
        static final String NAME ="PROFILES";

        static final String COL_PROFILE_ID		="PROFILE_ID"; 
        static final String COL_PROFILE_NAME	="PROFILE_NAME"; 
    } 

    /**
     * Lookup table of tests. A test is identified by the triple of name, index and parent name,
     * and getTestMap rebuilds a TestReport ID from columns 2 to 4 in that order.
     */
    private static final class TABLE_TESTS {
        static final String NAME ="TESTS";

        static final String COL_TEST_ID		="TEST_ID"; 
        static final String COL_TEST_NAME	="TEST_NAME"; 
        static final String COL_TEST_INDEX	="TEST_INDEX"; 
        static final String COL_PARENT_NAME	="PARENT_NAME"; 
    } 

    /**
     * One row per test, machine and profile, with 43 columns: 8 fixed ones followed by seven
     * 5-column blocks in the order min, max, count, sum, sum of squares. Reads and writes address
     * columns by position, so the column order in createTables, the placeholders in
     * prepareStatements and the offsets in getStatReports and insertStatsEntry must stay in step.
     * The second block (NET_TIME) holds the SOAP ping time.
     */
    private static final class TABLE_STATS {
        static final String NAME ="STATS";

        static final String COL_TEST_ID		="TEST_ID"; 
        static final String COL_REPORT_TYPE	="REPORT_TYPE"; 
        static final String COL_MACHINE_NAME	="MACHINE_NAME"; 
        static final String COL_PROFILE_NAME	="PROFILE_NAME"; 
        static final String COL_SUITE_NAME	="SUITE_NAME"; 
        static final String COL_TEST_INDEX	="TEST_INDEX"; 
        static final String COL_TEST_NAME	="TEST_NAME"; 
        static final String COL_FAILURE_COUNT	="FAILURE_COUNT"; 
        static final String COL_EXE_TIME_MIN	="EXE_TIME_MIN"; 
        static final String COL_EXE_TIME_MAX	="EXE_TIME_MAX"; 
        static final String COL_EXE_TIME_COUNT	="EXE_TIME_COUNT"; 
        static final String COL_EXE_TIME_SUM	="EXE_TIME_SUM"; 
        /**
         * Sum of squares is kept as DOUBLE, unlike the other BIGINT statistics, because LongStats
         * exposes it as a double.
         */
        static final String COL_EXE_TIME_SUM_OF_SQUARES="EXE_TIME_SUM_OF_SQUARES"; 
        static final String COL_NET_TIME_MIN	="NET_TIME_MIN"; 
        static final String COL_NET_TIME_MAX	="NET_TIME_MAX"; 
        static final String COL_NET_TIME_COUNT	="NET_TIME_COUNT"; 
        static final String COL_NET_TIME_SUM	="NET_TIME_SUM"; 
        static final String COL_NET_TIME_SUM_OF_SQUARES="NET_TIME_SUM_OF_SQUARES"; 
        static final String COL_REQ_SIZE_MIN	="REQ_SIZE_MIN"; 
        static final String COL_REQ_SIZE_MAX	="REQ_SIZE_MAX"; 
        static final String COL_REQ_SIZE_COUNT	="REQ_SIZE_COUNT"; 
        static final String COL_REQ_SIZE_SUM	="REQ_SIZE_SUM"; 
        static final String COL_REQ_SIZE_SUM_OF_SQUARES="REQ_SIZE_SUM_OF_SQUARES"; 
        static final String COL_RESP_SIZE_MIN	="RESP_SIZE_MIN"; 
        static final String COL_RESP_SIZE_MAX	="RESP_SIZE_MAX"; 
        static final String COL_RESP_SIZE_COUNT	="RESP_SIZE_COUNT"; 
        static final String COL_RESP_SIZE_SUM	="RESP_SIZE_SUM"; 
        static final String COL_RESP_SIZE_SUM_OF_SQUARES="RESP_SIZE_SUM_OF_SQUARES"; 
        static final String COL_SEND_TIME_MIN	="SEND_TIME_MIN"; 
        static final String COL_SEND_TIME_MAX	="SEND_TIME_MAX"; 
        static final String COL_SEND_TIME_COUNT	="SEND_TIME_COUNT"; 
        static final String COL_SEND_TIME_SUM	="SEND_TIME_SUM"; 
        static final String COL_SEND_TIME_SUM_OF_SQUARES="SEND_TIME_SUM_OF_SQUARES"; 
        static final String COL_RECEIVE_TIME_MIN	="RECEIVE_TIME_MIN"; 
        static final String COL_RECEIVE_TIME_MAX	="RECEIVE_TIME_MAX"; 
        static final String COL_RECEIVE_TIME_COUNT	="RECEIVE_TIME_COUNT"; 
        static final String COL_RECEIVE_TIME_SUM	="RECEIVE_TIME_SUM"; 
        static final String COL_RECEIVE_TIME_SUM_OF_SQUARES="RECEIVE_TIME_SUM_OF_SQUARES"; 
        static final String COL_SERVER_TIME_MIN	="SERVER_TIME_MIN"; 
        static final String COL_SERVER_TIME_MAX	="SERVER_TIME_MAX"; 
        static final String COL_SERVER_TIME_COUNT	="SERVER_TIME_COUNT"; 
        static final String COL_SERVER_TIME_SUM	="SERVER_TIME_SUM"; 
        static final String COL_SERVER_TIME_SUM_OF_SQUARES="SERVER_TIME_SUM_OF_SQUARES"; 
    }

    /**
     * One row per monitor counter. insertMonitors writes ID as a running index from 0, and that
     * index picks both the EXTERNAL_CHANNELS column and the graph series of the counter.
     */
    private static final class TABLE_MONITORS {
        static final String NAME ="MONITORS";

        static final String COL_ID         ="ID"; 
        static final String COL_HOST_NAME  ="HOST_NAME"; 
        static final String COL_CHANNEL_ID ="CHANNEL_ID"; 
        static final String COL_TITLE      ="CHANNEL_TITLE"; 
    } 

    /**
     * One row per test report per cluster collection. TIME is the collection time, read as
     * milliseconds. getGraphPoints adds together all rows that share a TIME to form one sample.
     */
    private static final class TABLE_INTERNAL_CHANNELS {
        static final String NAME ="INTERNAL_CHANNELS";

        static final String COL_TIME        ="TIME"; 
        static final String COL_MACHINE_ID  ="MACHINE_ID"; 
        static final String COL_PROFILE_ID  ="PROFILE_ID"; 
        static final String COL_TEST_ID     ="TEST_ID"; 
        static final String COL_START_COUNT ="START_COUNT"; 
        static final String COL_COMPL_COUNT ="COMPL_COUNT"; 
        static final String COL_ERROR_COUNT ="ERROR_COUNT"; 
        static final String COL_AGENT_COUNT ="AGENT_COUNT"; 
        static final String COL_MIN_EXEC_TIME="MIN_EXEC_TIME"; 
        static final String COL_MAX_EXEC_TIME="MAX_EXEC_TIME"; 
        static final String COL_EXEC_TIME_SUM   ="EXEC_TIME_SUM"; 
    } 

    /**
     * Only TIME is fixed. insertMonitors adds one FLOAT column per MONITORS row, named C followed
     * by the ID, when it creates the table.
     */
    private static final class TABLE_EXTERNAL_CHANNELS {
        static final String NAME ="EXTERNAL_CHANNELS";

        static final String COL_TIME        ="TIME"; 
    } 

    /**
     * One row per single output (hit). TEST_ID is SQL NULL when the hit cannot be matched to a
     * test report. START_TIME and RUN_TIME are stored as INT.
     */
    private static final class TABLE_HITS {
        static final String NAME ="HITS";

        static final String COL_MACHINE_ID  ="MACHINE_ID"; 
        static final String COL_PROFILE_ID  ="PROFILE_ID"; 
        static final String COL_TEST_ID  ="TEST_ID"; 
        static final String COL_START_TIME  ="START_TIME"; 
        static final String COL_RUN_TIME     ="RUN_TIME"; 
        static final String COL_SUCCESS ="SUCCESS"; 
    } 

    /**
     * Name/value pairs. The value is the byte form produced by the object's writeOn method.
     */
    private static final class TABLE_BLOBS {
        static final String NAME ="BLOBS";

        static final String COL_BLOB_NAME   ="BLOB_NAME"; 
        static final String COL_BLOB_VALUE  ="BLOB_VALUE"; 
    } 

    /**
     * Serialized TestReport rows, each tagged with machine, profile and test IDs and a
     * COMPLETION_TIME that getErrorOutputs filters on.
     */
    private static final class TABLE_DETAILED_OUTPUTS {
        static final String NAME ="DETAILED_OUTPUTS";

        static final String COL_MACHINE_ID  	="MACHINE_ID"; 
        static final String COL_PROFILE_ID	="PROFILE_ID"; 
        static final String COL_TEST_ID	="TEST_ID"; 
        static final String COL_COMPLETION_TIME ="COMPLETION_TIME"; 
        static final String COL_REPORT   	="REPORT"; 
    }
//  ============================================== End of table definitions.





    /** Creates a new instance of LoadTestOutputSchema */
    public LoadTestOutputSchema() {}

//  ===========================================================================
    public void setUp(JDBCSource source) throws SimulationOutputException {
        // Stored first because createTables and prepareStatements both get their connection
        // through this field.
        this.source = source;
        try {
            // Tables are created before statements are prepared because every prepared statement
            // names these tables. The CREATE statements fail on a database that already has the
            // tables. That SQLException is rethrown below as a SimulationOutputException.
            createTables();
            prepareStatements();
        } catch (java.sql.SQLException e) {
            // The SQLException is kept as the cause, so callers see only the simulation exception
            // type but can still reach the database error.
            SimulationOutputException se = new
                SimulationOutputException(e.getMessage(), e);
            throw se;
        }
    }

//  ===========================================================================
    public JDBCSource getSource() {
        return source;
    }

//  ===========================================================================
    public ResultSet executeQuery(PreparedStatement ps) throws SQLException {
        long start = System.currentTimeMillis();
        ResultSet rs = null;
        try {
            // Central query helper. The caller owns the returned ResultSet and must close it. The
            // statement itself is not closed here.
            rs = ps.executeQuery();
        } finally {
            if(verbose) {
                long time = System.currentTimeMillis() - start;
            }
        }
        return rs;
    }
    
//  ===========================================================================
    public String[] getTableNames() {
        // Lists the tables in the order they are declared. This includes EXTERNAL_CHANNELS, which
        // only exists once insertMonitors has created it.
        return new String[] {
                TABLE_VERSION.NAME,
                TABLE_MACHINES.NAME,
                TABLE_PROFILES.NAME,
                TABLE_TESTS.NAME,
                TABLE_STATS.NAME,
                TABLE_MONITORS.NAME,
                TABLE_INTERNAL_CHANNELS.NAME,
                TABLE_EXTERNAL_CHANNELS.NAME,
                TABLE_HITS.NAME,
                TABLE_BLOBS.NAME,
                TABLE_DETAILED_OUTPUTS.NAME,
                };
        
    }
    
//  ===========================================================================
    /**
     * @return Returns a Vector of Strings with all the machines in the database.
     */
    public Vector getMachines() throws SimulationOutputException {
        Map machineMap = new Hashtable();
        try {
            // The plain (non-inverted) map is ID to name, so its values are the machine names.
            // Their order follows Hashtable iteration, not ID order.
            machineMap = getMachineMap(false);
        } catch (java.sql.SQLException e) {
            throw new SimulationOutputException(e.getMessage(), e);
        }
        return new Vector(machineMap.values());
    }

//  ===========================================================================
    /**
     * @return Returns a Vector of Strings with all the profiles in the database.
     */
    public Vector getProfiles() throws SimulationOutputException {
        Map profileMap = new Hashtable();
        try {
            // Same as getMachines: the values of the ID-to-name map are the profile names.
            profileMap = getProfileMap(false);
        } catch (java.sql.SQLException e) {
            throw new SimulationOutputException(e.getMessage(), e);
        }
        return new Vector(profileMap.values());
    }

//  ===========================================================================
    /**
     * @return Returns a Vector of Strings with all the tests in the database.
     */
    public Vector getTests() throws SimulationOutputException {
        Map testMap = new Hashtable();
        try {
            // Values of the plain test map are TestReports rebuilt from TESTS rows. The result
            // holds the string form of each report's ID, not the numeric database key.
            testMap = getTestMap(false);
        } catch (java.sql.SQLException e) {
            throw new SimulationOutputException(e.getMessage(), e);
        }
        Vector testIDs = new Vector();
        Iterator i = testMap.values().iterator();
        while (i.hasNext()) {
             TestReport tr = (TestReport) i.next();
             testIDs.add(tr.getID().toString());
        }
        return testIDs;
    }
    
//  ===========================================================================
    public SimOutputDescriptor getOutputDescriptor() throws SimulationOutputException {
        // Reads the descriptor blob that importOutput stored. It is rebuilt through the static
        // readFrom found on SimOutputDescriptor or one of its superclasses.
        Class klass = SimOutputDescriptor.class;
        return (SimOutputDescriptor) extractBlob(BLOB_OUTPUT_DESCRIPTOR, klass);
    }

//  ===========================================================================
    public AbstractOutputViewConfig getOutputViewConfig() throws SimulationOutputException {
        // Reads the view-configuration blob that importOutput stored, rebuilt through readFrom
        // found on AbstractOutputViewConfig's class chain.
        Class klass = AbstractOutputViewConfig.class;
        return (AbstractOutputViewConfig) extractBlob(BLOB_OUTPUT_VIEW_CONFIG, klass);
    }

//  ===========================================================================
    public MergedOutput getMergedOutput() throws SimulationOutputException {
        // Rebuilds a MergedOutput from STATS by running one query per machine and profile pair.
        // For example, 2 machines and 3 profiles give 6 queries. A pair with no rows still gets an
        // empty ProfileOutput.
        MergedOutput mo = new MergedOutput();

        Vector machines = getMachines();
        Vector profiles = getProfiles();
        Iterator mIter = machines.iterator();
        while (mIter.hasNext()) {
            String machineName = (String) mIter.next();
            MergedInstanceOutput mio = new MergedInstanceOutput(machineName);
            Iterator pIter = profiles.iterator();
            while (pIter.hasNext()) {
                String profileName = (String) pIter.next();
                // Single-element lists, so getStatReports restricts its IN clauses to exactly this
                // machine and this profile.
                Vector thisMachine = new Vector();
                Vector thisProfile = new Vector();
                thisMachine.add(machineName);
                thisProfile.add(profileName);
                Vector testReports = getStatReports(thisMachine, thisProfile);
                ProfileOutput po = new ProfileOutput(profileName);
                Iterator tIter = testReports.iterator();
                while (tIter.hasNext())  {
                    // Each stored report is merged into the profile output in the order STATS
                    // returns them.
                    po.merge((TestReport)tIter.next());
                }
                mio.addProfileOutput(po);
            }
            mo.addInstanceOutput(mio);
        }
        return mo;
    }

//  ===========================================================================
    /**
     * @param machineIDs Vector of Strings to be queried. Can't be null.
     * @param profileIDs Vector of Strings to be queries. Can't be null.
     * @return A Vector of TestReport objects.
     */
    protected Vector getStatReports(Vector machineIDs, Vector profileIDs) throws SimulationOutputException {
        Vector reports = new Vector();
        String andKeyword = " AND ";
        String whereKeyword = " WHERE ";
        String selectPrefix = "SELECT * FROM ";
        // Clauses are built as text. The WHERE keyword goes with the machine clause, so
        // nextOperator starts as AND and becomes WHERE when there is no machine list. For example,
        // machines [a] and profiles [p1, p2] give SELECT * FROM STATS WHERE MACHINE_NAME IN ('a')
        // AND PROFILE_NAME IN ('p1','p2'). Two empty lists select every row.
        String machineNameInClause = whereKeyword + TABLE_STATS.COL_MACHINE_NAME + " IN (";
        String profileNameInClause = TABLE_STATS.COL_PROFILE_NAME + " IN (";



        String query = selectPrefix + TABLE_STATS.NAME;
        String nextOperator = andKeyword;
        if (machineIDs.size() > 0 ) {
            query += machineNameInClause;
            Iterator i = machineIDs.iterator();
            while (i.hasNext()) {
                // Each value is wrapped in single quotes after its own quotes are doubled. The
                // closing quote is followed by a comma, except after the last value.
                query += "'" + escapeSqlString(i.next().toString());
                if (i.hasNext()) query += "',";
                else query += "'";
            }
            query += ")";
        } else {
            // No machine filter was written, so the profile clause has to open the WHERE itself.
            nextOperator = whereKeyword;
        }
        if (profileIDs.size() > 0 ) {
            query += nextOperator;
            query += profileNameInClause;
            Iterator i = profileIDs.iterator();
            while (i.hasNext()) {
                query += "'" + escapeSqlString(i.next().toString());
                if (i.hasNext()) query += "',";
                else query += "'";
            }
            query += ")";
        }

        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            try {
                ps = getConnection().prepareStatement(query);
                rs = executeQuery(ps);
                while (rs.next()) {
                    TestReport tr = null;
                    // Column 2 is REPORT_TYPE. It decides the report class, and rows with an
                    // unknown code leave tr null and are dropped.
                    int reportType = rs.getInt(2);
                    switch (reportType) {
                    case REPORT_TYPE_TEST: {
                        tr = new TestReport();
                        break;
                    }
                    case REPORT_TYPE_SOAP: {
                        tr = new SOAPRPCToolTestReport();
                        break;
                    }
                    default: break;
                    }

                    if (tr != null) {
                        // Columns 3 and 4 (machine and profile name) are not copied into the
                        // report, because the caller already knows them from its filter.
                        tr.setNumericID(rs.getInt(1));
                        tr.setParentName(rs.getString(5));
                        tr.setIndex(rs.getInt(6));
                        tr.setName(rs.getString(7));
                        tr.setFailureCount(rs.getInt(8));

                        // Statistics blocks start at column 9 and are 5 columns wide: exec time at
                        // 9 to 13, ping at 14, request size at 19, response size at 24, send at
                        // 29, receive at 34 and server time at 39 to 43. Plain TestReport rows
                        // ignore every block after the first.
                        int col = 9;
                        tr.setExecTime(selectLongMinMaxAvg(col, rs));

                        if (tr instanceof SOAPRPCToolTestReport)
                        {
                            SOAPRPCToolTestReport soapReport = (SOAPRPCToolTestReport)tr;

                            col += 5;
                            soapReport.setPingTime(selectLongMinMaxAvg(col, rs));
                            col += 5;
                            soapReport.setRequestSize(selectLongMinMaxAvg(col, rs));
                            col += 5;
                            soapReport.setResponseSize(selectLongMinMaxAvg(col, rs));
                            col += 5;
                            soapReport.setSendTime(selectLongMinMaxAvg(col, rs));
                            col += 5;
                            soapReport.setReceiveTime(selectLongMinMaxAvg(col, rs));
                            col += 5;
                            soapReport.setServerTime(selectLongMinMaxAvg(col, rs));
                        }

                        reports.add(tr);
                    }
                }
            } finally {
                // The nested finally makes the ResultSet close run even if closing the statement
                // throws.
                try {
                    if(ps!=null) {
                        ps.close();
                    }
                } finally {
                    if(rs!=null) {
                        rs.close();
                    }
                }
            }
        } catch (java.sql.SQLException e) {
            throw new SimulationOutputException(e.getMessage(), e);
        }
        return reports;
    }

    /**
     * Doubles single quotes so the value can be placed inside an SQL string literal.
     */
    private static String escapeSqlString(String value) {
        // A null value passes through unchanged. Other values have each ' turned into '', so
        // O'Neil becomes O''Neil.
        return value == null ? null : value.replace("'", "''");
    }

 
//  ===========================================================================
    public Collection getHits(RawOutputFilter filter) throws SimulationOutputException {
        // Forwards the filter to extractAllHits, where a null filter means no restriction.
        Vector hits = extractAllHits(filter);
        return hits;
    }

//  ===========================================================================
    public SortableVector[] getGraphPoints(String xLabel, Vector outputNames, OutputFilter filter) throws SimulationOutputException {
        // Series index has a fixed meaning: 0 completions per second, 1 starts per second, 2
        // errors per second, 3 agent count, 4 max exec time, 5 min exec time, 6 mean exec time.
        // Any further requested names get zero values. Monitor series are appended after these.
        SortableVector[] points = new SortableVector[outputNames.size()];
        for (int i = 0; i < points.length; i++) {
            points[i] = new SortableVector();
        }
        ResultSet rs = null;
        PreparedStatement ps = null;
        
        try {
            // Three comma-separated lists of database IDs, for accepted machines, profiles and
            // tests, dropped straight into the IN clauses.
            String[] filterStrings = getAcceptedFilters(filter);
            String query = "SELECT * FROM " + TABLE_INTERNAL_CHANNELS.NAME
                         + " WHERE " + TABLE_INTERNAL_CHANNELS.COL_MACHINE_ID + " IN (" + filterStrings[0] + ")"
                         + " AND " + TABLE_INTERNAL_CHANNELS.COL_PROFILE_ID + " IN (" + filterStrings[1] + ")"
                         + " AND " + TABLE_INTERNAL_CHANNELS.COL_TEST_ID + " IN (" + filterStrings[2] + ")"
                         + " ORDER BY " + TABLE_INTERNAL_CHANNELS.COL_TIME;

            try {
                ps = getConnection().prepareStatement(query);
                rs = executeQuery(ps);
                // Rows come sorted by TIME. Consecutive rows with the same TIME (different
                // machines, profiles or tests collected together) are folded into one group:
                // counts and sums are added, and min and max are combined.
                int prevTimeMs = 0;
                int startCount = 0;
                int complCount = 0;
                int errCount = 0;
                int agentCount = 0;
                int minExec = 0;
                int maxExec = 0;
                long execTimeSum = 0;
                boolean firstSample = true;
                while (rs.next()) {
                    int timeMs = rs.getInt(1);
                    // Same collection time as the previous row, so this row joins the current
                    // group instead of starting a new sample.
                    if (timeMs == prevTimeMs) {
                        startCount  += rs.getInt(5);
                        complCount  += rs.getInt(6);
                        errCount    += rs.getInt(7);
                        agentCount  += rs.getInt(8);
                        minExec = Math.min(minExec, rs.getInt(9));
                        maxExec = Math.max(maxExec, rs.getInt(10));
                        execTimeSum += rs.getLong(11);
                    } else {
                        // A group is written out only when a later TIME starts the next group. The
                        // point is placed at the new time, and rates divide by the gap between the
                        // two times. For example, 20 completions at 5000 ms followed by rows at
                        // 7000 ms give delta 2.0 and the point (7, 10 completions per second).
                        if (!firstSample) {
                            float delta = (float)(timeMs - prevTimeMs) / (float)MS_IN_SEC;
                            float time = timeMs / MS_IN_SEC;
                            for (int i = 0; i < points.length; i++) {
                                switch(i) {
                                    case 0:
                                        points[i].add(new GraphPoint(time, complCount / delta));
                                        break;
                                    case 1:
                                        points[i].add(new GraphPoint(time, startCount / delta));
                                        break;
                                    case 2:
                                        points[i].add(new GraphPoint(time, errCount / delta));
                                        break;
                                    case 3:
                                        points[i].add(new GraphPoint(time, agentCount));
                                        break;
                                    case 4:
                                        points[i].add(new GraphPoint(time, maxExec));
                                        break;
                                    case 5:
                                        points[i].add(new GraphPoint(time, minExec));
                                        break;
                                    case 6:
                                        // Mean exec time is the exec-time sum over completions,
                                        // using long division. A group with no completions plots 0
                                        // instead of dividing by zero.
                                        points[i].add(new GraphPoint(time, (complCount != 0 ? execTimeSum/complCount : 0)));
                                        break;
                                    default:
                                        points[i].add(new GraphPoint(time, 0));
                                }
                            }
                        }
                        // The current row becomes the first member of the new group, replacing the
                        // totals of the group just written.
                        firstSample = false;
                        startCount  = rs.getInt(5);
                        complCount  = rs.getInt(6);
                        errCount    = rs.getInt(7);
                        agentCount  = rs.getInt(8);
                        minExec     = rs.getInt(9);
                        maxExec     = rs.getInt(10);
                        execTimeSum = rs.getLong(11);
                    }
                    // Updated after every row so the next row can tell whether it continues this
                    // group.
                    prevTimeMs = timeMs;
                }
            } finally {
                try {
                    if(ps!=null) {
                        ps.close();
                    }
                } finally {
                    if(rs!=null) {
                        rs.close();
                    }
                }
            }
            
            // Second phase: monitor counters. They are sorted by ID, the same index insertMonitors
            // uses when it writes counter i into parameter i+2, so the names appended here line up
            // with the values read below.
            String monitorsQuery = "SELECT * FROM " + TABLE_MONITORS.NAME;
            monitorsQuery += " ORDER BY " + TABLE_MONITORS.COL_ID + " ASC";
            String monitorDataQuery = "SELECT * FROM " + TABLE_EXTERNAL_CHANNELS.NAME;
            
            try {
                int monitorCount = 0;
                ps = getConnection().prepareStatement(monitorsQuery);
                rs = executeQuery(ps);
                
                while (rs.next()) {
                    String hostName = rs.getString(2);
                    String channelTitle = rs.getString(4);
                    // The caller's outputNames vector is extended in place with one "host title"
                    // label per counter, in the same order as the series appended to the result.
                    outputNames.add(hostName + " " + channelTitle);
                    monitorCount++;
                }
                SortableVector[] monitorPoints = new SortableVector[monitorCount];
                for (int i = 0; i < monitorPoints.length; i++) {
                    monitorPoints[i] = new SortableVector();
                }
                
                
                // The first ResultSet and statement are closed before the variables are reused for
                // the data query. The finally block then closes whichever pair is current.
                rs.close();
                ps.close();
                // EXTERNAL_CHANNELS is created only by insertMonitors, in the same call that fills
                // MONITORS. With no counters there is nothing to read, so the data query is
                // skipped.
                if (monitorCount > 0) {
                    ps = getConnection().prepareStatement(monitorDataQuery);
                    rs = executeQuery(ps);
                    while (rs.next()) {
                        // Whole seconds, through integer division. For example, a TIME of 7000
                        // becomes x = 7.
                        int time = rs.getInt(1)/MS_IN_SEC;
                        
                        // Monitor value i is read from column i+2 because column 1 of
                        // EXTERNAL_CHANNELS is TIME. The column count is the number of
                        // MONITORS rows read above.
                        for (int i = 0; i < monitorCount; i++) {
                            float value = rs.getFloat(i+2);                        
                            GraphPoint gp = new GraphPoint(time, value);
                            monitorPoints[i].addElement(gp);
                        }
                    }
                }
                
                // Result is the internal series followed by one series per monitor counter. For
                // example, 7 requested names plus 2 counters give 9 series.
                SortableVector[] morePoints = new SortableVector[points.length + monitorPoints.length];
                for (int i = 0; i < points.length; i++) {
                    morePoints[i] = points[i];
                }
                for (int i = 0; i < monitorPoints.length; i++) {
                    morePoints[points.length + i] = monitorPoints[i];
                }            
                points = morePoints;
                
            } finally {
                try {
                    if(ps!=null) {
                        ps.close();
                    }
                } finally {
                    if(rs!=null) {
                        rs.close();
                    }
                }
            }
            
        } catch (java.sql.SQLException e) {
            throw new SimulationOutputException(e.getMessage(), e);
        }
        return points;
    }

//  ===========================================================================
    public void setMergedOutput(MergedOutput mOut) throws SimulationOutputException {
        // Writes one STATS row for every TestReport of every profile of every instance. The
        // machine and profile names are taken from the enclosing outputs.
        try {
            Iterator instIter = mOut.getInstanceOutputs().iterator();
            while (instIter.hasNext()) {
                MergedInstanceOutput iOut = (MergedInstanceOutput) instIter.next();
                Iterator profIter = iOut.getProfileIDs().iterator();
                while (profIter.hasNext()) {
                    ProfileOutput pOut = iOut.getProfileOutput(profIter.next().toString());
                    Enumeration trepEnum = pOut.getOutputs();
                    while (trepEnum.hasMoreElements()) {
                        TestReport tRep = (TestReport)trepEnum.nextElement();
                        // insertStatsEntry looks the test up in TESTS. If the test has no row
                        // there, -1 is stored as its TEST_ID.
                        insertStatsEntry(tRep, iOut.getInstanceID(),
                                pOut.getProfileID());
                    }
                }
            }
        } catch (java.sql.SQLException e) {
            throw new SimulationOutputException(e.getMessage(), e);
        }
    }

//  ===========================================================================
    public void addClusterOutput(ClusterOutput clOut, Map hitMap) throws SimulationOutputException {
        try {
            // Runs first so every machine, profile and test in this collection has an ID row. The
            // inverted maps it returns (name to ID, test ID to key) are then used by all the
            // inserts below.
            Map[] idMaps = getFilterIDs(clOut);
            // Monitor values are stored before the per-instance data. On the first call this
            // creates EXTERNAL_CHANNELS without writing a value row.
            insertMonitors(clOut.getMonitorsOutput(), clOut.getCollectionTime());
            Enumeration instEnum = clOut.getInstanceOutputs();
            while (instEnum.hasMoreElements()) {
                InstanceOutput iout = (InstanceOutput)instEnum.nextElement();
                MergedInstanceOutput miOut = iout.getMergedOutput();
                RawInstanceOutput riOut = iout.getRawOutput();
                String machineName = miOut.getInstanceID();
                InstanceSnapshot iSnap = iout.getSnapshot();
                Iterator profIter = miOut.getProfileIDs().iterator();
                while (profIter.hasNext()) {
                    ProfileOutput pOut = miOut.getProfileOutput(profIter.next().toString());
                    String profileName = pOut.getProfileID();
                    // The agent count comes from the profile snapshot and is written on every
                    // channel row of that profile in this collection.
                    ProfileSnapshot pSnap = iSnap.getProfileSnapshot(profileName);
                    int agentCount = pSnap.getAgentCount();
                    Enumeration runnableEnum = pOut.getOutputs();
                    while (runnableEnum.hasMoreElements()) {
                        SimRunnableOutput so = (SimRunnableOutput)runnableEnum.nextElement();
                        // Only TestReport outputs become channel rows. These are also the only
                        // outputs for which getFilterIDs created test rows.
                        if (so instanceof TestReport) {
                            insertInternalChannel((TestReport)so, agentCount,
                                clOut.getCollectionTime(), idMaps, machineName, profileName);
                        }
                    }
                }
                // The raw outputs supply two things: each single output becomes a HITS row, and
                // each element of getAll becomes a DETAILED_OUTPUTS row. Each such element is cast
                // to TestReport.
                Iterator rawProfIter = riOut.getProfileOutputs().iterator();
                while (rawProfIter.hasNext()) {
                    RawProfileOutput rpOut = (RawProfileOutput)rawProfIter.next();
                    String profileName = rpOut.getProfileID();
                    Iterator hitIter = rpOut.getAllSingleOutputs().iterator();
                    while (hitIter.hasNext()) {
                        SingleOutput so = (SingleOutput)hitIter.next();
                        insertHit(so, idMaps, hitMap, machineName, profileName);
                    }
                    Iterator detIter = rpOut.getAll().iterator();
                    while (detIter.hasNext()) {
                        TestReport tRep = (TestReport)detIter.next();
                        insertDetailedOutput(tRep, idMaps, machineName, profileName);
                    }
                }
            }
        } catch (java.sql.SQLException e) {
            throw new SimulationOutputException(e.getMessage(), e);
        }
    }

//  ===========================================================================
    public Collection getErrorOutputs(long fromTime, long toTime, int maxErrors) throws SimulationOutputException {
        Vector errors = new Vector();
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            // TOP takes its limit from parameter 1. Both time bounds are inclusive. There is no
            // ORDER BY, so when more rows match than maxErrors allows, the database chooses which
            // rows are returned.
            String query = "SELECT TOP ? " + TABLE_DETAILED_OUTPUTS.COL_REPORT
                + " FROM " + TABLE_DETAILED_OUTPUTS.NAME
                + " WHERE " + TABLE_DETAILED_OUTPUTS.COL_COMPLETION_TIME + " >= ?"
                + " AND " + TABLE_DETAILED_OUTPUTS.COL_COMPLETION_TIME + " <= ?";
            try {
                ps = getConnection().prepareStatement(query);
                ps.setInt(1, maxErrors);
                ps.setLong(2, fromTime);
                ps.setLong(3, toTime);
                rs = executeQuery(ps);
                while (rs.next()) {
                    byte[] bytes = rs.getBytes(1);
                    try {
                        ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
                        SerializationInput in = new ObjectSerializationInputStream(bis);
                        // Each REPORT blob is turned back into a TestReport through its static
                        // readFrom. One unreadable blob aborts the whole call with a
                        // SimulationOutputException.
                        TestReport tRep = (TestReport)TestReport.readFrom(in);
                        errors.add(tRep);
                    } catch (IOException e) {
                        throw new SimulationOutputException(e.getMessage(), e);
                    } catch (java.lang.ClassNotFoundException e) {
                        throw new SimulationOutputException(e.getMessage(), e);
                    }
                }
            } finally {
                try {
                    if(ps!=null) {
                        ps.close();
                    }
                } finally {
                    if(rs!=null) {
                        rs.close();
                    }
                }
            }
        } catch (java.sql.SQLException e) {
            throw new SimulationOutputException(e.getMessage(), e);
        }
        return errors;
    }

//  ===========================================================================
    public void clusterOutputRead(ClusterOutput clOut) throws SimulationOutputException {
        // Listener callback. It relies on hitMap having been set by an earlier mergedOutputRead.
        addClusterOutput(clOut, hitMap);
    }

//  ===========================================================================
    public void mergedOutputRead(MergedOutput mOut) throws SimulationOutputException {
        // Only rebuilds the hit-to-test map used for later hits. The merged statistics are not
        // written to STATS on this path.
        hitMap = SingleOutputNameResolver.getTestNameMap(mOut);
    }

//  ===========================================================================
    protected Connection getConnection() {
        // Every query and statement preparation in this class asks the source for its connection
        // through this method, except insertMonitors, which calls the source directly.
        return source.getConnection();
    }

//  ===========================================================================
    protected Map getMachineMap(boolean inverted) throws SQLException {
        // Column 1 is the ID and column 2 is the name. Inverted maps name to ID, for inserts.
        // Plain maps ID to name, for listing. With inverted keys, a name stored twice keeps the ID
        // of the last row read.
        Map machineMap = new Hashtable();
        ResultSet rs = null;
        try {
            rs = executeQuery(getMachineIDs);
            while (rs.next()) {
                if (inverted) machineMap.put(rs.getString(2), new Integer(rs.getInt(1)));
                else machineMap.put(new Integer(rs.getInt(1)), rs.getString(2));
            }
        } finally {
            if(rs!=null) {
                rs.close();    
            }
        }
        return machineMap;
    }

//  ===========================================================================
    protected Map getProfileMap(boolean inverted) throws SQLException {
        // Same layout and key choice as getMachineMap, applied to PROFILES.
        Map profileMap = new Hashtable();
        ResultSet rs = null;
        try {
            rs = executeQuery(getProfileIDs);
            while (rs.next()) {
                if (inverted) profileMap.put(rs.getString(2), new Integer(rs.getInt(1)));
                else profileMap.put(new Integer(rs.getInt(1)), rs.getString(2));
            }
        } finally {
            if(rs!=null) {
                rs.close();
            }

        }
        return profileMap;
    }

//  ===========================================================================
    protected Map getTestMap(boolean inverted) throws SQLException {
        Map testMap = new Hashtable();

        ResultSet rs = null;
        try {
            rs = executeQuery(getTestIDs);
            while (rs.next()) {
                // "test" fields are name, index, parentName - these correctly
                // identify test id including test type
                String testName = rs.getString(2);
                int testIndex = rs.getInt(3);
                String parentName = rs.getString(4);

                // The report is built only from the three identifying columns, with nulls for the
                // rest, so that getID yields the same key as a full report with the same name,
                // index and parent name.
                TestReport tr = new TestReport(parentName,
                                testIndex, 
                                testName, 
                                null,
                                null);

                if (inverted) {
                    // test id of inverted map is a test id object
                    // and value is test id in database
                    testMap.put(tr.getID(), new Integer(rs.getInt(1)));
                } else {
                    // The plain map keeps the partial report itself. getTests and getFilterIDs
                    // only use its ID and identifying fields.
                    testMap.put(new Integer(rs.getInt(1)), tr);
                }
            }
        } finally {
            if(rs!=null) {
                rs.close();
            }

        }
        return testMap;
    }

//  ===========================================================================
    public void importOutput(SimulationOutput simOut) throws SimulationOutputException {
        // Stores the statistics first, then the descriptor and the view configuration as blobs
        // under their fixed names. The blob getters read them back from there.
        setMergedOutput(simOut.getMergedOutput());

        SimOutputDescriptor des = simOut.getDescriptor();
        insertBlob(BLOB_OUTPUT_DESCRIPTOR, des);

        AbstractOutputViewConfig vc = simOut.getViewConfiguration();
        insertBlob(BLOB_OUTPUT_VIEW_CONFIG, vc);
    }

//  ===========================================================================
    /**
     * @return Comma separated database IDs of the accepted machines, profiles
     * and tests, in this order.
     */
    protected String[] getAcceptedFilters(OutputFilter filter) throws SQLException {

        // Each list starts as an empty string, so appending builds "0,1" rather than starting from
        // the text null.
        String[] filterStrings = new String[3];
        for (int i = 0; i < filterStrings.length; i++) {
            filterStrings[i] = new String();
        }

        Map machineMap = getMachineMap(true);
        Map profileMap = getProfileMap(true);
        Map testMap = getTestMap(true);

        // A comma goes in before every accepted ID except the first. For example, with machines a
        // to 0 and b to 1 both accepted, the list is 0,1 or 1,0, depending on Hashtable order. The
        // flag is reset before each of the three lists.
        boolean writeSeparator = false;
        Iterator i = machineMap.keySet().iterator();

        while (i.hasNext()) {
            String machineID = (String)i.next();
            // The filter judges the name, and the list receives that name's database ID from the
            // inverted map.
            if (filter.acceptInstanceID(machineID)) {
                if (writeSeparator) {
                    filterStrings[0] += ",";
                }
                writeSeparator = true;

                filterStrings[0] += machineMap.get(machineID.toString());
            }
        }

        writeSeparator = false;

        i = profileMap.keySet().iterator();
        while (i.hasNext()) {
            String profileID = (String)i.next();
            if (filter.acceptProfileID(profileID)) {
                if (writeSeparator) {
                    filterStrings[1] += ",";
                }
                writeSeparator = true;

                filterStrings[1] += profileMap.get(profileID.toString());
            }
        }  // end while

        writeSeparator = false;
        i = testMap.keySet().iterator();
        while (i.hasNext()) {
            // Test keys are TestReport ID objects. The filter sees their string form, and the list
            // gets the TESTS key that the key object maps to.
            Object testID = i.next();
            if (filter.acceptOutputID(testID.toString())) {
                if (writeSeparator) {
                    filterStrings[2] += ",";
                }
                writeSeparator = true;

                filterStrings[2] += testMap.get(testID);
            }
        }

        return filterStrings;
    }

//  ============================================================================
    protected SortableVector[] getPointAverage(SortableVector[] original, int ptAvg) {
        // Each output series holds the averages of consecutive windows of ptAvg points. A window
        // is plotted at the midpoint between its first and last x, with the mean of its y values.
        // For example, with ptAvg 3, points (1,4), (2,5) and (3,6) give (2, 5). Windows start at
        // 0, ptAvg, 2*ptAvg and so on, while the start stays below size minus ptAvg.
        SortableVector[] averaged = new SortableVector[original.length];
        for (int i = 0; i < averaged.length; i++) {
            averaged[i] = new SortableVector();
            SortableVector orVec = original[i];
            for (int ip = 0; ip < orVec.size() - ptAvg; ip += ptAvg) {
                GraphPoint pt = (GraphPoint)orVec.elementAt(ip);
                double sum = 0;
                double startX = 0;
                double endX = 0;
                for (int ia = 0; ia < ptAvg; ia++) {
                    pt = (GraphPoint)orVec.elementAt(ip + ia);
                    sum += pt.y;
                    if (ia == 0) {
                        startX = pt.x;
                    }
                }
                // After the inner loop, pt is the last point of the window, so its x closes the
                // window.
                endX = pt.x;
                averaged[i].add(new GraphPoint(startX + ((endX-startX)/2), (double) sum/ptAvg));
            }
        }
        return averaged;
    }

//  ===========================================================================
    protected void createTables() throws java.sql.SQLException {
        // Creates VERSION and its single row, then the ten other fixed tables. EXTERNAL_CHANNELS
        // is created later by insertMonitors. Each statement is closed in its own finally before
        // the variable is reused for the next one.
        PreparedStatement statement = null;
        String createVersionQuery = CREATE_TABLE + TABLE_VERSION.NAME
            + " (" + TABLE_VERSION.COL_VID + " INTEGER)";
        try {
            statement = getConnection().prepareStatement(createVersionQuery);
            statement.execute();
        } finally {
            if(statement!=null) {
                statement.close();
            }
        }

        String insertVersionQuery = "INSERT INTO "
            + TABLE_VERSION.NAME + " VALUES (?)";
        try {
            statement = getConnection().prepareStatement(insertVersionQuery);
            statement.setInt(1, VERSION);
            statement.execute();
        } finally {
            statement.close();
        }

        // IDENTITY lets the inserts in prepareStatements pass NULL for MACHINE_ID and have the
        // database number the rows.
        String createMachinesQuery= CREATE_TABLE
            + TABLE_MACHINES.NAME
            + " ("  + TABLE_MACHINES.COL_MACHINE_ID   + " INTEGER IDENTITY, "
                    + TABLE_MACHINES.COL_MACHINE_NAME + " VARCHAR)";
        try {
            statement = getConnection().prepareStatement(createMachinesQuery);
            statement.execute();
        } finally {
            statement.close();
        }

        String createProfilesQuery = CREATE_TABLE
            + TABLE_PROFILES.NAME
            + " (" + TABLE_PROFILES.COL_PROFILE_ID   + " INTEGER IDENTITY, "
                   + TABLE_PROFILES.COL_PROFILE_NAME + " VARCHAR)";
        try {
            statement = getConnection().prepareStatement(createProfilesQuery);
            statement.execute();
        } finally {
            statement.close();
        }
        
        // Column order here (ID, name, index, parent) is what insertTestID binds as parameters 1
        // to 3 after the NULL ID, and what getTestMap reads as columns 2 to 4.
        String createTestsQuery = CREATE_TABLE
           + TABLE_TESTS.NAME
           + " (" + TABLE_TESTS.COL_TEST_ID         + " INTEGER IDENTITY, "
                  + TABLE_TESTS.COL_TEST_NAME       + " VARCHAR, "
                  + TABLE_TESTS.COL_TEST_INDEX      + " INT,"
                  + TABLE_TESTS.COL_PARENT_NAME     + " VARCHAR)";

        try {
            statement = getConnection().prepareStatement(createTestsQuery);
            statement.execute();
        } finally {
            statement.close();
        }

        // Counts and the first four values of each block are BIGINT to match LongStats longs. The
        // fifth value of each block is DOUBLE.
        String createStatsQuery = CREATE_TABLE 
            + TABLE_STATS.NAME
            + " ("  + TABLE_STATS.COL_TEST_ID           + " INT, "
                    + TABLE_STATS.COL_REPORT_TYPE       + " INT, "
                    + TABLE_STATS.COL_MACHINE_NAME      + " VARCHAR, "
                    + TABLE_STATS.COL_PROFILE_NAME      + " VARCHAR, "
                    + TABLE_STATS.COL_SUITE_NAME        + " VARCHAR, "
                    + TABLE_STATS.COL_TEST_INDEX        + " INT, "
                    + TABLE_STATS.COL_TEST_NAME         + " VARCHAR, "
                    + TABLE_STATS.COL_FAILURE_COUNT     + " BIGINT, "


                    + TABLE_STATS.COL_EXE_TIME_MIN      + " BIGINT, "
                    + TABLE_STATS.COL_EXE_TIME_MAX      + " BIGINT, "
                    + TABLE_STATS.COL_EXE_TIME_COUNT    + " BIGINT, "
                    + TABLE_STATS.COL_EXE_TIME_SUM      + " BIGINT, "
                    + TABLE_STATS.COL_EXE_TIME_SUM_OF_SQUARES + " DOUBLE, "

                    + TABLE_STATS.COL_NET_TIME_MIN      + " BIGINT, "
                    + TABLE_STATS.COL_NET_TIME_MAX      + " BIGINT, "
                    + TABLE_STATS.COL_NET_TIME_COUNT    + " BIGINT, "
                    + TABLE_STATS.COL_NET_TIME_SUM      + " BIGINT, "
                    + TABLE_STATS.COL_NET_TIME_SUM_OF_SQUARES + " DOUBLE, "

                    + TABLE_STATS.COL_REQ_SIZE_MIN      + " BIGINT, "
                    + TABLE_STATS.COL_REQ_SIZE_MAX      + " BIGINT, "
                    + TABLE_STATS.COL_REQ_SIZE_COUNT    + " BIGINT, "
                    + TABLE_STATS.COL_REQ_SIZE_SUM      + " BIGINT, "
                    + TABLE_STATS.COL_REQ_SIZE_SUM_OF_SQUARES + " DOUBLE, "

                    + TABLE_STATS.COL_RESP_SIZE_MIN     + " BIGINT, "
                    + TABLE_STATS.COL_RESP_SIZE_MAX     + " BIGINT, "
                    + TABLE_STATS.COL_RESP_SIZE_COUNT   + " BIGINT, "
                    + TABLE_STATS.COL_RESP_SIZE_SUM     + " BIGINT, "
                    + TABLE_STATS.COL_RESP_SIZE_SUM_OF_SQUARES + " DOUBLE, "

                    + TABLE_STATS.COL_SEND_TIME_MIN       + " BIGINT, "
                    + TABLE_STATS.COL_SEND_TIME_MAX       + " BIGINT, "
                    + TABLE_STATS.COL_SEND_TIME_COUNT     + " BIGINT, "
                    + TABLE_STATS.COL_SEND_TIME_SUM       + " BIGINT, "
                    + TABLE_STATS.COL_SEND_TIME_SUM_OF_SQUARES + " DOUBLE, "

                    + TABLE_STATS.COL_RECEIVE_TIME_MIN    + " BIGINT, "
                    + TABLE_STATS.COL_RECEIVE_TIME_MAX    + " BIGINT, "
                    + TABLE_STATS.COL_RECEIVE_TIME_COUNT  + " BIGINT, "
                    + TABLE_STATS.COL_RECEIVE_TIME_SUM    + " BIGINT, "
                    + TABLE_STATS.COL_RECEIVE_TIME_SUM_OF_SQUARES + " DOUBLE, "

                    + TABLE_STATS.COL_SERVER_TIME_MIN     + " BIGINT, "
                    + TABLE_STATS.COL_SERVER_TIME_MAX     + " BIGINT, "
                    + TABLE_STATS.COL_SERVER_TIME_COUNT   + " BIGINT, "
                    + TABLE_STATS.COL_SERVER_TIME_SUM     + " BIGINT, "
                    + TABLE_STATS.COL_SERVER_TIME_SUM_OF_SQUARES + " DOUBLE )";

        try {
            statement = getConnection().prepareStatement(createStatsQuery);
            statement.execute();
        } finally {
            statement.close();
        }

        // TIME is INT, so insertInternalChannel narrows the long collection time to int before
        // binding it.
        String createInternalChannelsQuery = CREATE_TABLE
            + TABLE_INTERNAL_CHANNELS.NAME
            + " ("  + TABLE_INTERNAL_CHANNELS.COL_TIME       + " INT,"
                    + TABLE_INTERNAL_CHANNELS.COL_MACHINE_ID + " INT,"
                    + TABLE_INTERNAL_CHANNELS.COL_PROFILE_ID + " INT,"
                    + TABLE_INTERNAL_CHANNELS.COL_TEST_ID    + " INT,"
                    + TABLE_INTERNAL_CHANNELS.COL_START_COUNT+ " INT,"
                    + TABLE_INTERNAL_CHANNELS.COL_COMPL_COUNT+ " INT,"
                    + TABLE_INTERNAL_CHANNELS.COL_ERROR_COUNT+ " INT,"
                    + TABLE_INTERNAL_CHANNELS.COL_AGENT_COUNT+ " INT,"
                    + TABLE_INTERNAL_CHANNELS.COL_MIN_EXEC_TIME+ " INT,"
	                + TABLE_INTERNAL_CHANNELS.COL_MAX_EXEC_TIME+ " INT,"
         	        + TABLE_INTERNAL_CHANNELS.COL_EXEC_TIME_SUM + " BIGINT)";
        try {
            statement = getConnection().prepareStatement(createInternalChannelsQuery);
            statement.execute();
        } finally {
            statement.close();
        }
        
        // SUCCESS is a BOOLEAN derived from the hit state. extractAllHits turns it back into state
        // 0 or 1.
        String createHitsQuery = CREATE_TABLE
            + TABLE_HITS.NAME
            + " (" + TABLE_HITS.COL_MACHINE_ID   + " INT,"
                   + TABLE_HITS.COL_PROFILE_ID + " INT,"
                   + TABLE_HITS.COL_TEST_ID    + " INT,"
                   + TABLE_HITS.COL_START_TIME    + " INT,"
                   + TABLE_HITS.COL_RUN_TIME    + " INT,"
                   + TABLE_HITS.COL_SUCCESS    + " BOOLEAN)";
        try {
            statement = getConnection().prepareStatement(createHitsQuery);
            statement.execute();
        } finally {
            statement.close();
        }
        
        // ID is a plain INTEGER rather than IDENTITY, because insertMonitors supplies its own
        // running index.
        String createMonitorsQuery = CREATE_TABLE
            + TABLE_MONITORS.NAME
            + " ("  + TABLE_MONITORS.COL_ID         + " INTEGER, "
                    + TABLE_MONITORS.COL_HOST_NAME  + " VARCHAR, "
                    + TABLE_MONITORS.COL_CHANNEL_ID + " VARCHAR, "
                    + TABLE_MONITORS.COL_TITLE      + " VARCHAR)";
        try {
            statement = getConnection().prepareStatement(createMonitorsQuery);
            statement.execute();
        } finally {
            statement.close();
        }


        // BINARY holds the bytes produced by writeOn for the descriptor and view-config blobs.
        String createBlobsQuery = CREATE_TABLE + TABLE_BLOBS.NAME + " (" 
                                      + TABLE_BLOBS.COL_BLOB_NAME + " VARCHAR, "
                                      + TABLE_BLOBS.COL_BLOB_VALUE + " BINARY)";
        try {
            statement = getConnection().prepareStatement(createBlobsQuery);
            statement.execute();
        } finally {
            statement.close();
        }

        // REPORT holds a serialized TestReport. COMPLETION_TIME is the value getErrorOutputs
        // range-filters on.
        String createDetailedOutputsQuery = CREATE_TABLE
                + TABLE_DETAILED_OUTPUTS.NAME
                + " ("  + TABLE_DETAILED_OUTPUTS.COL_MACHINE_ID    + " INT,"
                        + TABLE_DETAILED_OUTPUTS.COL_PROFILE_ID    + " INT,"
                        + TABLE_DETAILED_OUTPUTS.COL_TEST_ID    + " INT,"
                        + TABLE_DETAILED_OUTPUTS.COL_COMPLETION_TIME + " INT,"
                        + TABLE_DETAILED_OUTPUTS.COL_REPORT       + " BINARY)";
        try {
            statement = getConnection().prepareStatement(createDetailedOutputsQuery);
            statement.execute();
        } finally {
            statement.close();
        }
    }

//  ===========================================================================
    protected void prepareStatements() throws java.sql.SQLException {
        // These three selects feed getMachineMap, getProfileMap and getTestMap, which re-execute
        // them each time a map is needed.
        String selectMachinesQuery = "SELECT * FROM "
            + TABLE_MACHINES.NAME;
        getMachineIDs = getConnection().prepareStatement(selectMachinesQuery);

        String selectProfilesQuery = "SELECT * FROM "
            + TABLE_PROFILES.NAME;
        getProfileIDs = getConnection().prepareStatement(selectProfilesQuery);

        String selectTestsQuery = "SELECT * FROM "
            + TABLE_TESTS.NAME;
        getTestIDs = getConnection().prepareStatement(selectTestsQuery);

        // NULL in the first position lets the IDENTITY column assign the new row's ID.
        String insertMachineQuery = "INSERT INTO "
            + TABLE_MACHINES.NAME + " VALUES (NULL,?)";
        insertMachineID = getConnection().prepareStatement(insertMachineQuery);

        String insertProfileQuery = "INSERT INTO "
            + TABLE_PROFILES.NAME + " VALUES (NULL,?)";
        insertProfileID = getConnection().prepareStatement(insertProfileQuery);

        String insertTestQuery = "INSERT INTO "
            + TABLE_TESTS.NAME + " VALUES (NULL,?,?,?)";
        insertTestID = getConnection().prepareStatement(insertTestQuery);

        // Eleven placeholders, one for each INTERNAL_CHANNELS column, bound by position in
        // insertInternalChannel.
        String insertInternalChannelsQuery = "INSERT INTO "
            + TABLE_INTERNAL_CHANNELS.NAME + " VALUES (?,?,?,?,?,?,?,?,?,?,?)";
        insertInternalChannel = getConnection().prepareStatement(insertInternalChannelsQuery);

        // There are 43 placeholders: 8 fixed columns plus seven LongStats blocks of 5.
        String insertStatsQuery = "INSERT INTO "
            + TABLE_STATS.NAME + " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        addStatsTestEntry
            = getConnection().prepareStatement(insertStatsQuery);

        // Six placeholders in HITS column order: machine, profile, test, start time, run time,
        // success.
        String insertHitsQuery = "INSERT INTO "
            + TABLE_HITS.NAME + " VALUES (?,?,?,?,?,?)";
        addHit = getConnection().prepareStatement(insertHitsQuery);
        
        String insertMonitorsQuery = "INSERT INTO "
            + TABLE_MONITORS.NAME + " VALUES (NULL,?,?,?)";
        insertMonitorID = getConnection().prepareStatement(insertMonitorsQuery);

        String selectMonitorQuery = "SELECT " 
                + TABLE_MONITORS.COL_ID + " FROM " + TABLE_MONITORS.NAME
                + " WHERE  " + TABLE_MONITORS.COL_HOST_NAME + " = ? AND "
                + TABLE_MONITORS.COL_CHANNEL_ID  + " = ?";
        selectMonitor = getConnection().prepareStatement(selectMonitorQuery);

        String insertDetailedOutputsQuery = "INSERT INTO "
            + TABLE_DETAILED_OUTPUTS.NAME + " VALUES(?,?,?,?,?)";
        addDetailedOutput = getConnection().prepareStatement(insertDetailedOutputsQuery);
    }

//  ===========================================================================
    /** 
     * @return Map[] of machine IDs, profile IDs and test IDs
     */
    protected Map[] getFilterIDs(ClusterOutput clOut) throws SQLException, SimulationOutputException {
        // Gathers the machine, profile and test identities found in this collection, inserts the
        // ones not yet stored, and then returns freshly read inverted maps, so rows inserted here
        // already have their IDs.
        Vector newMachines = new Vector();
        Vector newProfiles = new Vector();
        Vector newTests = new Vector();
        Vector newTestIDs = new Vector();
        Enumeration instEnum = clOut.getInstanceOutputs();
        while (instEnum.hasMoreElements()) {
            InstanceOutput iout = (InstanceOutput)instEnum.nextElement();
            MergedInstanceOutput miout = iout.getMergedOutput();
            newMachines.add(miout.getInstanceID());
            Iterator profIter = miout.getProfileIDs().iterator();
            while (profIter.hasNext()) {
                ProfileOutput pout = miout.getProfileOutput(profIter.next().toString());
                // Profiles are deduplicated by name. Tests are deduplicated by the string form of
                // their ID, and newTests keeps the first report seen for each ID.
                if (!newProfiles.contains(pout.getProfileID()))
                    newProfiles.add(pout.getProfileID());
                Enumeration runnableEnum = pout.getOutputs();
                while (runnableEnum.hasMoreElements()) {
                    SimRunnableOutput so = (SimRunnableOutput)runnableEnum.nextElement();
                    if (so instanceof TestReport) {
                        TestReport tr = (TestReport)so;
                        if (!newTestIDs.contains(tr.getID().toString())) {
                            newTestIDs.add(tr.getID().toString());
                            newTests.add(tr);
                        }
                    }
                }
            }
        }

        // Names already in MACHINES are left alone. Each missing name gets a new row whose ID
        // comes from IDENTITY.
        Vector existingMachines = getMachines();
        Vector missingMachines = getMissingFilterValues(newMachines,
            existingMachines);

        Iterator iter = missingMachines.iterator();
        while (iter.hasNext()) {
            insertMachineID.setString(1, iter.next().toString());
            insertMachineID.execute();
        }

        Vector existingProfiles = getProfiles();
        Vector missingProfiles = getMissingFilterValues(newProfiles,
            existingProfiles);

        iter = missingProfiles.iterator();
        while (iter.hasNext()) {
            insertProfileID.setString(1, iter.next().toString());
            insertProfileID.execute();
        }

// fixme - getTests should return a collection of TestReport objects
// rather than test id strings.
        Collection existingTests = getTestMap(false).values();
// construct a missing collection
        Vector missingTests = new Vector();
        // A new test counts as existing when its ID equals the ID of a report rebuilt from TESTS.
        // This compares every new test with every stored one.
        Iterator newIter = newTests.iterator();
        while (newIter.hasNext()) {
            TestReport newTr = (TestReport)newIter.next();
            boolean found = false;
            Iterator exIter = existingTests.iterator();
            while (exIter.hasNext()) {
                TestReport exTr = (TestReport)exIter.next();
                if (newTr.getID().equals(exTr.getID())) {
                    found = true;
                    break;
                }
            }
            if (!found) missingTests.add(newTr);
        }

        iter = missingTests.iterator();
        while (iter.hasNext()) {
            TestReport tr = (TestReport)iter.next();
            // Binds name, index and parent name in the column order of TESTS, behind the NULL ID.
            insertTestID.setString(1, tr.getName());
            insertTestID.setInt(2, tr.getIndex());
            insertTestID.setString(3, tr.getParentName());
            insertTestID.execute();
        }

        // Order is machine, profile, test. getIDs indexes the array by those positions.
        Map[] idMaps = { getMachineMap(true),
                         getProfileMap(true),
                         getTestMap(true)};
        return idMaps;
    }
    
//  ===========================================================================
    protected void insertMonitorID(String hostName, CounterValue cv) throws java.sql.SQLException {
            // Adds one MONITORS row for a host and counter, with NULL as ID, through the statement
            // prepared in setUp.
            insertMonitorID.setString(1, hostName);
            insertMonitorID.setString(2, cv.getID());
            insertMonitorID.setString(3, cv.getTitle());
            insertMonitorID.execute();
    }

//  ===========================================================================
    protected String getCounterID(String hostName, CounterValue cv) {
        // Joins host and counter ID with a colon. For example, host web1 and counter cpu give
        // web1:cpu.
        return hostName+":"+cv.getID();
    }
    
//  ===========================================================================
    protected Vector getMissingFilterValues(Vector newOnes, Vector existingOnes) {
        // Keeps the order of newOnes and compares with equals. A value repeated in newOnes that is
        // absent from existingOnes appears in the result once for each repetition.
        Vector missing = new Vector();
        Iterator iter = newOnes.iterator();
        while (iter.hasNext()) {
            Object o = iter.next();
            if (!existingOnes.contains(o)) missing.add(o);
        }
        return missing;
    }

//  ===========================================================================
    protected LongStats selectLongMinMaxAvg(int startCol, ResultSet rs)
                throws java.sql.SQLException {
        // Reads the five consecutive columns of one statistics block, in the same order
        // insertLongMinMaxAvg writes them. For example, startCol 14 reads columns 14 to 18.
        long min = rs.getLong(startCol);
        long max = rs.getLong(startCol+1);
        long count = rs.getLong(startCol+2);
        long sum = rs.getLong(startCol+3);
        double sumOfSquares = rs.getDouble(startCol+4);
        LongStats stat = new LongStats(min, max, count, sum, sumOfSquares);
        return stat;
    }

//  ===========================================================================
    /**
     * @return test id of the row in TABLE_TESTS.NAME table that matches given tr
     */
    protected int getTestID(TestReport tr) throws java.sql.SQLException {
        // Values are inlined as literals. Text is quote-escaped, and the index is compared as a
        // quoted literal against the INT column.
        String query = "SELECT " + TABLE_TESTS.COL_TEST_ID
            + " FROM " + TABLE_TESTS.NAME
            + " WHERE " + TABLE_TESTS.COL_TEST_NAME + " = '" + escapeSqlString(tr.getName()) + "'"
            + " AND " + TABLE_TESTS.COL_TEST_INDEX + " = '" + tr.getIndex() + "'"
            + " AND " + TABLE_TESTS.COL_PARENT_NAME + " = '" + escapeSqlString(tr.getParentName()) + "'";
        // Stays -1 when no row matches. When several rows match, the last one read wins.
        int id = -1;
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            ps = getConnection().prepareStatement(query);
            rs = ps.executeQuery();
            while (rs.next()) { // fixme - test for sanity if more than one row is returned
                id = rs.getInt(1);
            }

        } finally {
            try {
                if(ps!=null) {
                    ps.close();
                }
            } finally {
                if(rs!=null) {
                    rs.close();
                }
            }
        }
        
        return id;
    }

    protected void insertStatsEntry(TestReport tr, String machineName, String profileName) throws java.sql.SQLException {
            // Binds parameters 1 and 3 to 8 here, and the report type in parameter 2 in the branch
            // below. Then the seven 5-column blocks are bound from parameter 9 onward, so all 43
            // placeholders are set before execute.
            addStatsTestEntry.setInt(1, getTestID(tr));
            addStatsTestEntry.setString(3, machineName);
            addStatsTestEntry.setString(4, profileName);
            addStatsTestEntry.setString(5, tr.getParentName());
            addStatsTestEntry.setInt(6, tr.getIndex());
            addStatsTestEntry.setString(7, tr.getName());
            addStatsTestEntry.setLong(8, tr.getFailureCount());

            LongStats stat = tr.getExecTime();
            // Exec time takes parameters 9 to 13. nextCol then advances by 5 per block: 14, 19,
            // 24, 29, 34, 39, ending at 44 after the seventh block.
            int nextCol = insertLongMinMaxAvg(stat, 9);

            if (tr instanceof SOAPRPCToolTestReport)
            {
                addStatsTestEntry.setInt(2, REPORT_TYPE_SOAP);
                
                SOAPRPCToolTestReport soapReport = (SOAPRPCToolTestReport)tr;

                // Ping time goes in the second block, the NET_TIME columns, where getStatReports
                // reads it back.
                stat = soapReport.getPingTime();
                nextCol = insertLongMinMaxAvg(stat, nextCol);

                stat = soapReport.getRequestSize();
                nextCol = insertLongMinMaxAvg(stat, nextCol);

                stat = soapReport.getResponseSize();
                nextCol = insertLongMinMaxAvg(stat, nextCol);

                stat = soapReport.getSendTime();
                nextCol = insertLongMinMaxAvg(stat, nextCol);

                stat = soapReport.getReceiveTime();
                nextCol = insertLongMinMaxAvg(stat, nextCol);

                stat = soapReport.getServerTime();
                nextCol = insertLongMinMaxAvg(stat, nextCol);
            }
            else
            {
                addStatsTestEntry.setInt(2, REPORT_TYPE_TEST);
                // The remaining blocks are written as empty statistics.
                nextCol = insertLongMinMaxAvg(new LongStats(0, 0, 0, 0, 0), nextCol);
                nextCol = insertLongMinMaxAvg(new LongStats(0, 0, 0, 0, 0), nextCol);
                nextCol = insertLongMinMaxAvg(new LongStats(0, 0, 0, 0, 0), nextCol);
                nextCol = insertLongMinMaxAvg(new LongStats(0, 0, 0, 0, 0), nextCol);
                nextCol = insertLongMinMaxAvg(new LongStats(0, 0, 0, 0, 0), nextCol);
                nextCol = insertLongMinMaxAvg(new LongStats(0, 0, 0, 0, 0), nextCol);
            }
            addStatsTestEntry.execute();
        }

//  ===========================================================================
    protected int insertLongMinMaxAvg(LongStats stat, int startCol)
    throws java.sql.SQLException {
        // Binds one statistics block and returns the first parameter after it. For example,
        // startCol 9 fills 9 to 13 and returns 14.
        addStatsTestEntry.setLong(startCol, stat.getMin());
        addStatsTestEntry.setLong(startCol+1, stat.getMax());
        addStatsTestEntry.setLong(startCol+2, stat.getCount());
        addStatsTestEntry.setLong(startCol+3, stat.getSum());
        addStatsTestEntry.setDouble(startCol+4, stat.getSumOfSquares());
        return startCol+5;
    }

//  ===========================================================================
    /**
     * @param idMaps Map[] containing machine, profile and test ID mappings.
     * @return Integer[] containing the index of each object from idMaps.
     */
    protected Integer[] getIDs(Map[] idMaps, String machineName, 
                String profileName, TestReport tr) throws SimulationOutputException {
        // Turns names into database IDs through the inverted maps. A name with no entry gives
        // null, which is not an Integer, so the call fails with the message Invalid type: null.
        // The test ID is resolved only when a report is given, and otherwise stays null.
        Integer[] ids = new Integer[3];
        String errorPrefix = "Invalid type: ";
        
        Object machineID = idMaps[0].get(machineName);
        if ((machineID instanceof Integer)) {
            ids[0] = (Integer)machineID;
        } else {
            throw new SimulationOutputException(errorPrefix + machineID);
        }

        Object profileID = idMaps[1].get(profileName);
        if ((profileID instanceof Integer)) {
            ids[1] = (Integer)profileID;
        } else {
            throw new SimulationOutputException(errorPrefix + profileID);
        }

        if (tr != null) {
            Object testID = idMaps[2].get(tr.getID());
            if ((testID instanceof Integer)) {
                ids[2] = (Integer)testID;
            } else {
                throw new SimulationOutputException(errorPrefix + testID);
            }
        }

        return ids;
    }

//  ===========================================================================
    /**
     * @param idMaps Map[] containing machine, profile and test ID mappings.
     * @param hitMap Map from single output IDs to their test reports.
     */
    protected void insertHit(SingleOutput hit, Map[] idMaps, Map hitMap, 
                    String machineName, String profileName) throws java.sql.SQLException, SimulationOutputException {

        TestReport tr = null;
        // The hit's numeric ID is boxed to match the Integer keys of hitMap. A hit with no
        // TestReport entry is stored with a NULL TEST_ID.
        Object o = hitMap.get(new Integer(hit.getID()));
        if(o instanceof TestReport) {
            tr = (TestReport)o;
        }
        Integer[] ids = getIDs(idMaps, machineName, profileName, tr);
 
        // The Integer IDs are unboxed here. The test ID is checked first, because it may be null.
        addHit.setInt(1, ids[0]);
        addHit.setInt(2, ids[1]);
        if (ids[2] != null) addHit.setInt(3, ids[2]);
        else addHit.setNull(3, java.sql.Types.INTEGER);
        addHit.setInt(4, hit.getStartTime());
        addHit.setInt(5, hit.getExeTime());
        // state 0 means a successful hit
        addHit.setBoolean(6, (hit.getState() == 0));
        addHit.execute();
    }

//  ===========================================================================
    protected void insertDetailedOutput(TestReport tr, Map[] idMaps,
                    String machineName, String profileName) throws java.sql.SQLException, SimulationOutputException {
        // Called only with a report, so getIDs resolves all three IDs and ids[2] is not null when
        // unboxed.
        Integer[] ids = getIDs(idMaps, machineName, profileName, tr);
        addDetailedOutput.setInt(1, ids[0]);
        addDetailedOutput.setInt(2, ids[1]);
        addDetailedOutput.setInt(3, ids[2]);

        // Completion time is the start time plus the minimum execution time.
        addDetailedOutput.setLong(4, tr.getRelativeStartTime() + tr.getExecTime().getMin());
        try {
            // The report is serialized through its own writeOn into memory. The stream is closed
            // in finally, even when writeOn fails, and the bytes are taken only after that.
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            SerializationOutput out = new ObjectSerializationOutputStream(bos);
            try {
                tr.writeOn(out);
            } finally {
                out.close();
            }
            addDetailedOutput.setBytes(5, bos.toByteArray());
        } catch (IOException e) {
            throw new SimulationOutputException(e.getMessage(), e);
        }
        addDetailedOutput.execute();
    }

//  ===========================================================================
    /** 
     * @param filter The filter is not applied if null is passed in.
     */
    public Vector extractAllHits(OutputFilter filter) throws SimulationOutputException {
        Vector hits = new Vector();
        String query = null;
        // No filter: every hit, ordered by start time.
        if (filter == null) {
            String selectPrefix = "SELECT * FROM ";
            String orderPrefix = " ORDER BY ";
            query = selectPrefix + TABLE_HITS.NAME + orderPrefix + TABLE_HITS.COL_START_TIME;
        } else {
            try {
                String[] filters = getAcceptedFilters(filter);
                String selectPrefix = "SELECT * FROM ";
                String orderPrefix = "ORDER BY ";
                String whereKeyword = " WHERE ";
                String andKeyword = ") AND ";
                String inKeyword = " IN (";
                String braceSuffix = ") ";
                // For example, lists 0,1 and 2 and 5 give SELECT * FROM HITS WHERE MACHINE_ID IN
                // (0,1) AND PROFILE_ID IN (2) AND TEST_ID IN (5) ORDER BY START_TIME. Hits with a
                // NULL TEST_ID do not satisfy an IN clause, so a filter excludes them.
                query = selectPrefix + TABLE_HITS.NAME
                    + whereKeyword
                    + TABLE_HITS.COL_MACHINE_ID   + " IN (" + filters[0] +andKeyword
                    + TABLE_HITS.COL_PROFILE_ID + inKeyword + filters[1] +andKeyword
                    + TABLE_HITS.COL_TEST_ID + inKeyword + filters[2] +braceSuffix
                    + orderPrefix+ TABLE_HITS.COL_START_TIME;
            } catch (java.sql.SQLException e) {
                throw new SimulationOutputException(e.getMessage(), e);
            }
        }
        try {
            PreparedStatement ps = null;
            ResultSet rs = null;
            try {
                ps = getConnection().prepareStatement(query);
                rs = executeQuery(ps);
                // Inter-invocation time is the start-time gap to the previous hit in result order,
                // across all machines and profiles. For example, starts 100 and 250 give 150. The
                // first hit gets none.
                SingleOutput prevHit = null;
                while (rs.next()) {
                    int machineID = rs.getInt(1);
                    int profileID = rs.getInt(2);
                    // A NULL TEST_ID reads back as 0 through getInt.
                    int testID = rs.getInt(3);
                    int startTime = rs.getInt(4);
                    int exeTime = rs.getInt(5);
                    boolean success = rs.getBoolean(6);
                    SingleOutput hit = new SingleOutput();
                    hit.setID(testID);
                    // The casts keep the low 16 bits, so an ID of 32768 would become -32768.
                    hit.setInstanceID((short)machineID);
                    hit.setProfileID((short)profileID);
                    hit.setStartTime(startTime);
                    hit.setExeTime(exeTime);
		            // Mirrors insertHit: true becomes state 0 and false becomes 1. Any nonzero
		            // state written earlier therefore reads back as 1.
		            hit.setState((success ? (short) 0 : (short) 1));
                    if (prevHit != null) {
                        hit.setInterInvocationTime(startTime - prevHit.getStartTime());
                    }
                    hits.add(hit);
                    prevHit = hit;
                }
            } finally {
                // Errors from closing the statement are swallowed so the ResultSet close still
                // runs.
                if (ps!=null) {
                    try{ps.close();} catch(SQLException e) {}
                }
                if (rs!=null) {
                    rs.close();
                }
            }
        } catch (java.sql.SQLException e) {
            throw new SimulationOutputException(e.getMessage(), e);
        }
        return hits;
    }

//  ===========================================================================
    protected void insertInternalChannel(TestReport tr, int agentCount,
        long collectionTime, Map[] idMaps,
        String machineName, String profileName) throws java.sql.SQLException, SimulationOutputException {

        // One channel row per report per collection. The start count is the run count, the
        // completed count is the number of exec-time samples, and the error count is the failure
        // count. Long values are narrowed to the INT columns, except the exec-time sum, which
        // stays BIGINT.
        Integer[] ids = getIDs(idMaps, machineName, profileName, tr);
        insertInternalChannel.setInt(1, (int)collectionTime);
        insertInternalChannel.setInt(2, (int)ids[0]);
        insertInternalChannel.setInt(3, (int)ids[1]);
        insertInternalChannel.setInt(4, (int)ids[2]);
        insertInternalChannel.setInt(5, (int)tr.getRunCount());
        insertInternalChannel.setInt(6, (int)tr.getExecTime().getCount());
        insertInternalChannel.setInt(7, (int)tr.getFailureCount());
        insertInternalChannel.setInt(8, agentCount);
        insertInternalChannel.setInt(9, (int)tr.getExecTime().getMin());
        insertInternalChannel.setInt(10, (int)tr.getExecTime().getMax());
        insertInternalChannel.setLong(11, tr.getExecTime().getSum());
        
        insertInternalChannel.execute();
    }

    protected String getChannelPath(MonitorOutput mOut, CounterValue cVal) {
        // Key into monitorMap. For example, monitor m1 and counter cpu give m1/cpu.
        return mOut.getID() + "/" + cVal.getID();
    }
    
//  ===========================================================================
    protected void insertMonitors(MonitorGroupOutput mgOut, long time) throws SQLException {
        // Works in two modes, chosen by whether EXTERNAL_CHANNELS exists yet. If it does not, this
        // call rebuilds MONITORS and monitorMap, creates the table with one column per counter,
        // and prepares its insert, without writing values. If it does, this call writes one row of
        // the current counter values.
        if (mgOut == null) return;

        DatabaseMetaData meta = source.getConnection().getMetaData();
        String[] types = new String[]{"TABLE"};
        ResultSet tabRs = null;
        String tableType = "TABLE";
        boolean tableFound = false;
        try {
            // Column 3 of the getTables result is the table name. It is compared exactly with
            // EXTERNAL_CHANNELS, case included.
            tabRs = meta.getTables(null, null, null, types);
            while (tabRs.next()) {
                if (tabRs.getString(3).equals(TABLE_EXTERNAL_CHANNELS.NAME)) {
                    tableFound = true;
                    break;
                }
            }
        } finally {
            if (tabRs != null) tabRs.close();
        }

        if (!tableFound) {
            // The map is replaced and MONITORS is emptied so the indexes assigned below start at 0
            // and match the new columns.
            monitorMap = new Hashtable();

            PreparedStatement deleteStmt = null;
            try {
                String deleteQuery = "DELETE FROM " + TABLE_MONITORS.NAME;
                deleteStmt = getConnection().prepareStatement(deleteQuery);
                deleteStmt.execute();
            } finally {
                try {
                    if (deleteStmt != null) deleteStmt.close();
                } catch (SQLException e) {}
            }
            
            PreparedStatement insertStmt = null;
            
            try {
                // ID is given explicitly as the running index i, which also becomes the counter's
                // monitorMap value. For example, the second counter seen gets 1.
                String insertQuery = "INSERT INTO " + TABLE_MONITORS.NAME + " VALUES(?,?,?,?)";
                insertStmt = getConnection().prepareStatement(insertQuery);
                int i = 0;
                Iterator monIter = mgOut.getOutputs();
                while (monIter.hasNext()) {
                    MonitorOutput mOut = (MonitorOutput)monIter.next();
                    Iterator valIter = mOut.getValues();
                    while (valIter.hasNext()) {
                        CounterValue cv = (CounterValue)valIter.next();
                        insertStmt.setInt(1, i);
                        insertStmt.setString(2, mOut.getID());
                        insertStmt.setString(3, cv.getID());
                        insertStmt.setString(4, cv.getTitle());
                        insertStmt.execute();
        
                        monitorMap.put(getChannelPath(mOut, cv), new Integer(i));
                        i++;
                    }
                }
            } finally {
                try {
                    if (insertStmt != null) insertStmt.close();
                } catch (SQLException e) {}
            }
            
            Vector ids = new Vector();
            PreparedStatement idStmt = null;
            ResultSet rs = null;
            try {
                // The IDs are read back from the table just filled, and each one becomes a column
                // named C plus its ID.
                String selectIdsQuery = "SELECT ID FROM MONITORS";
                idStmt = getConnection().prepareStatement(selectIdsQuery);
                rs = idStmt.executeQuery();
                
                while (rs.next()) {
                    ids.add(new Integer(rs.getInt(1)));
                }
            } finally {
                if (rs != null ) {
                    try {
                        rs.close();
                    } catch (SQLException e) {}
                }
                
                if (idStmt != null) {
                    idStmt.close();
                }
            }
            
            // Builds the column list from the MONITORS IDs in the order the query returned them.
            // For example, IDs 0 and 1 give "C0 FLOAT, C1 FLOAT".
            String floatType = "FLOAT";
            StringBuffer colNames = new StringBuffer();
            Iterator iter = ids.iterator();
            while (iter.hasNext()) {
                colNames.append("C" + iter.next());
                colNames.append(" " + floatType);
                if (iter.hasNext()) colNames.append(", ");
            }
            
            // TIME comes first, so counter columns start at position 2.
            String createQuery = CREATE_TABLE + TABLE_EXTERNAL_CHANNELS.NAME + " (TIME INT, " + colNames.toString() + ")";
            PreparedStatement createStmt = null;
            try {
                createStmt = getConnection().prepareStatement(createQuery);
                createStmt.execute();
            } finally {
                try {
                    if (createStmt != null) createStmt.close();
                } catch (SQLException e) {}
            }
    
            
            // One placeholder for TIME plus one for each monitorMap entry. For example, 2 counters
            // give ?,?,?.
            StringBuffer insertColumns = new StringBuffer();
            insertColumns.append("?");
            for (int i = 0; i < monitorMap.size(); i++)
               insertColumns.append(",?");
            
            String insertChannelsQuery = "INSERT  INTO " + TABLE_EXTERNAL_CHANNELS.NAME + " VALUES (" + insertColumns + ")";
    
            insertExternalChannels = getConnection().prepareStatement(insertChannelsQuery);
            
        } else {
            // Values are keyed by counter index. Counters that were not present when the table was
            // created have no index and are dropped.
            Hashtable monValues = new Hashtable();
            Iterator monIter = mgOut.getOutputs();
            while (monIter.hasNext()) {
                MonitorOutput mOut = (MonitorOutput)monIter.next();
                Iterator valIter = mOut.getValues();
                while (valIter.hasNext()) {
                    CounterValue cv = (CounterValue)valIter.next();
                    Object o = monitorMap.get(getChannelPath(mOut, cv));
                    if (o != null) {
                        monValues.put(o, cv.getValue());
                    }    
                } 
            }
    
            insertExternalChannels.setInt(1, (int)time);
            
            // Counter index i goes to parameter i+2, after TIME. A counter without a value in this
            // collection is written as 0.
            for (int i = 0; i < monitorMap.size(); i++) {
                Object o = monValues.get(new Integer(i));
                if (o != null) {
                    insertExternalChannels.setFloat(i+2, ((Number)o).floatValue());
                } else {
                    insertExternalChannels.setFloat(i+2, 0);
                }
            }
            insertExternalChannels.execute();
        }
    }

//  ===========================================================================
    protected Object extractBlob(String name, Class klass) throws SimulationOutputException {
        Object blob = null;
        // The blob is found by name. If several rows share the name, the first row returned is
        // used.
        String query = "SELECT " + TABLE_BLOBS.COL_BLOB_VALUE +
                       " FROM " + TABLE_BLOBS.NAME +
                       " WHERE " + TABLE_BLOBS.COL_BLOB_NAME + " = ?";
        try {
            ResultSet rs = null;
            PreparedStatement ps = null;
            try {
                ps = getConnection().prepareStatement(query);
                ps.setString(1, name);
                rs = executeQuery(ps);
                rs.next();
                byte[] blobBytes = rs.getBytes(1);
                Class[] paramTypes = new Class[1];
                paramTypes[0] = ObjectInput.class;
                // readFrom is looked up on the expected class and its superclasses, and is invoked
                // with a null target because it is static.
                Method readFrom = getMetodFromHierarchy(klass, READ_FROM, paramTypes);
                ByteArrayInputStream bis = new ByteArrayInputStream(blobBytes);
                SerializationInput in = new ObjectSerializationInputStream(bis);
                if(readFrom!=null) {
                    blob = readFrom.invoke(null, new Object[] {in});
                }
        } finally {
                if (ps != null) {
                    try { ps.close(); } catch (SQLException e) {}
                }
                if (rs != null) {
                    rs.close();
                }
            }
        } catch (Exception e) {
            throw new SimulationOutputException(e.getMessage(), e);
        }
        return blob;
    }

//  ===========================================================================
    protected Method getMetodFromHierarchy(Class klass, String methodName, Class[] paramTypes) throws NoSuchMethodException {
        // Walks up from klass with getDeclaredMethod, so methods of any visibility match, but the
        // parameter types must match exactly. Past the top of the chain it throws
        // NoSuchMethodException.
        Method method = null;
        while (method == null) {
            try {
                method = klass.getDeclaredMethod(methodName, paramTypes);
            } catch (NoSuchMethodException e) {
                klass = klass.getSuperclass();
                if (klass == null) throw new NoSuchMethodException(METHOD_NOT_FOUND + methodName);
            }
        }
        return method;
    }
    
//  ===========================================================================
    protected void insertBlob(String name, Object blob) throws SimulationOutputException {
        // Each call appends a row. Storing the same name twice leaves two rows, and extractBlob
        // reads only the first one returned.
        String query = "INSERT INTO " + TABLE_BLOBS.NAME + " VALUES (?,?)";
        Class[] paramTypes = new Class[1];
        paramTypes[0] = ObjectOutput.class;
        try {
            // The lookup uses the object's runtime class. A null blob fails here and ends up as a
            // SimulationOutputException through the catch below.
            Class klass = blob.getClass();
            Method writeOn = getMetodFromHierarchy(klass, WRITE_ON, paramTypes);
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            SerializationOutput out = new ObjectSerializationOutputStream(buffer);
            try {
                // writeOn is invoked on the object itself, and its output is buffered in memory
                // before the insert.
                writeOn.invoke(blob, new Object[] {out});
            } finally {
                out.close();
            }
            PreparedStatement ps = null;
            try {
                ps = getConnection().prepareStatement(query);
                ps.setString(1, name);
                ps.setBytes(2, buffer.toByteArray());
                ps.execute();
            } finally {
                if (ps != null) {
                    ps.close();
                }
            }
        } catch (Exception e) {
            throw new SimulationOutputException(e.getMessage(), e);
        }
    }

}
