/*
 * Builds a read-only, monospaced text summary of a load-test report and shows it in a scroll pane.
 * When the report has a scenario, a thumbnail graph of the scenario's users over time sits beside
 * the text. The static getInfo assembles the text from helper sections, each returning a block of
 * lines; fixedSizeString pads every label so the values line up in one column. The constructor
 * calls getInfo, puts this text area and the thumbnail in one panel, and routes popup clicks on
 * both to the report window. getComponent hands out the outer scroll pane, and the public static
 * methods can be called without an instance.
 */
package webtool.monkey.gui;

import com.ellelia.gui.GraphThumbnail;
import com.ellelia.swing.ScrollablePanel;
import com.ellelia.util.SortableVector;
import com.ellelia.util.Sorter;
import com.ellelia.util.StringUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.text.NumberFormat;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import webtool.app.WebtoolConstants;
import webtool.monkey.ErrorReport;
import webtool.monkey.MachineReport;
import webtool.monkey.MonkeyInfo;
import webtool.monkey.MonkeyProfile;
import webtool.monkey.MonkeyReport;
import webtool.monkey.Scenario;

/**
 * Box with text and thumbnail.
 */
public class TestInfo extends JTextArea {

    /**
     * Localized labels, looked up by key from WebtoolConstants once, when the class loads, and
     * shared by every section builder below.
     */
    private static final String STR_USERS = WebtoolConstants.get("users2"),
    STR_PROJECT = WebtoolConstants.get("project2"),
    STR_STARTED = WebtoolConstants.get("started2"),
    STR_FINISHED = WebtoolConstants.get("finished4"),
    STR_TEST_DURATION = WebtoolConstants.get("test.duration2"),
    STR_SECOND = WebtoolConstants.get("second"),
    STR_SECONDS = WebtoolConstants.get("seconds"),
    STR_S = WebtoolConstants.get("s"),
    STR_TOTAL_REQUESTS = WebtoolConstants.get("total.requests2"),
    STR_SUCCESSFUL_REQUESTS = WebtoolConstants.get("successful.requests2"),
    STR_HITS_PER_SECOND = WebtoolConstants.get("hits.per.second4"),
    STR_TOTAL_SIZE = WebtoolConstants.get("total.size2"),
    STR_AVERAGE_SIZE = WebtoolConstants.get("average.size"),
    STR_BYTES = WebtoolConstants.get("bytes"),
    STR_AVERAGE_RESPONSE_TIME = WebtoolConstants.get("average.response.time"),
    STR_MS = WebtoolConstants.get("ms2"),
    STR_AVERAGE_LOADING_TIME = WebtoolConstants.get("average.loading.time2"),
    STR_AVERAGE_LOADING_RATE = WebtoolConstants.get("average.loading.rate"),
    STR_BYTES_SEC = WebtoolConstants.get("bytes.sec"),
    STR_AVERAGE_THINK_TIME = WebtoolConstants.get("average.think.time3"),
    STR_KBYTES = WebtoolConstants.get("kbytes2"),
    STR_MBYTES = WebtoolConstants.get("mbytes"),
    STR_MACHINES = WebtoolConstants.get("machines"),
    STR_SCENARIO = WebtoolConstants.get("scenario"),
    STR_DURATION = WebtoolConstants.get("duration"),
    STR_MAXIMUM_USERS = WebtoolConstants.get("maximum.users2"),
    STR_MESSAGES = WebtoolConstants.get("messages"),
    STR_MESSAGE = WebtoolConstants.get("message3"),
    STR_REPORTED = WebtoolConstants.get("reported"),
    STR_ERRORS = WebtoolConstants.get("errors2"),
    STR_ERROR = WebtoolConstants.get("error3"),
    STR_PROFILES = WebtoolConstants.get("profiles"),
    STR_TYPE = WebtoolConstants.get("type3"),
    STR_FIXED_PATHS = WebtoolConstants.get("fixed.paths2"),
    STR_WEIGHTED_PATHS = WebtoolConstants.get("weighted.paths2"),
    STR_SCRIPTED = WebtoolConstants.get("scripted"),
    STR_RANDOM = WebtoolConstants.get("random"),
    STR_WEIGHT_RANGE = WebtoolConstants.get("weight.range"),
    STR_CHANCE_EXIT = WebtoolConstants.get("chance.of.exit"),
    STR_CHANCE_BACK_BUTTON = WebtoolConstants.get("chance.of.back.button"),
    STR_UNLIMITED = WebtoolConstants.get("unlimited"),
    STR_MAX_NUMBER_CLICKS = WebtoolConstants.get("max.number.of.clicks"),
    STR_NUMBER_LOOPS = WebtoolConstants.get("number.of.loops"),
    STR_AVERAGE_DELAY = WebtoolConstants.get("average.delay"),
    STR_SEC   = WebtoolConstants.get("sec");

    /**
     * Literal BorderLayout constraints, the font family, and the file name the thumbnail is saved
     * under.
     */
    private static final String
        NL_COURIER = "Courier", NL_CENTER = "Center",
        NL_NORTH = "North", NL_EAST = "East",
        NL_USER_DISTRIBUTION_GIF = "user_distribution.gif";
    /**
     * Label given to GraphThumbnail for the user series, shared by the on-screen thumbnail and the
     * saved file.
     */
    private static final String USERS = STR_USERS;

    /**
     * Outer scroll pane returned by getComponent; this text area sits inside it, so callers must
     * add that component rather than this one.
     */
    JScrollPane scroll;

    public TestInfo(ReportWindow reportWindow) {

        MonkeyReport report = reportWindow.getReport();

        setText(getInfo(report));
        setEditable(false);
        setWrapStyleWord(true);
        setFont(new Font(NL_COURIER , 0, 12));

        // Panel that stretches to fill the viewport while its preferred size fits, and otherwise
        // keeps its preferred size so the scroll pane shows bars; both overrides read scroll,
        // which is only assigned at the end of the constructor.
        final ScrollablePanel jp = new ScrollablePanel(new BorderLayout()) {

            public boolean getScrollableTracksViewportWidth() {
                // With a preferred width of 500 and a scroll width of 800 this returns true and
                // the panel widens to 800; at 900 it returns false and a horizontal bar appears.
                if(getPreferredSize().width < TestInfo.this.scroll.getWidth())
                    return true;
                return false;
            }
            public boolean getScrollableTracksViewportHeight(){
                if(getPreferredSize().height < TestInfo.this.scroll.getHeight())
                    return true;
                return false;
            }
        };

        // The popup trigger is checked on both press and release because platforms differ on which
        // of the two events carries it.
        jp.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                if(e.isPopupTrigger()) reportWindow.popup(e, jp);
            }
            public void mouseReleased(MouseEvent e) {
                if(e.isPopupTrigger()) reportWindow.popup(e, jp);
            }
        });


        // Same popup wiring on the text area itself, which covers the center of the panel and so
        // receives most clicks there.
        addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                if(e.isPopupTrigger()) reportWindow.popup(e, TestInfo.this);
            }
            public void mouseReleased(MouseEvent e) {
                if(e.isPopupTrigger()) reportWindow.popup(e, TestInfo.this);
            }
        });

        jp.add(NL_CENTER, this);

        // The thumbnail is built only when the report has a scenario; without one the panel holds
        // the text alone.
        Scenario scenario = report.getScenario();
        if(scenario != null){

            int maxX = scenario.getDuration();
            Vector[] users = scenario.getUsers();

            // The x axis spans the scenario duration, and the user vectors become the plotted
            // series.
            GraphThumbnail gt = new GraphThumbnail(users, maxX, USERS);

            JPanel p = new JPanel();
            p.setBackground(getBackground());
            p.add(NL_CENTER, new JLabel(new ImageIcon(gt.getImage())));

            // Placing the thumbnail in the north of a BorderLayout panel keeps it at its natural
            // height at the top, instead of stretched down the whole east edge.
            JPanel p1 = new JPanel(new BorderLayout());
            p1.setBackground(getBackground());
            p1.add(NL_NORTH, p);

            jp.add(NL_EAST, p1);
        }
        // Created last, because it wraps the finished panel.
        scroll = new JScrollPane(jp);
    }

    /**
     * Returns an image file containing a thumbnail of the scenario's user distribution.
     */
    public static File getScenarioThumbnail(MonkeyReport report, File dir) {
        Scenario s = report.getScenario();
        // Null when the report has no scenario, so callers must check the result.
        if(s == null) return null;
        GraphThumbnail gt = new GraphThumbnail(s.getUsers(), s.getDuration(), USERS);
        // The returned file is whatever GraphThumbnail.save produces for this directory and name.
        return gt.save(dir, NL_USER_DISTRIBUTION_GIF);
    }

    /**
     * Returns the GUI component of this TestInfo.
     */
    public Component getComponent() {
        return scroll;
    }

    /**
     * Returns full info.
     */
    public static String getInfo(MonkeyReport report) {
        // The extended form adds the project and time lines plus the messages, errors, machines
        // and profiles sections.
        return getInfo(report, true);
    }

    /**
     * Returns info.
     */
    public static String getInfo(MonkeyReport report, boolean extended) {

        // s stays null and is passed as both first arguments of every getHits, getSuccessfulHits
        // and getAverage call here.
        String s = null;

        StringBuffer sb = new StringBuffer();

        // Header lines appear only in the extended form, with a blank line after the finish time.
        if(extended){
            sb.append(fixedSizeString(STR_PROJECT) + report.getProject() + "\n");

            sb.append(fixedSizeString(STR_STARTED) + report.getStartTime() + "\n");

            sb.append(fixedSizeString(STR_FINISHED) + report.getEndTime() + "\n\n");
        }
        sb.append(scenarioReport(report));

        int hits = report.getHits(s, s);

        int success = report.getSuccessfulHits(s, s);

        // The start-to-end difference is divided by 1000 with integer division and shown with the
        // seconds label, so 2,500 becomes 2; exactly 1 picks the singular word.
        long duration = (report.getEnd() - report.getStart()) / 1000;

        sb.append(fixedSizeString(STR_TEST_DURATION) +
                                    StringUtil.l2ac(duration) + " " +
                                    (duration == 1 ? STR_SECOND : STR_SECONDS) + "\n");

        sb.append(fixedSizeString(STR_TOTAL_REQUESTS) +
                                        StringUtil.l2ac(hits) + "\n");

        sb.append(fixedSizeString(STR_SUCCESSFUL_REQUESTS) +
                                    StringUtil.l2ac(success) + "\n");

        // The guard avoids a long division by zero when the duration truncates to 0. The rate
        // keeps two decimals through integer arithmetic: 250 hits over 3 gives 25000 / 3 = 8333,
        // shown as 83.33, with later digits dropped rather than rounded.
        if(duration > 0){
            sb.append(fixedSizeString(STR_HITS_PER_SECOND) +
                        String.valueOf((double) (100 * hits / duration) / 100d) + "\n");
        }

        // The total is the successful count times the average read with selector 3, the same
        // selector the average size line uses.
        sb.append(fixedSizeString(STR_TOTAL_SIZE) + totalSize(success, report) + "\n");

        // Default-locale NumberFormat, so the averages get the locale's grouping separators and
        // default fraction digits.
        NumberFormat numFormat = NumberFormat.getInstance();

        // The selectors 3, 9, 15 and 24 each read a different average from the report, always with
        // -1 as the last argument.
        sb.append(fixedSizeString(STR_AVERAGE_SIZE) +
                    numFormat.format(report.getAverage(s, s, 3, -1)) +
                    " " + STR_BYTES + "\n");

        sb.append(fixedSizeString(STR_AVERAGE_RESPONSE_TIME) +
                    numFormat.format(report.getAverage(s, s, 9, -1)) +
                    " " + STR_MS + "\n");

        sb.append(fixedSizeString(STR_AVERAGE_LOADING_TIME) +
                    numFormat.format(report.getAverage(s, s, 15, -1)) +
                    " " + STR_MS + "\n");

        sb.append(fixedSizeString(STR_AVERAGE_LOADING_RATE) +
                    numFormat.format(report.getAverage(s, s, 24, -1)) +
                    " " + STR_BYTES_SEC + "\n");

        // The think-time line is left out unless the average delay is positive.
        if(report.getAverageDelay() > 0){
            sb.append(fixedSizeString(STR_AVERAGE_THINK_TIME) +
                        numFormat.format(report.getAverageDelay()) + " " + STR_MS + "\n");
        }
        if(extended){
            sb.append(messages(report));
            sb.append(errorReports(report));
            sb.append(machineReports(report));
            sb.append(profiles(report));
        }
        return sb.toString();
    }



    /**
     * Column width shared by all padded labels; values start at this column when the label is
     * shorter.
     */
    static int n = 30;

    /**
     * Pads on the right with spaces up to n characters, so a 12-character label gets 18 spaces; a
     * label of n or more characters comes back unchanged and its value follows directly.
     */
    static String fixedSizeString(String s){
        StringBuffer sb = new StringBuffer(s);
        for(int i = s.length(); i < n; i++) sb.append(" ");
        return sb.toString();
    }

    /**
     * Compares machine names or tool names with the arguments swapped (b against a), so the order
     * is reversed relative to a plain a-to-b compareTo; mixed or other types compare as equal.
     */
    static Sorter sorter = new Sorter(){

        public int compare(Object a, Object b){
            if(a instanceof MachineReport && b instanceof MachineReport) return ((MachineReport) b).getMachineName().compareTo(((MachineReport) a).getMachineName());
            if(a instanceof ErrorReport && b instanceof ErrorReport) return ((ErrorReport) b).getToolName().compareTo(((ErrorReport) a).getToolName());
            return 0;
        }
    };

    /**
     * Scales the estimated byte total: below 102,400 it stays in bytes, below 104,857,600 it is
     * shown in kilobytes, otherwise in megabytes; 204,800 gives 200 KB.
     */
    static String totalSize(int hits, MonkeyReport report){

        String s = null;

        NumberFormat numFormat = NumberFormat.getInstance();

        double sz = hits * report.getAverage(s, s, 3, -1);

        if(sz < 100 * 1024) return numFormat.format(sz) + " " + STR_BYTES;
        else if(sz >= 100 * 1024 && sz < 100 * 1024 * 1024) return numFormat.format(sz / 1024d) + " " + STR_KBYTES;
        else return numFormat.format(sz / (1024d * 1024d)) + " " + STR_MBYTES;
    }

    static String machineReports(MonkeyReport report) {

        // The heading is emitted even when there are no machines.
        StringBuffer sb = new StringBuffer("\n" + STR_MACHINES + "\n");

        // Wrapped in a SortableVector so the shared sorter can order it by machine name.
        SortableVector machines = new SortableVector(report.getMachineReports());

        machines.sort(sorter);

        for(Iterator it = machines.iterator(); it.hasNext();){

            MachineReport mr = (MachineReport) it.next();

            sb.append("    " + mr.getMachineName());

            sb.append("\n");
        }
        return sb.toString();
    }

    /**
     * Returns an empty string without a scenario, so getInfo goes straight to the totals;
     * otherwise it gives the name, duration and maximum users, then a blank line.
     */
    static String scenarioReport(MonkeyReport report){

        Scenario scenario = report.getScenario();
        if(scenario == null) return "";

        StringBuffer sb = new StringBuffer();

        sb.append(fixedSizeString(STR_SCENARIO) + scenario.getName() + "\n");

        sb.append(fixedSizeString(STR_DURATION) +
                    StringUtil.l2ac(scenario.getDuration()) + " " +
                    (scenario.getDuration() == 1 ? STR_SECOND : STR_SECONDS) + "\n");

        sb.append(fixedSizeString(STR_MAXIMUM_USERS) + scenario.getMaxUsers());

        sb.append("\n\n");

        return sb.toString();
    }

    /**
     * Nothing when the count is zero or less; otherwise the plural suffix is added unless the
     * count is exactly 1.
     */
    static String messages(MonkeyReport report){

        int count = report.getMessageCt();

        if(count > 0) return "\n" + STR_MESSAGES + "\n" +
            "    " + count + " " + STR_MESSAGE + (count == 1 ? "" : STR_S) + " " +
            STR_REPORTED + "\n";

        return "";

    }

    static String errorReports(MonkeyReport report){

        // Set once any tool reports errors; if none does, the whole section, heading included, is
        // dropped.
        boolean ok = false;

        StringBuffer sb = new StringBuffer("\n" + STR_ERRORS + "\n");

        SortableVector errors = new SortableVector(report.getErrorReports());

        errors.sort(sorter);

        for(Enumeration en = errors.elements(); en.hasMoreElements();){

            ErrorReport er = (ErrorReport) en.nextElement();

            int count = er.nErrors();

            // Tools with zero errors get no line.
            if(count > 0) {

                ok = true;

                sb.append("    " + er.getToolName() + ": " + count + " " +
                    (count == 1 ? STR_ERROR + "\n" : STR_ERRORS + "\n") );

            }
        }

        return ok ? sb.toString() : "";

    }

    static String profiles(MonkeyReport report) {

        // info must be non-null, since getProfiles is called on it without a check.
        MonkeyInfo info = report.getMonkeyInfo();

        Scenario scenario = report.getScenario();

        StringBuffer sb = new StringBuffer("\n" + STR_PROFILES + "\n");

        for(Enumeration en = info.getProfiles(); en.hasMoreElements();){

            MonkeyProfile prof = (MonkeyProfile) en.nextElement();

            String name = prof.getName();

            // Type codes map to labels: 1 fixed paths, 2 weighted paths, 3 scripted, and any other
            // value is labeled random.
            int type = report.getProfileType(name);

            if(!report.hasData(name)) continue;              // sanity

            sb.append("    " + name + "\n");

            sb.append(fixedSizeString("      " + STR_TYPE));

            switch(type) {

                case 1:
                    sb.append(STR_FIXED_PATHS + "\n");
                    break;
                case 2:
                    sb.append(STR_WEIGHTED_PATHS + "\n");
                    break;
                case 3:
                    sb.append(STR_SCRIPTED + "\n");
                    break;
                default:
                    sb.append(STR_RANDOM + "\n");
            }

            // The weight range is shown only when a scenario exists and more than one profile is
            // defined.
            if(scenario != null && info.getProfilesCount() > 1){
                sb.append(fixedSizeString("      " + STR_WEIGHT_RANGE) +
                            scenario.getWeightRange(prof) + "\n");
            }

            // random profile
            if(type == 0){

                // These lines print only for code 0, although the default branch also labels other
                // codes as random.
                sb.append(fixedSizeString("      " + STR_CHANCE_EXIT) +
                            String.valueOf(prof.getChanceOfExit()) + " %\n");

                sb.append(fixedSizeString("      " + STR_CHANCE_BACK_BUTTON) +
                            String.valueOf(prof.getChanceOfBackButton()) + " %\n");

                // A zero step limit is shown as unlimited, the same rule used for loops below.
                String maxSteps =
                    (prof.getMaxSteps() == 0 ? STR_UNLIMITED : String.valueOf(prof.getMaxSteps()));

                sb.append(fixedSizeString("      " + STR_MAX_NUMBER_CLICKS) +
                            maxSteps + "\n");
            }

            String loops =
                (prof.getNumberOfLoops() == 0 ? STR_UNLIMITED : String.valueOf(prof.getNumberOfLoops()));

            sb.append(fixedSizeString("      " + STR_NUMBER_LOOPS) +
                        loops + "\n");

            // not for weighted paths
            if(type != 2){

                // The delay is divided by 1000 with integer division, so 2,500 shows as 2 sec.
                sb.append(fixedSizeString("      " + STR_AVERAGE_DELAY) +
                            String.valueOf(prof.getDelay() / 1000l) + " " +
                            STR_SEC + "\n");
            }
        }
        // The trailing newline separates the profiles block from any text that follows it.
        return sb.toString() + "\n";
    }
}
