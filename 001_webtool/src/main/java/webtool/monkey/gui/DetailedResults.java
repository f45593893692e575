/*
 * Shows a report's detailed entries as a graph in a Swing panel, either as one point per hit or as
 * averaged curves for several measurements at once. Each graph is built by reading the report's
 * detailed entry stream from start to end. getValues filters every entry by profile, machine and
 * item, and getValue turns an axis id into a number. Changing a chooser or checkbox updates static
 * selection fields and calls showGraph. Those fields are shared by every instance, so a new panel
 * starts with the last selection. In averaged mode, series measured in different units are
 * rescaled to percent so they can share one y axis.
 */
package webtool.monkey.gui;

import com.ellelia.gui.DetailedResultsGraph;
import com.ellelia.gui.GraphScale;
import com.ellelia.gui.LegendListener;
import com.ellelia.gui.ProgressGraph;
import com.ellelia.monitor.output.CounterValue;
import com.ellelia.util.AppLogger;
import com.ellelia.util.GraphPoint;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SortableVector;
import com.ellelia.util.Sorter;
import com.ellelia.util.StringSorter;
import com.ellelia.util.StringUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.io.EOFException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;

import webtool.app.WebtoolConstants;
import webtool.monkey.DetailedEntry;
import webtool.monkey.DetailedValueProvider;
import webtool.monkey.MonkeyInfo;
import webtool.monkey.MonkeyReport;

/**
 * Implements LegendListener so that toggling an entry in the averaged-mode legend re-plots through
 * legendStateChanged.
 */
public class DetailedResults extends JPanel implements LegendListener {
    private static final String STR_ALL_ITEMS = WebtoolConstants.get("all.items");
    private static final String STR_TIME_SEC = WebtoolConstants.get("time.sec"); //NOI18N
    private static final String STR_NUMBER_USERS = WebtoolConstants.get("number.of.users"); //NOI18N
    private static final String STR_FIXED_PATH = WebtoolConstants.get("fixed.path2");
    private static final String STR_ITEM = WebtoolConstants.get("item");
    private static final String STR_TIME = WebtoolConstants.get("time2");
    private static final String STR_SECONDS = WebtoolConstants.get("seconds");
    private static final String STR_USERS = WebtoolConstants.get("users3");
    private static final String STR_BYTES = WebtoolConstants.get("bytes");
    private static final String STR_MILLISECONDS = WebtoolConstants.get("milliseconds");
    private static final String STR_KBYTES_SEC = WebtoolConstants.get("kbytes.sec");
    private static final String STR_X_AXIS = WebtoolConstants.get("x.axis");
    private static final String STR_MORE_X_AXIS = WebtoolConstants.get("more.x.axis.options");
    private static final String STR_Y_AXIS = WebtoolConstants.get("y.axis2");
    private static final String STR_LOG_SCALE = WebtoolConstants.get("log.scale");
    private static final String STR_SHOW_INDIVIDUAL_HITS = WebtoolConstants.get("show.individual.hits");
    private static final String STR_NO_DATA_AVAILABLE = WebtoolConstants.get("no.data.available");

    /**
     * Fifty-character prototype passed to setPrototypeDisplayValue, so each combo box's width is
     * set by this string rather than by its longest item.
     */
    private static final String NL_12345678901234567890123456789012345678901234567890 = "12345678901234567890123456789012345678901234567890"; //NOI18N
    private static final String NL_CENTER = BorderLayout.CENTER;
    private static final String NL_SOUTH = BorderLayout.SOUTH;
    private static final String NL_NORTH = BorderLayout.NORTH;

    public static final String ALL_PAGES = STR_ALL_ITEMS;
    static final String PROTO = NL_12345678901234567890123456789012345678901234567890; //NOI18N
    
    /**
     * The index of each title equals the axis id declared below, so the two lists must stay in the
     * same order. getLabel reads this array by id, and monitor ids start at TITLES.length, which
     * is 12.
     */
    static final String [] TITLES = new String [] {
            STR_TIME_SEC,
            STR_NUMBER_USERS,
            ProjectPanel.getStringWithUnits(3,false),
            ProjectPanel.getStringWithUnits(4,false),
            ProjectPanel.getStringWithUnits(100,false),
            ProjectPanel.getStringWithUnits(101,false),
            ProjectPanel.getStringWithUnits(102,false),
            ProjectPanel.getStringWithUnits(103,false),
            ProjectPanel.getStringWithUnits(104,false),
            ProjectPanel.getStringWithUnits(105,false),
            ProjectPanel.getStringWithUnits(106,true),
            ProjectPanel.getStringWithUnits(107,true)
    };
    /**
     * Built-in axis ids. An id of 12 or more is a monitor counter: 12 plus its index in
     * monkeyReport.getMonitorTitles(), so the third monitor has id 14.
     */
    static final int    TIME             = 0,
                        USERS            = 1,
                        SIZE             = 2,
                        SIZE_ALL         = 3,
                        NETWORK_TIME     = 4,
                        RESPONSE_TIME    = 5,
                        RESPONSE_TIME_ALL= 6,
                        LOADING_TIME     = 7,
                        LOADING_TIME_ALL = 8,
                        PROCESSING_TIME  = 9,
                        LOADING_RATE     = 10,
                        PROCESSING_RATE  = 11;

    /**
     * Prefix for items whose loading and response times are negative but whose second loading time
     * is positive. getValues and getPages build the same prefixed name, so the item filter matches
     * what the item chooser lists.
     */
    static final String FIXED_PATH = "   "+STR_FIXED_PATH+" "; //NOI18N

    ReportWindow        reportWindow;
    MonkeyReport        monkeyReport;
    MonkeyInfo          info;
    /**
     * -1 means no profile filter; otherwise the id that getValues compares against each entry's
     * id.
     */
    int                 profileId   = -1;
    String              profileName;
    String              machineName;
    /**
     * The x chooser's index equals the axis id, while the y chooser's index equals the id minus
     * one because its list leaves out TIME.
     */
    JComboBox           xChooser, yChooser, pageChooser;
    JPanel              mainPanel;
    JCheckBox           advanced, showDots, scale;
    ActionListener      xListener;
    String []           legend;

    /**
     * Static selection state shared by all panels. currentX and currentY hold axis ids, and
     * currentPage is null when all items are shown.
     */
    static int              currentX                           = TIME;
    static int              currentY                           = USERS;
    /**
     * Flags for which legend series are drawn in averaged mode, in getLegend order. showGraph()
     * refreshes this from the current graph before it re-plots.
     */
    static boolean[]        graphs                             = null;
    static String           currentPage                        = null;
    static boolean          advancedSettings                   = false;
    static boolean          showIndividualHits                 = true;
    static boolean          logScale                           = false;

    ProgressGraph       graph = null;
    DetailedResultsGraph drg;

    /**
     * Calculates averaged graphs for reports part
     * @param reports - array of reports.
     * @return one averaged graph per report
     */
    static Vector [] getMultipleReportsData(MonkeyReport [] reports, int x, int y) {
        // For each report, finds the legend entry whose id equals y and averages that series
        // alone, with no profile, machine or item filter. For example, y = RESPONSE_TIME (5)
        // matches legend index 2, so only b[2] is set and column 2 of the averaged result is kept.
        // A report without that series keeps a null slot, and so does one whose stream fails.
        Vector []   data = new Vector[reports.length];
        

        for(int i=0; i<reports.length; i++) {
            String [] legend = getLegend(reports[i]);
            boolean [] b = new boolean[legend.length];
            int idx = -1;
            for(int j=0; j<legend.length; j++) {
                if(getId(reports[i],legend[j]) == y) {
                    idx = j;
                    b[j] = true;
                }
                else
                    b[j] = false;
            }
            // y was not found in this report's legend, so the slot is filled with the stub below.
            if(idx < 0 || idx >= legend.length)
                continue;
            try {
                // profileId -1 and a null machine and item mean no filtering, so each entry's
                // machine is resolved through the report info.
                data[i] = getAveragedData(reports[i],-1,null,x,null,b)[idx];
            }
            catch(IOException ex) {
                AppLogger.logException(ex);
                data[i] = null;
            }
        }
        // Init empty entries
        for(int i=0; i<data.length; i++) { // empty
            if(data[i] == null)
                data[i] = new Vector();
            if(data[i].size() == 0) // no data => draw stub
                data[i].add(new GraphPoint(-1.0,-1.0));
        }

        return (data);
    }

    /**
     * Makes vector containing averaged y values corresponding to one x points
     * @param monkeyReport Report
     * @param profileId
     * @param machineName
     * @param currX
     * @param currPage
     * @param displayedGraphs
     * @return array of averaged data
     * @throws IOException
     */
    static Vector [] getAveragedData(MonkeyReport monkeyReport, int profileId, String machineName,
                                    int currX, String currPage, boolean [] displayedGraphs) throws IOException {
        // Reads every legend series with yAxis -1, finds the largest x across all of them, and
        // averages each series with the same integer bound ceil(maxX). For example, a largest x of
        // 12.3 gives 13. With no points at all the bound is 0.
        String [] legend = getLegend(monkeyReport);
        Vector [] v = getData(monkeyReport, profileId, machineName,currPage,currX,-1,displayedGraphs);
        // Calc max x
        double maxX = 0;
        for(int i=0; i<v.length; i++) {
            for (Iterator it = v[i].iterator(); it.hasNext();) {
                GraphPoint gp = (GraphPoint) it.next();
                maxX = Math.max(maxX, gp.x);
            }
        }
        // Sized by the same legend as getData used for yAxis -1, so v and data have equal length.
        Vector [] data = new Vector[legend.length];
        for(int i=0; i<v.length; i++)
            data[i] = DetailedResultsGraph.getAverage(v[i],(int)Math.ceil(maxX));
        return (data);
    }
    /**
     * Makes vector containing points x,y
     * @param monkeyReport
     * @param profileId
     * @param machineName
     * @param page
     * @param xAxis
     * @param yAxis
     * @param displayedGraphs
     * @return array of points
     * @throws IOException
     */
    static Vector [] getData(MonkeyReport monkeyReport, int profileId, String machineName, String page, int xAxis, int yAxis, boolean [] displayedGraphs) throws IOException {
        // Streams the detailed entries until EOF. When yAxis is negative, it builds one vector per
        // legend entry and fills only those flagged in displayedGraphs, so the flags must be
        // non-null and at least as long as the legend. Otherwise it fills a single vector with the
        // point for yAxis.
        MonkeyInfo info = monkeyReport.getMonkeyInfo();
        String [] legend = getLegend(monkeyReport);
        SerializationInput ois = monkeyReport.getDetailedReportInputStream();
        Vector []   data;

        if(yAxis < 0) {
            data = new Vector[legend.length];
            for(int i=0; i<legend.length; i++) 
                data[i] = new Vector();
        }
        else {
            data = new Vector[1];
            data[0] = new Vector();
        }

        try {
            // The loop ends only at EOFException. Any other IOException leaves the method after
            // the finally block has closed the stream.
            for(;;) {
                DetailedEntry   de = DetailedEntry.readFrom(ois);

                // Entries that do not provide values are skipped.
                if(!(de instanceof DetailedValueProvider)) continue;
                // After the cast, the next step drops every entry for which getMachineId is
                // negative, which is how the machine filter is applied.
                DetailedValueProvider entry = (DetailedValueProvider) de;
                // common actions
                if(getMachineId(machineName,info,de) < 0) continue;

                if(yAxis < 0) { // Setup multiple y
                    for(int i=0; i<legend.length; i++) { 
                        // Unchecked series stay empty vectors, so their indexes still line up with
                        // the legend.
                        if(!displayedGraphs[i]) continue;
                        // The legend title is turned back into an axis id, so a monitor legend
                        // entry becomes 12 plus its monitor index.
                        double [] values = getValues(monkeyReport, profileId, machineName,entry,page,xAxis,getId(monkeyReport,legend[i]));
                        if(values == null) continue;
                        // values holds x and y in that order.
                        data[i].add(new GraphPoint(values[0],values[1]));
                    }
                }
                else { // Set single axes
                    double [] values = getValues(monkeyReport,profileId,  machineName,entry,page,xAxis,yAxis);
                    if(values == null) continue;
                    data[0].add(new GraphPoint(values[0],values[1]));
                }
            }
        }
        catch(EOFException ioe) {}
        finally {
            // Errors on close are ignored. The stream is closed on success and on failure alike.
            try { ois.close(); } catch(IOException ioex) {}
            ois = null;
        }
        return(data);
    }

    /**
     * Gets point corresponding to given coordinates (or apporximitaly)
     * @param monkeyReport report
     * @param profileId id of profile
     * @param machineName name machine
     * @param xMin x lower limit
     * @param yMin y lower limit
     * @param xMax x upper limit
     * @param yMax y upper limit
     * @return result vector
     */
    private static Vector getMatchingEntries(MonkeyReport monkeyReport, int profileId, String machineName, double xMin, double yMin, double xMax, double yMax) {
        // Collects the entries whose point, in the current static x, y and item selection, falls
        // inside the inclusive box. The box must therefore be given in the axes currently plotted.
        // If opening or reading fails, it logs the error and returns what it has collected so far.
        MonkeyInfo info = monkeyReport.getMonkeyInfo();
        Vector v = new Vector();
        SerializationInput ois = null;
        try {
            ois = monkeyReport.getDetailedReportInputStream();
            try {
                for(;;) {
                    DetailedEntry   de = DetailedEntry.readFrom(ois);

                    if(!(de instanceof DetailedValueProvider)) continue;
                    DetailedValueProvider entry = (DetailedValueProvider) de;
                    //common actions
                    if(getMachineId(machineName,info,de) < 0) continue;

                    // Uses the static selection rather than parameters, so the match follows
                    // whatever the panel currently shows.
                    double [] val = getValues(monkeyReport, profileId, machineName,entry,currentPage,currentX,currentY);
                    if(val != null &&
                       val[0] >= xMin && val[1] >= yMin &&
                       val[0] <= xMax && val[1] <= yMax)
                        v.add(entry);
                }                
            }
            catch(EOFException ioe) {}
        }
        catch(IOException ioe) {
            // Partial results are still returned after an I/O error, and the finally block still
            // closes the stream.
            AppLogger.logException(ioe);
            return v;
        }
        finally {
            try {
                if(ois != null)
                    ois.close();
            }
            catch(IOException ioex) {}
            ois = null;
        }
        return(v);
    }

    /**
     * Returns id for machine
     * @param machineName
     * @param info info
     * @param entry
     * @return id
     */
    private static int getMachineId(String machineName, MonkeyInfo info, DetailedEntry entry) {
        // With no machine name, it returns the profile id the report info gives for the entry's
        // machine. With a name, it returns 0 on an exact match and -1 otherwise. A null entry
        // always gives -1.
        if(entry != null) {
            String machine = entry.getMachine();
            if(machineName == null)
                return(info.getMachineProfileId(machine));
            else if(machineName.equals(machine))
                return(0);
        }
        return(-1);
    }

    /**
     * Returns array of points (0-x, 1-y)
     * @param monkeyReport
     * @param profileId
     * @param machineName
     * @param entry
     * @param page
     * @param xAxis
     * @param yAxis
     * @return array of points
     */
    private static double [] getValues(MonkeyReport monkeyReport, int profileId, String machineName, DetailedValueProvider entry, String page, int xAxis, int yAxis) {
        // Applies the filters in order: profile, fixed-path item, item, and then the x and y
        // values. It returns null when any of them rejects the entry or when either value is
        // negative.
        MonkeyInfo info = monkeyReport.getMonkeyInfo();
        int time        = entry.getTime(),
            id          = entry.getId();
        // profileId -1 lets every entry through.
        if(profileId >= 0 && profileId != id)
            return(null);

        int     size            = entry.getSize(),
                size2           = entry.getSize2(),
                loadTime        = entry.getLoadingTime(),
                loadTime2       = entry.getLoadingTime2(),
                respTime        = entry.getResponseTime(),
                respTime2       = entry.getResponseTime2(),
                procTime        = entry.getProcessTime(),
                netTime         = entry.getNetworkTime();
        int     users;
        Iterator monitors;
        String  name = entry.getName();
        // Fixed-path entries appear only when a specific item is selected. Under "all items" (page
        // null) they are dropped, and otherwise they are renamed with FIXED_PATH so they can match
        // the chooser's prefixed item.
        if(loadTime < 0 && respTime < 0 && loadTime2 > 0) {
            if(page == null) return(null);
            name = FIXED_PATH+name;
        }
        // Filters by item name. The user count computed next is the entry's per-profile count only
        // when filtering by a profile in a report with more than one profile. Otherwise it is the
        // report's count at this time for the machine's profile id.
        if(page != null && !page.equals(name)) return(null);

            // get users for appropriate profile, if we filter on profile
        if(profileId >= 0 && info.getProfilesCount() != 1)
            users = entry.getUsers(profileId);
        else
            users = monkeyReport.getUsers(time,info.getMachineProfileId(machineName));
        // getValue may consume the monitor iterator while it looks for a counter title, so a fresh
        // iterator is fetched for x here and again for y below.
        monitors = entry.getMonitors();
        double x = getValue(monkeyReport,xAxis,time,size,netTime,respTime,respTime2,loadTime,procTime,size2,loadTime2,users,monitors);
        monitors = entry.getMonitors();
        double y = getValue(monkeyReport,yAxis,time,size,netTime,respTime,respTime2,loadTime,procTime,size2,loadTime2,users,monitors);
        // Negative values mark data that is not available, such as a rate with a zero time or a
        // missing counter, so the entry is not plotted.
        if(x < 0 || y < 0)
            return(null);
        return(new double []{x,y});
    }

    /**
     * Maps an axis id to the entry's value. The two rates are bytes divided by milliseconds, which
     * equals kilobytes per second: for example, 2048 bytes loaded in 500 ms gives 4.096. It
     * returns -1 when there is no value.
     */
    private static double getValue(MonkeyReport monkeyReport, int axis, long time, int size, int netTime, int respTime, int respTime2, int loadTime, int procTime, int size2, int loadTime2, int users, Iterator monitors) {
        switch(axis) {
            case TIME:
                return(time);
            case USERS:
                return(users);
            case SIZE:
                return(size);
            case SIZE_ALL:
                return(size2);
            case NETWORK_TIME:
                return(netTime);
            case RESPONSE_TIME:
                return(respTime);
            case RESPONSE_TIME_ALL:
                return(respTime2);
            case LOADING_TIME:
                return(loadTime);
            case LOADING_TIME_ALL:
                return(loadTime2);
            case PROCESSING_TIME:
                return(procTime);
            case LOADING_RATE:
                // A time of zero or less would divide by zero or give a meaningless rate, so -1 is
                // returned and the point is dropped.
                if(loadTime <= 0) return(-1);
                return(((double)(size)) / loadTime);
            case PROCESSING_RATE:
                if(procTime <= 0) return(-1);
                return(((double) size) / procTime);
            // Ids of 12 or more name a monitor counter. The title from getLabel is matched against
            // each counter in turn, the first match ends the scan, and a null value falls through
            // to -1.
            default: // monitors
                String s = getLabel(monkeyReport, axis);
                while(monitors.hasNext()) {
                    CounterValue cv = (CounterValue) monitors.next();
                    if(cv.getTitle().equals(s)) {
                        Number n = cv.getValue();
                        if(n != null)
                            return(n.doubleValue());
                        break;
                    }
                }
        }
        return(-1);
    }

    /**
     * Shortcut that resolves titles against this panel's own report.
     */
    int getId(String s) {
        return(getId(monkeyReport, s));
    }

    /**
     * Compares only the text before the first comma with the built-in base names, so a built-in
     * title matches with or without text after a comma. Monitor titles must match in full and give
     * 12 plus their index. A null title gives -1, and with a null report only built-in titles
     * resolve.
     */
    static int getId(MonkeyReport monkeyReport, String title) {
        if(title == null) return(-1);
        int idx = title.indexOf(',');
        String s = idx < 0 ? title : title.substring(0,idx);
        if(s.equals(STR_TIME)) return(TIME);
        if(s.equals(STR_NUMBER_USERS)) return(USERS);
        if(s.equals(ProjectPanel.getString(3))) return(SIZE);
        if(s.equals(ProjectPanel.getString(4))) return(SIZE_ALL);
        if(s.equals(ProjectPanel.getString(100))) return(NETWORK_TIME);
        if(s.equals(ProjectPanel.getString(101))) return(RESPONSE_TIME);
        if(s.equals(ProjectPanel.getString(102))) return(RESPONSE_TIME_ALL);
        if(s.equals(ProjectPanel.getString(103))) return(LOADING_TIME);
        if(s.equals(ProjectPanel.getString(104))) return(LOADING_TIME_ALL);
        if(s.equals(ProjectPanel.getString(105))) return(PROCESSING_TIME);
        if(s.equals(ProjectPanel.getString(106))) return(LOADING_RATE);
        if(s.equals(ProjectPanel.getString(107))) return(PROCESSING_RATE);
        if(monkeyReport != null) {
            Vector v = monkeyReport.getMonitorTitles();
            for(int i=0; i<v.size(); i++)
                if(title.equals(v.elementAt(i)))
                    return(i+TITLES.length);
        }
        return(-1);
    }

    /**
     * Resolves the title with a null report, so every monitor title gets the empty unit string.
     * All monitor series therefore form one group in getLimits and rescaleData.
     */
    private static String getUnits(String s) {
        int     id = getId(null,s);
        switch(id) {
            case(TIME):
                return(STR_SECONDS.intern());
            case(USERS):
                return(STR_USERS.intern());
            case(SIZE):
            case(SIZE_ALL):
                return(STR_BYTES.intern());
            case(NETWORK_TIME):
            case(RESPONSE_TIME):
            case(RESPONSE_TIME_ALL):
            case(LOADING_TIME):
            case(LOADING_TIME_ALL):
            case(PROCESSING_TIME):
                return(STR_MILLISECONDS.intern());
            case(LOADING_RATE):
            case(PROCESSING_RATE):
                return(STR_KBYTES_SEC.intern());
            default:
                break;
        }
        // The empty string is the unit key shared by monitor and unknown series.
        return("".intern());
    }

    /**
     * Seven fixed series (users, five times and loading rate) followed by every monitor title.
     * This order sets the indexes used by displayedGraphs and by the averaged data arrays. For
     * example, three monitors give ten entries. A null report gives only the seven.
     */
    static String[] getLegend(MonkeyReport monkeyReport) {
        if(monkeyReport != null) {
            Vector  v = monkeyReport.getMonitorTitles();
            String [] s = new String[7+v.size()];

            s[0] = TITLES[USERS];
            s[1] = ProjectPanel.getStringWithUnits(100,false);
            s[2] = ProjectPanel.getStringWithUnits(101,false);
            s[3] = ProjectPanel.getStringWithUnits(102,false);
            s[4] = ProjectPanel.getStringWithUnits(103,false);
            s[5] = ProjectPanel.getStringWithUnits(104,false);
            s[6] = ProjectPanel.getStringWithUnits(106,true);

            for(int i=0; i<v.size(); i++) {
                s[i+7] = (String) v.elementAt(i);
            }
            return(s);
        }
        return(new String[] {
            TITLES[USERS],
            ProjectPanel.getStringWithUnits(100,false),
            ProjectPanel.getStringWithUnits(101,false),
            ProjectPanel.getStringWithUnits(102,false),
            ProjectPanel.getStringWithUnits(103,false),
            ProjectPanel.getStringWithUnits(104,false),
            ProjectPanel.getStringWithUnits(106,true)
        });
    }

    /**
     * Resolves the profile id, caches the legend and lays out three rows of controls above the
     * graph area. It does not draw a graph itself. The IOException comes from reading the item
     * list in pagesControl.
     */
    DetailedResults(ReportWindow report, String profileName, String machineName) throws IOException {
        super(new BorderLayout());
        reportWindow = report;
        monkeyReport = report.getReport();
        info = monkeyReport.getMonkeyInfo();
        this.machineName = machineName;
        drg = new DetailedResultsGraph();
        this.profileName = profileName;
        profileId = (profileName != null) ? monkeyReport.getProfileId(profileName) : -1;
        legend = getLegend(monkeyReport);

        // Fixed preferred size for the graph area, so the size does not depend on what is plotted.
        mainPanel = new JPanel(new BorderLayout()) {
            public Dimension getPreferredSize(){
                return(new Dimension(600,400));
            }
        };

        JPanel centerPanel = new JPanel(new BorderLayout());
        centerPanel.setBorder(new BevelBorder(BevelBorder.LOWERED));
        centerPanel.add(NL_CENTER,mainPanel);
        add(NL_CENTER, centerPanel);

        GridBagLayout bag = new GridBagLayout();
        JPanel topPanel = new JPanel(bag);
        GridBagConstraints c = new GridBagConstraints();

        // One constraints object is shared by all rows. Each control method moves gridx to the
        // right, and the constructor resets gridx and moves down a row before the next method.
        c.insets = new Insets(0,2,0,2);
        c.weighty = 0;

        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        xAxisControl(topPanel, c, bag);

        c.gridx = 0;
        c.gridy++;
        yAxisControl(topPanel, c, bag);

        c.gridx = 0;
        c.gridy++;
        pagesControl(topPanel, c, bag);

        JPanel p = new JPanel();
        p.add(topPanel);
        add(NL_NORTH, p);
    }

    /**
     * The full x list is the built-in titles followed by the monitor titles, in id order, so a
     * selected index equals the axis id. The basic list holds only TIME and USERS. currentX falls
     * back to TIME when it does not fit the list chosen.
     */
    private void xAxisControl(JPanel topPanel, GridBagConstraints c, GridBagLayout bag) {
        Vector v = monkeyReport.getMonitorTitles();
        String [] xItems = new String[TITLES.length + v.size()];

        for(int i=0; i<TITLES.length; i++)
            xItems[i] = TITLES[i];
        for(int i=0; i<v.size(); i++)
            xItems[TITLES.length+i] = (String) v.elementAt(i);

        JLabel l = new JLabel(STR_X_AXIS);
        l.setHorizontalAlignment(SwingConstants.RIGHT);
        bag.setConstraints(l, c);
        topPanel.add(l);

        c.gridx++;

        if(advancedSettings) {
            xChooser = new JComboBox(xItems);            
            if(currentX >= xItems.length)
                currentX = 0;
        } else {
            xChooser = new JComboBox();
            xChooser.addItem(TITLES[0]);
            xChooser.addItem(TITLES[1]);
            if(currentX > 1)
                currentX = 0;
        }
        xChooser.setSelectedIndex(currentX);
        xChooser.setPrototypeDisplayValue(PROTO);
        // Re-plots only when the selection really changes. "Show individual hits" is enabled only
        // while x is time or users.
        xListener = new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                int sel = xChooser.getSelectedIndex();

                if(sel != currentX) {
                    currentX = sel;
                    showGraph();
                }
                showDots.setEnabled(currentX <= 1); // for time and users
            }
        };
        xChooser.addActionListener(xListener);
        bag.setConstraints(xChooser, c);
        topPanel.add(xChooser);

        c.gridx++;

        // "More x axis" is disabled while individual hits are off, because averaged mode uses only
        // the basic x list.
        advanced = new JCheckBox(STR_MORE_X_AXIS, advancedSettings);
        advanced.setEnabled(showIndividualHits);
        advanced.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                advancedSettings = advanced.isSelected();
                // The listener is detached while the items are rebuilt, so the selection events
                // fired by removeAllItems and addItem do not re-plot with a passing index. It is
                // attached again before setSelectedIndex, which then only refreshes the enabled
                // state of showDots.
                xChooser.removeActionListener(xListener);
                xChooser.removeAllItems();
                if(advancedSettings) {
                    for(int i=0; i<xItems.length; i++)
                        xChooser.addItem(xItems[i]);
                }
                else {
                    xChooser.addItem(TITLES[0]);
                    xChooser.addItem(TITLES[1]);
                }
                xChooser.addActionListener(xListener);
                // The basic list has only indexes 0 and 1, so a monitor or other advanced x falls
                // back to TIME and the graph is redrawn.
                if(currentX > 1) {
                    currentX = 0;
                    showGraph();
                }
                xChooser.setSelectedIndex(currentX);
                xChooser.updateUI();
            }
        });
        bag.setConstraints(advanced, c);
        topPanel.add(advanced);
    }

    /**
     * The y list leaves out TIME, so a built-in or monitor item at index k has id k+1; monitor i
     * sits at index 11+i with id 12+i. The listener turns the chosen title back into an id with
     * getId instead of using the index.
     */
    private void yAxisControl(JPanel topPanel, GridBagConstraints c, GridBagLayout bag) {
        Vector v = monkeyReport.getMonitorTitles();
        String  [] yItems = new String[TITLES.length-1+v.size()];
        for(int i=0; i<TITLES.length-1; i++) {
            yItems[i] = TITLES[i+1];
        }
        for(int i=0; i<v.size(); i++) {
            yItems[TITLES.length-1+i] = (String) v.elementAt(i);
        }
        // A stored id is valid as long as its index, id minus one, fits the list. For example,
        // with no monitors there are 11 items, so a remembered monitor id of 12 falls back to
        // USERS.
        if(currentY > yItems.length)
            currentY = USERS;

        JLabel l = new JLabel(STR_Y_AXIS);
        l.setHorizontalAlignment(SwingConstants.RIGHT);
        bag.setConstraints(l, c);
        topPanel.add(l);

        c.gridx++;
        yChooser = new JComboBox(yItems);
        yChooser.setPrototypeDisplayValue(PROTO);
        yChooser.setSelectedIndex(currentY-1);
        yChooser.setEnabled(showIndividualHits);
        yChooser.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                int sel = getId((String) yChooser.getSelectedItem());

                if(sel != currentY) {
                    currentY = sel;
                    showGraph();
                }
            }
        });
        bag.setConstraints(yChooser, c);
        topPanel.add(yChooser);

        c.gridx++;

        // Only updates the static flag and redraws. Rescaling to percent is skipped when this flag
        // is set.
        scale = new JCheckBox(STR_LOG_SCALE, logScale);
        scale.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                logScale = scale.isSelected();
                showGraph();
            }
        });
        bag.setConstraints(scale, c);
        topPanel.add(scale);
    }

    /**
     * Fills the item chooser with ALL_PAGES followed by the sorted item names, and tries to
     * restore the previously selected item.
     */
    private void pagesControl(JPanel topPanel, GridBagConstraints c, GridBagLayout bag) throws IOException {
        JLabel          l = new JLabel(STR_ITEM);
        l.setHorizontalAlignment(SwingConstants.RIGHT);
        bag.setConstraints(l, c);
        topPanel.add(l);

        c.gridx++;

        pageChooser = new JComboBox(getPages());
        pageChooser.setPrototypeDisplayValue(PROTO);
        if(currentPage != null) {
        	pageChooser.setSelectedItem(currentPage);
            // A non-editable JComboBox ignores setSelectedItem for an object that is not in its
            // list. A mismatch therefore means the old item is absent from this report, and the
            // filter is cleared.
            if(!currentPage.equals(pageChooser.getSelectedItem()))
                currentPage = null;
        }
        pageChooser.setRenderer(new PageChooserRenderer());
        pageChooser.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                String s = (String) pageChooser.getSelectedItem();

                // ALL_PAGES maps to null, the value that means "no item filter" in getValues.
                if(ALL_PAGES.equals(s))
                    s = null;
                if(!StringUtil.equals(s,currentPage)) {
                    currentPage = s;
                    showGraph();
                }
            }
        });
        bag.setConstraints(pageChooser, c);
        topPanel.add(pageChooser);

        c.gridx++;

        // Switches between plotting each hit and plotting averaged curves. Turning hits off also
        // forces the basic x list, because the advanced list is unavailable in averaged mode.
        showDots = new JCheckBox(STR_SHOW_INDIVIDUAL_HITS,showIndividualHits);
        showDots.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if(!showDots.isSelected() && advancedSettings) { // unselect 'more x values'            
                    advanced.setSelected(false);
                    xChooser.removeActionListener(xListener);
                    xChooser.removeAllItems();
                    xChooser.addItem(TITLES[0]);
                    xChooser.addItem(TITLES[1]);
                    xChooser.addActionListener(xListener);
                    advancedSettings = false;
                    if(currentX > 1)
                        currentX = 0;
                    xChooser.setSelectedIndex(currentX);
                    xChooser.updateUI();
                }
                showIndividualHits = showDots.isSelected();
                yChooser.setEnabled(showIndividualHits);
                advanced.setEnabled(showIndividualHits);
     
                // Redraws with the static series flags. In averaged mode, useGraphSettings lets
                // the current graph's legend state take precedence.
                showGraph(currentX,currentY,graphs,true,currentPage,showIndividualHits,logScale);
            }
        });
        bag.setConstraints(showDots, c);
        topPanel.add(showDots);
    }
    
    /**
     * Turns an axis id into its title: a built-in title, a monitor title, or "" when the id is
     * negative or out of range.
     */
    static String getLabel(MonkeyReport monkeyReport, int i) {
        String  s = "";

        if(i >= 0) {
            if(i < TITLES.length)
                s = TITLES[i];
            else {
                Vector  v = monkeyReport.getMonitorTitles();

                if(i-TITLES.length < v.size())
                    s = (String) v.elementAt(i-TITLES.length);
            }
        }
        return(s);
    }

    /**
     * In averaged mode, the current legend selection is saved into the static flags before
     * re-plotting, so it survives the redraw and later panels.
     */
    void showGraph() {
        if(graph != null && !showIndividualHits)
            graphs = graph.getDisplayedGraphs();
        showGraph(currentX,currentY,graphs, true, currentPage, showIndividualHits, logScale);
    }

    /**
     * Clears the graph area, builds the data for the chosen mode and passes it to drg.setData. A
     * null result shows a "no data" label instead of a graph. Returns true only when a graph is
     * shown, and false on an empty result or an IOException.
     */
    boolean showGraph(int currX, int currY, boolean [] displayedGraphs, boolean useGraphSettings, String currPage, boolean showHits, boolean logarithmic) {
        mainPanel.removeAll();
        boolean ret;

        try {
            boolean newGraph = graph == null;
            String  yLabel = null;
            GraphScale[] scales = null;
            Vector [] data;

            // Per-hit mode plots one series of currY against currX. getData ignores
            // displayedGraphs here because yAxis is not negative.
            if(showHits) { // No averaging, draw each point
                data = getData(monkeyReport, profileId, machineName,currPage,currX,currY,displayedGraphs);
            }
            else { // Averaged data
                // The existing graph's legend flags win when they match the legend length, so a
                // legend toggle is not lost by the redraw.
                if(!newGraph && useGraphSettings) {
                    boolean [] b = graph.getDisplayedGraphs();

                    if(b.length == legend.length)
                        displayedGraphs = b;
                }
                // Missing or mismatched flags are reset so that only the users series is shown.
                if(displayedGraphs == null || displayedGraphs.length != legend.length) {
                    // Init checkboxes
                    displayedGraphs = new boolean[legend.length];
                    for(int i=0; i<displayedGraphs.length; i++) {
                        displayedGraphs[i] = getId(legend[i]) == USERS;
                    }
                }

                data = getAveragedData(monkeyReport,profileId,machineName,currX,currPage,displayedGraphs);
                Hashtable   hLimits = getLimits(data,displayedGraphs);
                // With a log scale, or with no more than one unit group that has a range, the y
                // label just lists the unit names. Otherwise each unit group is rescaled to 0–100
                // percent. For example, users from 0 to 50 and times from 100 to 900 ms form two
                // groups, so both are rescaled.
                if(logarithmic || hLimits.size() <= 1)
                    yLabel = getYLabel(hLimits);
                else
                    scales = rescaleData(data,hLimits);
            }
            // The third flag is true only for per-hit plots whose x is time or users.
            // Displayed-series flags are passed only in averaged mode.
            graph = drg.setData(graph,data,showHits && (currX == TIME || currX == USERS),
                                showHits,showHits ? null : displayedGraphs, mainPanel);
            if(graph != null) {
                graph.setVerticalYLabel(true);
                graph.setXLabel(getLabel(monkeyReport,currX));

                if(showHits)
                    graph.setYLabel(getLabel(monkeyReport,currY));
                else {
                    if(yLabel != null)
                        graph.setYLabel(yLabel);
                }
                graph.setDrawDots(showHits);
                graph.setThickLine(showHits == false);
                graph.setGraphScales(scales);
                graph.setLogScale(logarithmic);
                // A linear axis is fixed from the origin up to the data maximum.
                if(!logarithmic) // always show all graphs in linear scale
                    graph.setLimits(0,0,graph.getMaxX(),graph.getMaxY());
                graph.setShowVerticalGrid(showHits || yLabel != null);
                graph.setTitle(getTitle(showHits, displayedGraphs,currPage));
                // Mouse listeners are attached only when no graph existed before this call, so a
                // graph object reused across redraws does not get them twice.
                if(newGraph)
                    addListeners();
                mainPanel.add(NL_CENTER, graph);
                // The interactive legend appears only in averaged mode and reports toggles back to
                // this panel.
                if(!showHits)
                    mainPanel.add(NL_SOUTH, graph.activeLegend(legend,displayedGraphs,this,new FlowLayout(FlowLayout.LEFT,5,0)));
                ret = true;
            }
            else {
                JLabel   l = new JLabel(STR_NO_DATA_AVAILABLE);
                JPanel   p = new JPanel();
                p.add(l);
                mainPanel.add(NL_CENTER, p);
                ret = false;
            }
        }
        catch(IOException ex) {
            // Read failures are logged and shown to the user. The panel is still repainted below,
            // so the cleared area does not keep a stale graph.
            AppLogger.logException(ex);
            String s = ex.getMessage();
            AppLogger.showMessage(s == null ? WebtoolConstants.get("unable.to.display.graph2") : WebtoolConstants.get("unable.to.display.compound2", s));
            ret = false;
        }
        mainPanel.repaint();
        revalidate();
        return (ret);
    }

    /**
     * Converts data so, that them all are in range [0,100]
     * @param data - vector of data
     * @param hLimits - filled eariler limits
     * @return graph scales to appropriate transformation
     */
    private GraphScale[] rescaleData(Vector[] data, Hashtable hLimits) {
        // Builds one GraphScale per unit group, whose slope and offset turn a percent back into
        // units: value = percent × slope + min. For example, limits 100..900 give a slope of 8, so
        // 50% reads back as 500. The scales follow the Hashtable's key enumeration order.
        GraphScale  [] scales = new GraphScale[hLimits.size()];
        Enumeration en = hLimits.keys();
        int         i = 0;
        
        while(en.hasMoreElements()) {
            String  units = (String) en.nextElement();
            double [] limits = (double []) hLimits.get(units);
            // scale back from percent: units = percent * slope + limits[0]
            double slope = (limits[1] - limits[0]) / 100;
            scales[i] = new GraphScale(units, slope, limits[0]);
            i++;
        }
        // Rescale
        for(i=0; i<legend.length; i++) {
            String units = getUnits(legend[i]);
            double [] limits = (double []) hLimits.get(units);
            if(limits == null)
                continue;
            double  slope = 100 / (limits[1] - limits[0]);
            for (Iterator it = data[i].iterator(); it.hasNext();) { // rescale
                GraphPoint gp = (GraphPoint) it.next();
                gp.y = slope * (gp.y - limits[0]); // y'(%) = (y(units) - limits[0]) * slope
            }
        }
        return scales;
    }

    /**
     * Gets limits for axiss in different units
     * @param data - data to calc limits
     * @param displayedGraphs - displayed graphs
     * @return Hashtable with values, containing:
     * keys - units;
     * values - min and max values.
     */
    private Hashtable getLimits(Vector[] data, boolean[] displayedGraphs) {
        // Records the y range of each unit group, taking only displayed series into account. A
        // group is stored only when its minimum is below its maximum, so groups with no points or
        // a constant value are left out. This also keeps rescaleData from dividing by a zero
        // range.
        Hashtable   hLimits = new Hashtable();
        for(int i=0; i<legend.length; i++) {
            if(displayedGraphs[i] == false)
                continue;
            String  units = getUnits(legend[i]);
            double [] limits = (double []) hLimits.get(units);
            if(limits == null)
                limits = new double[] {Double.MAX_VALUE,-Double.MAX_VALUE};

            for (Iterator it = data[i].iterator(); it.hasNext();) {
                GraphPoint gp = (GraphPoint) it.next();
                limits[0] = Math.min(limits[0],gp.y);
                limits[1] = Math.max(limits[1],gp.y);
            }
            if(limits[0] < limits[1])
                hLimits.put(units,limits);
        }
        return(hLimits);
    }

    /**
     * Makes Y axis label
     * @param hLimits
     * @return text of Y label
     */
    private String getYLabel(Hashtable hLimits) {
        // Joins the unit names with commas in the Hashtable's enumeration order. An empty table
        // gives an empty label.
        StringBuffer    buf = new StringBuffer();
        Enumeration en = hLimits.keys();
        
        while(en.hasMoreElements()) {
            if(buf.length() > 0)
                buf.append(", ");
            buf.append((String) en.nextElement());
        }
        return(buf.toString());
    }

    /**
     * Makes title of the graph
     * @param showHits - if true, show hints
     * @param displayedGraphs - displayed graphs
     * @param currPage - current url
     * @return title
     */
    private String getTitle(boolean showHits, boolean [] displayedGraphs, String currPage) {
        // Title pattern: machine - profile - item - details. In averaged mode the details are the
        // displayed series names, cut at their first comma. In per-hit mode they are the hit count
        // reported by drg, with the singular text for exactly one hit.
        StringBuffer    buf = new StringBuffer();

        buf.append(machineName == null ? ReportWindow.ALL_MACHINES : machineName);
        buf.append(" - ");
        buf.append(profileName == null ? ReportWindow.ALL_PROFILES : profileName);
        buf.append(" - ");
        buf.append(currPage == null ? WebtoolConstants.get("all.items") : currPage); //NOI18N
        buf.append(" - ");
        if(!showHits) {
            boolean first = true;
            for(int i=0; i<legend.length; i++) {
                if(!displayedGraphs[i]) continue;
                if(!first)
                    buf.append(", ");
                first = false;
                int idx = legend[i].indexOf(",");
                buf.append(idx < 0 ? legend[i] : legend[i].substring(0,idx));
            }
        }
        else {
            int hits = drg.getHits();
            buf.append(hits == 1 ?
                    WebtoolConstants.get("hit.compound",Integer.toString(hits)) :
                    WebtoolConstants.get("hits.compound",Integer.toString(hits)));
        }
        return(buf.toString());
}

    /**
     * A popup is checked on both press and release, because isPopupTrigger is true on different
     * events on different platforms. A double-click in per-hit mode lists the entries inside a box
     * of ±2 pixels around the cursor. The y pixel offsets are swapped because screen y grows
     * downward. Mouse moves repaint only when percent scales are set.
     */
    private void addListeners() {
        // Listeners list
        graph.addMouseListener(new MouseAdapter(){
            public void mousePressed(MouseEvent e) {
                if(e.isPopupTrigger())
                    reportWindow.popup(e,graph);
            }
            public void mouseReleased(MouseEvent e) {
                if(e.isPopupTrigger())
                    reportWindow.popup(e,graph);
            }
            public void mouseClicked(MouseEvent e) {
                if(showIndividualHits && e.getClickCount() == 2)
                    DetailedTableResults.showMatchingEntries(monkeyReport, profileName,
                            DetailedResults.getMatchingEntries(monkeyReport, profileId, machineName,
                                graph.getXValue(e.getX()-2),graph.getYValue(e.getY()+2),
                                graph.getXValue(e.getX()+2),graph.getYValue(e.getY()-2)));
            }
            public void mouseEntered(MouseEvent e) {
                graph.setMousePosition(e.getPoint());
                if(graph.getGraphScales() != null)
                    graph.repaint();
            }
        });
        graph.addMouseMotionListener(new MouseMotionAdapter() {
            public void mouseMoved(MouseEvent e) {
                graph.setMousePosition(e.getPoint());
                if(graph.getGraphScales() != null)
                    graph.repaint();
            }
        });
    }

    /**
     * Scans the whole stream and keeps each item name once, in sorted order, with the FIXED_PATH
     * prefix on fixed-path entries. ALL_PAGES is inserted at index 0 after the scan, so it stays
     * first regardless of sort order.
     */
    private Vector getPages() throws IOException {
        SortableVector  pages = new SortableVector();
        Sorter          sorter = new StringSorter();
        SerializationInput ois = monkeyReport.getDetailedReportInputStream();
        try {
            for(;;) {
                DetailedEntry   de = DetailedEntry.readFrom(ois);

                if(!(de instanceof DetailedValueProvider)) continue;
                DetailedValueProvider entry = (DetailedValueProvider) de;
                if(entry.getLoadingTime() < 0 &&
                    entry.getResponseTime() < 0 &&
                    entry.getLoadingTime2() > 0) { // fixed path
                    pages.insertUnique(sorter, FIXED_PATH+entry.getName());
                }
                else
                    pages.insertUnique(sorter, entry.getName());
            }
        }
        catch(EOFException ioe) {}
        finally {
            // The stream is closed whether the scan ends at EOF or fails, and close errors are
            // ignored.
            try { ois.close(); } catch(IOException ioex) {}
            ois = null;
        }
        pages.insertElementAt(ALL_PAGES, 0);
        return(pages);
    }

    /**
     * Called when a legend entry is toggled. showGraph() first saves the graph's flags and then
     * redraws, and the method always returns true.
     */
    public boolean legendStateChanged() {
        showGraph();
        return true;
    }

    /**
     * Intentionally does nothing, because selection changes are handled through
     * legendStateChanged.
     */
    public void modifyGraphSelection() { }

}
