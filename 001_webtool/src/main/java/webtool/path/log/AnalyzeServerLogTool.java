/*
 * Runs analysis on web server log files. Input can be a single file, a file provider or an
 * assorted batch, and directories are expanded recursively into the files they hold. Each
 * canonical file path is paired with one of the current project's HTTP sites, either automatically
 * or through a selection dialog, and then passed with this tool to a LogFileReader. The tool also
 * holds the analysis settings: entry and path limits, a timeout, report switches, scenario
 * parameters and IP filters. Those settings are set in the constructor, compared in equals and
 * stored by writeExternal/readExternal, which must read fields in the order they were written.
 */
package webtool.path.log;

import com.ellelia.api.Context;
import com.ellelia.file.FileProvider;
import com.ellelia.file.FileUtil;
import com.ellelia.gui.ToolControl;
import com.ellelia.reporting.AttributeHandler;
import com.ellelia.tool.AssortedBatch;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.BatchUsable;
import com.ellelia.tool.BatchWrapper;
import com.ellelia.tool.Tool;
import com.ellelia.tool.ToolCollector;
import com.ellelia.tool.ToolInputProvider;
import com.ellelia.tool.ToolUsable;
import com.ellelia.tool.ToolUtil;
import com.ellelia.tool.Usable;
import com.ellelia.util.AppLogger;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.gui.InputWizard;
import webtool.gui.WebtoolConsole;
import webtool.project.WebProject;
import webtool.site.WebSite;
import webtool.tool.WebTool;

public class AnalyzeServerLogTool extends WebTool implements ToolInputProvider
{

    /**
     * Returns the tool itself, so the framework asks this object for input through getInput.
     */
    public ToolInputProvider getInputProvider()
    {
        return this;
    }

    /**
     * Delegates to the input wizard with the localized prompt loaded in the static initializer.
     */
    public Usable getInput(Tool tool)
    {
        return InputWizard.getInput(tool, STR_PLEASE_SPECIFY_LOG);
    }

    /**
     * Batch wrappers are judged by their inner batch. A FileProvider passes only with a non-null
     * file. Any other non-null input passes only if its specific object is a File, and null input
     * yields false.
     */
    public static boolean canAccept(ToolUsable input)
    {
        boolean ret = false;
        // getBatch() returns a BatchUsable, so this call resolves to the private batch overload
        // below rather than recursing into this method.
        if(input instanceof BatchWrapper)
            ret = canAccept(((BatchWrapper)input).getBatch());
        else
        if(input instanceof FileProvider)
            ret = ((FileProvider)input).getFile() != null;
        else
        if(input != null)
            ret = input.getSpecific() instanceof File;
        return ret;
    }

    /**
     * Both this tool's own file check and the superclass check must pass.
     */
    public boolean accepts(ToolUsable input)
    {
        if(canAccept(input) && super.accepts(input))
            return true;
        else
            return false;
    }

    public boolean accepts(BatchUsable input)
    {
        if(canAccept(input) && super.accepts(input))
            return true;
        else
            return false;
    }

    /**
     * A FileProvider batch passes when its file is non-null. An AssortedBatch passes as soon as
     * any member passes the ToolUsable check, and an empty batch fails. Any other batch kind
     * fails.
     */
    private static boolean canAccept(BatchUsable input)
    {
        if(input instanceof FileProvider)
        {
            if(((FileProvider)input).getFile() != null)
                return true;
            else
                return false;
        }
        Iterator it;
        ToolUsable usable;
        if(input instanceof AssortedBatch)
        {
            it = ((AssortedBatch)input).iterator();
            // For a batch holding [text item, file item], the first member fails, the loop moves
            // on, the second passes and the result is true.
            do
            {
                if(!it.hasNext())
                    return false;
                usable = (ToolUsable)it.next();
            } while(!canAccept(usable));
            return true;
        } else
        {
            return false;
        }
    }


    /**
     * Only the two batch kinds that doApply unwraps are wrapped: assorted batches and file
     * providers.
     */
    public boolean wrapBatchUsable(BatchUsable group)
    {
        if(!(group instanceof AssortedBatch) && !(group instanceof FileProvider))
            return false;
        else
            return true;
    }

    /**
     * The early returns of true, for no files found and for a cancelled dialog, end the run
     * without analysis and without reporting failure. Otherwise the result is whatever the
     * reader's analysis returns.
     */
    public boolean doApply(ToolUsable input, BatchContext batchContext, Context context)
        throws InterruptedException
    {
        Vector found = new Vector();
        if(input instanceof BatchWrapper)
        {
            BatchUsable batch = ((BatchWrapper)input).getBatch();
            if(batch instanceof AssortedBatch)
            {
                Iterator it = ((AssortedBatch)batch).iterator();
                while(it.hasNext())
                {
                    ToolUsable usable = (ToolUsable)it.next();
                    // Members of an assorted batch are used when their specific object is a
                    // FileProvider or a File. Any other member is skipped without notice.
                    Object specific = usable.getSpecific();
                    File file = null;
                    if(specific instanceof FileProvider)
                        file = ((FileProvider)specific).getFile();
                    else
                    if(specific instanceof File)
                        file = (File)specific;
                    if(file != null)
                        addFile(file, found);
                }
            } else
            if(batch instanceof FileProvider)
                addFile(((FileProvider)batch).getFile(), found);
        } else
        if(input != null)
        {
            Object specific = input.getSpecific();
            if(specific instanceof File)
                addFile((File)specific, found);
        }
        // For example, an input that is an empty directory leaves nothing to analyze.
        if(found.size() == 0)
            return true;
        String files[] = new String[found.size()];
        // The array stays null when there is no project or no HTTP site. It also stays null when
        // several sites exist but no console is available, and the reader then receives null.
        WebSite sites[] = null;
        for(int i = 0; i < found.size(); i++)
            files[i] = FileUtil.attemptCanonicalPath((File)found.elementAt(i));

        WebProject project = WebtoolApp.getWebtoolApp().getProject();
        WebtoolConsole console = WebtoolApp.getWebtoolApp().getWebtoolConsole();
        if(project != null)
        {
            int ct = project.httpSitesCount();
            // With exactly one HTTP site, every file is assigned to it and no dialog is shown.
            if(ct == 1)
            {
                Iterator it = project.getHTTPSites();
                if(it.hasNext())
                {
                    WebSite site = (WebSite)it.next();
                    sites = new WebSite[files.length];
                    for(int i = 0; i < found.size(); i++)
                        sites[i] = site;

                }
            } else
            if(ct > 1 && console != null)
            {
                // The dialog receives every site and every path; the site array is taken from it
                // only if the user did not cancel.
                SiteSelectionDialog ssd = new SiteSelectionDialog(project.getHTTPSites(), files);
                if(ssd.isCanceled())
                {
                    return true;
                } else
                {
                    sites = ssd.getSites();
                }
            }
        }
        // One file is named in the status message; for three files the message gets the count "3".
        if(files.length == 1)
            AppLogger.showMessage(WebtoolConstants.get("processing.compound", files[0]));
        else
            AppLogger.showMessage(WebtoolConstants.get("processing.files.compound", Integer.toString(files.length)));
        // The reader receives this tool, so it can use its settings and filters. It also gets the
        // paths, the possibly null site array and the batch context's test flag.
        LogFileReader reader = new LogFileReader(this, files, sites, batchContext.getTest());
        return reader.startAnalysis();
    }

    protected void readExternal(SerializationInput in)
        throws IOException, ClassNotFoundException
    {
        int version = in.readByteVersion();
        // Any version outside 1 to 3 throws before the superclass data is read.
        if(version < 1 || version > 3)
        {
            throw new UnsupportedVersion(version);
        } else
        {
            super.readExternal(in);
            // IP filters are only stored from version 3 on
            switch(version)
            {
            case 1: // '\001'
            case 2: // '\002'
            // Unreachable in practice, since the range check above admits only 1, 2 and 3.
            default:
                break;

            case 3: // '\003'
                // Older data keeps whatever filters the object already holds, which the
                // constructor sets to an empty IPFilters.
                filters = IPFilters.readFrom(in);
                break;
            }
            // Each value is read by name, with a default equal to the constructor's. Reordering
            // these reads without reordering the writes would misassign values.
            askRange = in.readBoolean("askRange", true);
            maxEntries = in.readInt("maxEntries", 10000);
            maxPaths = in.readInt("maxPaths", 100);
            serverTimeout = in.readInt("serverTimeout", 15);
            createPaths = in.readBoolean("createPaths", true);
            saveOnePagePaths = in.readBoolean("saveOnePagePaths");
            createLoadReport = in.readBoolean("createLoadReport", true);
            createPageHitsReport = in.readBoolean("createPageHitsReport", true);
            createIPHitsReport = in.readBoolean("createIPHitsReport", true);
            createUsersReport = in.readBoolean("createUsersReport", true);
            createPathDurationReport = in.readBoolean("createPathDurationReport", true);
            createDelaysReport = in.readBoolean("createDelaysReport", true);
            useIncrementalUpdate = in.readBoolean("useIncrementalUpdate");
            createScenario = in.readBoolean("createScenario", true);
            scenarioDuration = in.readInt("scenarioDuration", 3600);
            scenarioTimeCompression = in.readDouble("scenarioTimeCompression", -1D);
            scenarioUsersCompression = in.readDouble("scenarioUsersCompression", 1.0D);
            // Version 1 data has its icon name reset to the default icon name.
            if(version < 2)
                setIconName("AnalyzeServerLog");
            return;
        }
    }

    protected void writeExternal(SerializationOutput out)
        throws IOException
    {
        // Version 3 is written unconditionally, so filters are stored in every file this method
        // writes.
        out.writeByteVersion(3);
        super.writeExternal(out);
        filters.writeOn(out);
        out.writeBoolean(askRange, "askRange", true);
        out.writeInt(maxEntries, "maxEntries", 10000);
        out.writeInt(maxPaths, "maxPaths", 100);
        out.writeInt(serverTimeout, "serverTimeout", 15);
        out.writeBoolean(createPaths, "createPaths", true);
        out.writeBoolean(saveOnePagePaths, "saveOnePagePaths");
        out.writeBoolean(createLoadReport, "createLoadReport", true);
        out.writeBoolean(createPageHitsReport, "createPageHitsReport", true);
        out.writeBoolean(createIPHitsReport, "createIPHitsReport", true);
        out.writeBoolean(createUsersReport, "createUsersReport", true);
        out.writeBoolean(createPathDurationReport, "createPathDurationReport", true);
        out.writeBoolean(createDelaysReport, "createDelaysReport", true);
        out.writeBoolean(useIncrementalUpdate, "useIncrementalUpdate");
        out.writeBoolean(createScenario, "createScenario", true);
        out.writeInt(scenarioDuration, "scenarioDuration", 3600);
        out.writeDouble(scenarioTimeCompression, "scenarioTimeCompression", -1D);
        out.writeDouble(scenarioUsersCompression, "scenarioUsersCompression", 1.0D);
    }

    /**
     * Every setting listed below plus toolEquals must match; the IP filters take no part. The
     * doubles are compared through Double.compareTo, so two NaN values count as equal, and 0.0 and
     * -0.0 count as different.
     */
    public boolean equals(Object obj)
    {
        if(obj == this)
            return true;
        if(!(obj instanceof AnalyzeServerLogTool))
            return false;
        AnalyzeServerLogTool other = (AnalyzeServerLogTool)obj;
        Double scenarioTC = new Double(scenarioTimeCompression);
        Double otherScenarioTC = new Double(other.scenarioTimeCompression);
        Double scenarioUC = new Double(scenarioUsersCompression);
        Double otherScenarioUC = new Double(other.scenarioUsersCompression);
        if(askRange == other.askRange && maxEntries == other.maxEntries && maxPaths == other.maxPaths && serverTimeout == other.serverTimeout && createPaths == other.createPaths && createLoadReport == other.createLoadReport && createPageHitsReport == other.createPageHitsReport && createIPHitsReport == other.createIPHitsReport && createUsersReport == other.createUsersReport && createPathDurationReport == other.createPathDurationReport && createDelaysReport == other.createDelaysReport && saveOnePagePaths == other.saveOnePagePaths && useIncrementalUpdate == other.useIncrementalUpdate && createScenario == other.createScenario && scenarioDuration == other.scenarioDuration && scenarioTC.compareTo(otherScenarioTC) == 0 && scenarioUC.compareTo(otherScenarioUC) == 0 && toolEquals(other))
            return true;
        else
            return false;
    }

    /**
     * The hash depends on the name alone, so changing settings does not change it while the tool
     * sits in a hashed collection.
     */
    public int hashCode()
    {
        return getName().hashCode();
    }

    public ToolControl getNewControl()
    {
        // Each call builds a fresh control bound to this tool.
        return new AnalyzeServerLogControl(this);
    }

    /**
     * Setters store values as given, with no range checks.
     */
    public void setMaxEntries(int x)
    {
        maxEntries = x;
    }

    public void setMaxPaths(int x)
    {
        maxPaths = x;
    }

    public void setServerTimeout(int x)
    {
        serverTimeout = x;
    }

    public int getMaxEntries()
    {
        return maxEntries;
    }

    public int getMaxPaths()
    {
        return maxPaths;
    }

    public int getServerTimeout()
    {
        return serverTimeout;
    }

    /**
     * Declares no error output but some non-error output, and marks the tool as a success
     * indicator.
     */
    public int hasErrorOutput()
    {
        return 0;
    }

    public boolean hasNonErrorOutput()
    {
        return true;
    }

    public boolean isSuccessIndicator()
    {
        return true;
    }

    /**
     * Walks directories depth-first and appends plain files in the order listFiles returns them.
     * For example, logs/a.log and logs/old/b.log both land in found when called on logs.
     */
    void addFile(File file, Vector found)
    {
        if(file == null)
            return;
        if(file.isDirectory())
        {
            File children[] = file.listFiles();
            // listFiles() yields null when the directory cannot be read
            if(children == null)
                return;
            for(int i = 0; i < children.length; i++)
                addFile(children[i], found);

        } else
        {
            found.add(file);
        }
    }

    public void setAttributes(AttributeHandler handler)
    {
        super.setAttributes(handler);
        // The report type is set to "ServerLog" only if the superclass or a caller has not already
        // set one.
        if(handler.getAttribute("report_type") == null)
            handler.setAttribute("report_type", "ServerLog");
    }

    public IPFilters getFilters()
    {
        return filters;
    }

    public boolean accept(String ip)
    {
        // IP acceptance is decided entirely by the filter set.
        return filters.accept(ip);
    }

    public boolean isAggregatable(ToolCollector collector)
    {
        // Results of this tool are never aggregated by a collector.
        return false;
    }

    public boolean endBatch(BatchContext b, Context context, boolean toolResult)
        throws InterruptedException
    {
        // Batch completion uses the shared default handling.
        return ToolUtil.defaultEndBatch(b, context, toolResult);
    }

    public AnalyzeServerLogTool()
    {
        // The field defaults below match the defaults passed to the serialization calls and should
        // be kept in step with them.
        super(STR_ANALYZE_SERVER_LOG, "AnalyzeServerLog");
        askRange = true;
        maxEntries = 10000;
        maxPaths = 100;
        serverTimeout = 15;
        createPaths = true;
        createLoadReport = true;
        createPageHitsReport = true;
        createIPHitsReport = true;
        createUsersReport = true;
        createPathDurationReport = true;
        createDelaysReport = true;
        saveOnePagePaths = false;
        useIncrementalUpdate = false;
        createScenario = true;
        scenarioDuration = 3600;
        scenarioTimeCompression = -1D;
        scenarioUsersCompression = 1.0D;
        filters = new IPFilters();
    }

    private static final String STR_ANALYZE_SERVER_LOG;
    private static final String STR_PLEASE_SPECIFY_LOG;
    private static final String NL_ANALYZE_SERVER_LOG = "AnalyzeServerLog";
    private static final String NL_REPORT_TYPE = "report_type";
    private static final String NL_SERVER_LOG = "ServerLog";
    private static final int VERSION = 3;
    public static String currentDir = null;
    public static final String DEFAULT_ICON = "AnalyzeServerLog";
    /**
     * The settings fields are package-private, so classes in this package can read and set them
     * directly.
     */
    boolean askRange;
    int maxEntries;
    int maxPaths;
    int serverTimeout;
    boolean createPaths;
    boolean createLoadReport;
    boolean createPageHitsReport;
    boolean createIPHitsReport;
    boolean createUsersReport;
    boolean createPathDurationReport;
    boolean createDelaysReport;
    boolean saveOnePagePaths;
    boolean useIncrementalUpdate;
    boolean createScenario;
    int scenarioDuration;
    double scenarioTimeCompression;
    double scenarioUsersCompression;
    IPFilters filters;
    private static final int DEFAULT_SERVER_TIMEOUT = 15;
    private static final int DEFAULT_MAX_PATHS = 100;
    private static final int DEFAULT_MAX_ENTRIES = 10000;
    private static final int DEFAULT_SCENARIO_DURATION = 3600;

    /**
     * Loads the localized strings once at class load, before any constructor passes
     * STR_ANALYZE_SERVER_LOG to the superclass.
     */
    static 
    {
        STR_ANALYZE_SERVER_LOG = WebtoolConstants.get("analyze.server.log");
        STR_PLEASE_SPECIFY_LOG = WebtoolConstants.get("please.specify.a.log");
    }
}
