package webtool.loadtest.sim.file;

import com.ellelia.app.App;
import com.ellelia.file.FileOpener;
import com.ellelia.gui.Console;
import com.ellelia.gui.ResultWindow;
import com.ellelia.gui.ResultWindowManager;
import com.ellelia.simulator.output.FileSimulationOutput;
import com.ellelia.simulator.output.JDBCOutputSchema;
import com.ellelia.simulator.output.JDBCSimulationOutput;
import com.ellelia.simulator.output.JDBCSource;
import com.ellelia.simulator.output.JDBCSourceFactory;
import com.ellelia.simulator.output.SimulationOutput;
import com.ellelia.simulator.output.cache.ReportDiskCache;
import com.ellelia.simulator.output.raw.FileRawOutput;
import com.ellelia.simulator.remote.ContextSerializedInput;
import com.ellelia.starter.view.ObjectRunnable;
import com.ellelia.starter.view.ProgressAction;
import com.ellelia.starter.view.ReportProgressAction;
import com.ellelia.util.AppLogger;
import com.ellelia.util.BaseLocation;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.SwingUtilities;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.loadtest.sim.output.LoadTestOutputSchema;
import webtool.loadtest.sim.view.LoadTestReportView;

/**
 *  File opener for Reports
 */
public class ReportFileOpener implements FileOpener
{

    public static final Integer REPORT = new Integer(1);
    public static final Integer REPORT_PROGRESS = new Integer(2);
    
    private static final String STR_LOADING_REPORT = WebtoolConstants.get("loading.report2");
    
    protected boolean displayReport;
    protected boolean interrupted = false;
    protected JDBCSourceFactory jdbcSourceFactory;
    
    protected LoadTestOutputSchema schema;
    
    public ReportFileOpener(boolean displayReport)
    {
        this.displayReport = displayReport;
    }
    
    /**
     * Returns true if reading the file was interrupted
     */
    public boolean wasInterrupted()
    {
        return interrupted;
    }
    
    
    /**
     * Returns a collection of file filters associated with this file opener.
     *
     * @return a collection of file filters associated with this file opener. If
     *         the file opener has no file filters the <code>null</code> value
     *         is valid.
     */
    public Vector getFileFilters()
    {
        return null;
    }
    
    /**
     * Returns <code>true</code> if this opener supports files of the given class name.
     *
     * @param className the class name to check.
     * @return <code>true</code> if this opener supports files of the given class name.
     */
    public boolean matchesFile(String className)
    {
        // Matches exactly these three class names; any other name is rejected.
        if (className.equals(SimulationOutput.class.getName()) == false &&
            className.equals(FileSimulationOutput.class.getName()) == false &&
            className.equals(JDBCSimulationOutput.class.getName()) == false)
        {
            return false;
        }        
        return true;
    }

    /**
     * Returns <code>true</code> if this file opener supports the given file
     *
     * @param file the file to check.
     * @return <code>true</code> if this file opener supports the given file
     */
    public boolean matchesFile(BaseLocation file)
    {
        // Never matches by location; selection happens only by class name.
        return false;
    }

    /**
     * Returns an Object generated from the BaseLocation
     *
     * @param f the BaseLocation
     * @return An Object generated from the BaseLocation
     */
    public Object openFile(final BaseLocation f)
    {
        // The result is this table, not the report. REPORT_PROGRESS is always present; REPORT is
        // present only after a load that succeeded.
        final Hashtable returnValues = new Hashtable();
        
        final Hashtable context = new Hashtable();
        
        class ReportObjectRunnable implements ObjectRunnable
        {
            public void run(Object obj)
            {
                try
                {
                    //load the simulation output
                    SimulationOutput ltReport = null;
                        
                    if (useDB)
                    {
                        ltReport = importIntoDB(f);
                    }
                    else
                    {
                        ltReport = SimulationOutput.readFromFile(f, context);
                    }
                        
                    //apply the report 
                    ltReport.apply();
                        
                    // Progress is forced to complete once the report is applied.
                    if (obj instanceof ProgressAction)
                    {
                        ((ProgressAction)obj).currentProgress(100,100);
                    }
                        
                    //remove all the progress listeners
                    FileRawOutput.removeAllProgressListeners();
                    if (displayReport)
                    {                                              
                        displayReport(ltReport, f);
                    }
                    returnValues.put(REPORT, ltReport);
                      
                }
                catch (IOException ioe)
                {
                    // A load ending in an IOException caused by InterruptedException counts as
                    // cancelled and shows no error message.
                    if (ioe.getCause() instanceof InterruptedException)
                    {
                        interrupted = true;
                    }
                    
                    if (!interrupted)
                    {
                        AppLogger.logException(ioe);                        
                        AppLogger.showMessage(WebtoolConstants.get("unable.to.load.compound2", f.getName()), 0);
                    }
                }
                catch (Exception e)
                {
                    AppLogger.logException(e);
                    AppLogger.showMessage(WebtoolConstants.get("unable.to.load.compound2", f.getName()), 0);
                }   
                finally
                {
                    FileRawOutput.removeAllProgressListeners();
                }
            }
        }
        
        final ReportObjectRunnable r = new ReportObjectRunnable();
        
        // Cleared before every load so a cancel from an earlier file does not carry over.
        interrupted = false;
        ReportProgressAction reportLoad = new ReportProgressAction(r, STR_LOADING_REPORT, f.toString());
        
        // Passes the progress action to the file reader through the context, keyed by this string.
        context.put("ReportProgressAction", reportLoad);
        FileRawOutput.addProgressListener(reportLoad);             
        
        reportLoad.start(WebtoolApp.getWebtoolApp().getConsole());                         
        
        // Only when nothing is displayed does the call wait for the load, so REPORT is in the
        // table on return. With displayReport true the table comes back at once and REPORT may
        // appear later.
        if (!displayReport)
        {
            try
            {
                reportLoad.waitForActionToComplete();                
            }
            catch (InterruptedException ie)
            {
                // An interrupted wait is only logged, and the table may then lack REPORT.
                AppLogger.firewall("");
            }
        }
        
        returnValues.put(REPORT_PROGRESS, reportLoad);
        
        return returnValues;                
    }
    
    /**
     * This flag is static, so the choice applies to every ReportFileOpener, including the one
     * inside CombinedFileOpener.
     */
    private static boolean useDB = false;
    
    public static void useDB(boolean state)
    {
        useDB = state;
    }
    
    public void setJDBCSourceFactory(JDBCSourceFactory jdbcSourceFactory)
    {
        this.jdbcSourceFactory = jdbcSourceFactory;
    }
    
    /**
     * setJDBCSourceFactory must be called before a database import. The schema is replaced on each
     * import; getSchema returns the latest one, or null before any import.
     */
    public SimulationOutput importIntoDB(BaseLocation f)
        throws IOException, ClassNotFoundException
    {
        SimulationOutput output = null;
        schema = new LoadTestOutputSchema();
        JDBCSource source = jdbcSourceFactory.createSource();
        schema.setUp(source);
        
        // the schema listens to the output while it is read
        Hashtable context = new Hashtable();
        // The schema listens while the file is read. The file-backed output is then imported, and
        // the caller gets a new JDBC-backed output over the schema instead.
        context.put(ContextSerializedInput.KEY_OUTPUT_LISTENER, schema);        
        output = SimulationOutput.readFromFile(f, context);
        
        schema.importOutput(output);        
        
        output = new JDBCSimulationOutput(schema);
            
        return output;
    }
    
    public JDBCOutputSchema getSchema()
    {
        return schema;
    }
    
    /**
     * Display the given simulation output report in a report view window.
     * 
     * @param simOutput  The SimulationOutput containing the report data.
     * @param f  The BaseLocation of the load test file (report file).  This
     * BaseLocation is used to determine the name of the test.  The location of
     * the test is not used to gain access to the file.
     */
    protected void displayReport(SimulationOutput simOutput, final BaseLocation f)
    {
        // The file's string form is both the window title and the lookup key, so reopening the
        // same file reuses its window.
        final String reportTitle = f.toString();

        displayReport(simOutput, null, reportTitle);
        
        WebtoolApp.getWebtoolApp().addRecentReport(f);
    }
    
    /**
     * Display the given simulation output report in a report view window.
     *
     * @param simOutput  The SimulationOutput holding the report data.
     * @param reportTitle  The title of the report.  This is used to check for 
     * the existence of a window for this report in the result window manager.
     */
    public void displayReport(final SimulationOutput simOutput, String reportTitle)
    {
        displayReport(simOutput, null, reportTitle);
    }
    
    /**
     * Display the given simulation output report in a report view window.
     *
     * @param simOutput  The SimulationOutput holding the report data.
     * @param reportCache  The ReportDiskCache containing cached data for this report.
     * @param reportTitle  The title of the report.  This is used to check for 
     * the existence of a window for this report in the result window manager.
     */
    public void displayReport(final SimulationOutput simOutput, final ReportDiskCache reportCache, 
        final String reportTitle)
    {
        final Console console = WebtoolApp.getWebtoolApp().getConsole();
        SwingUtilities.invokeLater(
                new Runnable()
                {
                    public void run()
                    {
                        ResultWindowManager rwm = console.getResultWindowManager();
                        ResultWindow reportView = rwm.getWindow(reportTitle);
                        // When a window with this title already exists it is shown as it is, and
                        // simOutput and reportCache are not used.
                        if (reportView == null)
                        {
                            reportView = new LoadTestReportView(simOutput, reportCache);
                            reportView.setTitle(reportTitle);
                            reportView.showClearMenuItem(false);
                            App.setHelp(reportView.getComponent(), "loadtest.htm#1006576");
                            rwm.addWindow( reportTitle, reportView);
                        }
                        
                        console.showResults(reportView);
                    }
                }
        );
    }
}
