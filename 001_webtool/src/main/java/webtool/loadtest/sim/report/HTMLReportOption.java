/*
 * Describes one graph, histogram or individual-hits section of an HTML report: axis titles,
 * log-scale flag, view type, and a filter selection that limits which instances, profiles, tests
 * or output paths feed the section. The accept methods apply filterSelection as a PathOutputFilter
 * and switch to path-tree selection when the attached SimulationOutput has runnable output paths.
 * createView pairs the option with an options view and downgrades it to a plain graph when no hit
 * data is available. readExternal accepts versions 1 to 7 by falling through cases from the newest
 * field group to the oldest; writeExternal always writes version 7 in that same order.
 */
package webtool.loadtest.sim.report;

import com.ellelia.simulator.api.path.Path;
import com.ellelia.simulator.api.path.PathFilter;
import com.ellelia.simulator.output.PathOutputFilter;
import com.ellelia.simulator.output.SimulationOutput;
import com.ellelia.simulator.output.view.filter.OutputFilterViewConfig;
import com.ellelia.util.ParasoftExternalizable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Vector;

import webtool.loadtest.sim.report.view.HTMLReportOptionView;
import webtool.loadtest.sim.report.view.HTMLReportOptionsView;
import webtool.loadtest.sim.report.view.ReportOptionView;
import webtool.loadtest.sim.report.view.ReportOptionsView;
import webtool.loadtest.sim.view.ExtendedControlsOptions;
import webtool.loadtest.sim.view.filter.FilterTreeNodeSelectorFactory;

public class HTMLReportOption implements ParasoftExternalizable, 
  PathOutputFilter, ReportOption {

    private static final int VERSION = 7;

    /**
     * View type codes held in viewType; writeExternal passes REPORT_GRAPH as the default.
     */
    public final static int REPORT_GRAPH = 1;

    public final static int REPORT_HISTOGRAM = 2;

    public final static int REPORT_HITS = 3;

    private static final int DEFAULT_VIEW_TYPE = REPORT_GRAPH;

    protected int viewType = DEFAULT_VIEW_TYPE;

    protected String optionTitle = "";

    protected String xAxisTitle = "";

    /**
     * Parameter names drawn on the y-axis; getDisplayed matches category names against this list.
     */
    protected Vector<String> yAxisTitles = new Vector<String>();

    protected String yHistoTitle = "";

    protected boolean logScale = false;

    protected String listID; //identifies this option in its list

    protected ExtendedControlsOptions extendedOptions;

    /**
     * Null means no test filter; setSelectedTestID stores an empty string as null.
     */
    protected String selectedTestID;

    protected OutputFilterViewConfig filterSelection = new OutputFilterViewConfig();

    /**
     * view, output and listID are never written by writeExternal, so an option read back has them
     * null.
     */
    protected HTMLReportOptionView view;

    protected SimulationOutput output; // used when filtering output paths

    /**
     * Leaves extendedOptions null; readExternal assigns it for every version from 1 to 7.
     */
    private HTMLReportOption() {
    }

    public HTMLReportOption(String optionTitle, int viewType, String xAxisTitle,
            Vector<String> yAxisTitles, String yHistoTitle, boolean logScale) {
        this.optionTitle = optionTitle;
        this.viewType = viewType;
        this.xAxisTitle = xAxisTitle;
        // The caller's vector is kept rather than copied, so later changes to it show up in this
        // option.
        this.yAxisTitles = yAxisTitles;
        // A null histogram title keeps the empty-string default.
        if (yHistoTitle != null) {
            this.yHistoTitle = yHistoTitle;
        }
        this.logScale = logScale;
        // Each constructed option gets its own default extended controls.
        extendedOptions = new ExtendedControlsOptions();
    }

    public String getOptionTitle() {
        return optionTitle;
    }

    public void setOptionTitle(String optionTitle) {
        this.optionTitle = optionTitle;
    }

    public String getXAxisTitle() {
        return xAxisTitle;
    }

    public void setXAxisTitle(String xAxisTitle) {
        this.xAxisTitle = xAxisTitle;
    }

    public Vector<String> getYAxisTitles() {
        return yAxisTitles;
    }

    public void setYAxisTitles(Vector<String> yAxisTitles) {
        this.yAxisTitles = yAxisTitles;
    }

    public boolean getLogScale() {
        return logScale;
    }

    public void setLogScale(boolean logScale) {
        this.logScale = logScale;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public void setYHistoTitle(String yHistoTitle) {
        this.yHistoTitle = yHistoTitle;
    }
    
    public void setFilterSelection(OutputFilterViewConfig filterSelection) {
        this.filterSelection = filterSelection;
    }
    
    public OutputFilterViewConfig getFilterSelection() {
        return filterSelection;
    }

    public String getYHistoTitle() {
        return yHistoTitle;
    }

    public HTMLReportOptionView getView() {
        return view;
    }

    public void setView(HTMLReportOptionView view) {
        this.view = view;
    }
    
    /**
     * Instance and profile selections live inside filterSelection, while the test selection is a
     * separate field.
     */
    public void setSelectedInstanceID(String selectedInstanceID) {
        filterSelection.setSelectedInstance(selectedInstanceID);
    }

    public String getSelectedInstanceID() {
        return filterSelection.getSelectedInstance();
    }

    public void setSelectedProfileID(String selectedProfileID) {
        filterSelection.setSelectedProfile(selectedProfileID);
    }

    public String getSelectedProfileID() {
        return filterSelection.getSelectedProfile();
    }

    public void setSelectedTestID(String selectedTestID) {
        this.selectedTestID = normalize(selectedTestID);
    }

    public String getSelectedTestID() {
        return selectedTestID;
    }

    public void setID(String listID) {
        this.listID = listID;
    }
    
    public String getID() {
        return listID;
    }

    public ExtendedControlsOptions getExtendedOptions() {
        return extendedOptions;
    }
    
    public void setExtendedOptions(ExtendedControlsOptions extendedOptions) {
        this.extendedOptions = extendedOptions;
    }
    
    public void setSimulationOutput(SimulationOutput output) {
        this.output = output;
    }
    
    /**
     * Maps an empty string to null, e.g. setSelectedTestID("") makes the ID-matching branch of
     * acceptOutputID accept every output.
     */
    private String normalize(String str) {
        if (str != null && str.length() == 0) {
            str = null;
        }
        return str;
    }

    public boolean acceptInstanceID(String instanceID) {
        boolean accept = true;
        String selectedInstanceID = filterSelection.getSelectedInstance();
        // A null selection accepts any instance; otherwise only an exact, case-sensitive match
        // passes.
        if (selectedInstanceID != null && !selectedInstanceID.equals(instanceID)) {
            accept = false;
        }
        return accept;
    }

    public boolean acceptProfileID(String profileID) {
        boolean accept = true;
        String selectedProfileID = filterSelection.getSelectedProfile();
        if (selectedProfileID != null && !selectedProfileID.equals(profileID)) {
            accept = false;
        }
        return accept;
    }

    public boolean acceptOutputID(String outputID) {
        boolean useAcceptPath = false;
        // With no attached output the method falls back to plain ID matching.
        if (output != null) {
            useAcceptPath = output.getSimulationOutputHelper().hasRunnableOutputPaths();
        }
        if (useAcceptPath) {
            // The output ID is parsed as a path and judged by the filter tree, not by
            // selectedTestID.
            return acceptOutputPath(Path.parse(outputID));
        } else {
            return selectedTestID != null ? outputID.equals(selectedTestID) : true;
        }
    }

    public boolean acceptOutputPath(Path path) {
        boolean accept = false;
        // Root use is switched on only for the selection check and turned off afterwards, so the
        // path always leaves with root use disabled.
        path.useRoot(true);
        // A new default filter is built from the attached output on every call.
        PathFilter defaultSelectionFilter = new FilterTreeNodeSelectorFactory().getDefaultPathFilter(output);
        accept = filterSelection.getFilterTreeViewConfig().isPathSelected(path, defaultSelectionFilter);
        path.useRoot(false);
        return accept;
    }
    
    /**
     * Returns one flag per category in the same order; e.g. categories [A, B, C] with yAxisTitles
     * [C, A] give [true, false, true].
     */
    public boolean[] getDisplayed(String[] categories) {
        boolean[] displayed = new boolean[categories.length];
        for (int i = 0; i < categories.length; i++) {
            if (yAxisTitles.contains(categories[i])) {
                displayed[i] = true;
            } else {
                displayed[i] = false;
            }
        }
        return displayed;
    }

    public ReportOptionView createView(ReportOptionsView v) {
		HTMLReportOptionsView view = (HTMLReportOptionsView) v;
		// This changes the stored view type, so a later writeExternal records REPORT_GRAPH for a
		// histogram or hits option viewed without hit data.
		if (!view.individualHitDataIsAvailable()) {
			setViewType(REPORT_GRAPH);
		}
        return new HTMLReportOptionView(view, this);
    }

    public String toString() {
        return optionTitle;
    }

    public void readExternal(SerializationInput in) throws IOException,
            ClassNotFoundException {
        int version = in.readIntVersion();
        // Newer versions are rejected before anything is read; values below 1 reach the default
        // case and read nothing after the header.
        if (version > VERSION)
            throw new UnsupportedVersion(version);
        // Cleared first because cases 6, 2 and 1 append to it.
        yAxisTitles.removeAllElements();

        switch (version) {
        // The cases have no breaks: a version-N stream enters at case N and reads every older
        // field group, stopping at the break after case 1; e.g. version 5 reads extended options,
        // instance and profile IDs, the test ID, the histogram title, the counted y-title list,
        // then the version-1 fields.
        case 7:
            //need to do in this order since the readers for the selections determine the fall through.
            filterSelection = OutputFilterViewConfig.readFrom(in);
        case 6:
            in.readUTF("yAxisTitle", yAxisTitles);
        case 5:
            extendedOptions = ExtendedControlsOptions.readFrom(in);
        case 4:
            // Streams older than 7 stored instance and profile IDs here; version 7 carries them
            // inside filterSelection.
            if (version < VERSION) {
                // conversion for selected test
                if (in.readBoolean("writeSelectedInstanceID")) {
                    filterSelection.setSelectedInstance(in.readUTF("selectedInstanceID"));
                }
                if (in.readBoolean("writeSelectedProfileID")) {
                    filterSelection.setSelectedProfile(in.readUTF("selectedProfileID"));
                }
            }
            // normal reading of selected test
            if (in.readBoolean("writeSelectedTestID")) {
                setSelectedTestID(in.readUTF("selectedTestID"));
            }
        case 3:
            yHistoTitle = in.readUTF("yHistoTitle");
        case 2:
            // From version 6 on, y titles arrive as one list in case 6, so the counted list is
            // read only for versions 2 to 5.
            if (version < 6) {
                // Only if the version is prior to multiple graph support do we attempt to read these
                int size = in.readInt("yAxisTitlesSize");
                for (int i = 0; i < size; i++) {
                    yAxisTitles.addElement(in.readUTF("yAxisTitle"));
                }
            }
        case 1:
            optionTitle = in.readUTF("optionTitle");
            xAxisTitle = in.readUTF("xAxisTitle");
            // Version 1 held a single y title after the x title; it becomes the list's only
            // element.
            if (version == 1) {
                // get the single title into the vector
                yAxisTitles.removeAllElements();
                yAxisTitles.addElement(in.readUTF("yAxisTitle"));
            }
            logScale = in.readBoolean("logScale");
            // Read with REPORT_GRAPH as the default, matching the default writeExternal passes.
            viewType = in.readInt("viewType", DEFAULT_VIEW_TYPE);    
            // Versions before 5 had no extended options, so a fresh default set is created.
            if (version < 5) {
                // add  default
                extendedOptions = new ExtendedControlsOptions();
            }
            break;   
        default:
            break;
        
        }
    }

    public void writeExternal(SerializationOutput out) throws IOException {
        // Field order must match readExternal's version-7 path exactly: filter selection, y
        // titles, extended options, test ID, histogram title, then option title, x title, log
        // scale and view type.
        out.writeIntVersion(VERSION);
        filterSelection.writeOn(out);
        out.writeUTF(yAxisTitles, "yAxisTitle");    
        extendedOptions.writeOn(out);
        // A presence flag comes first so a null test ID is written as false alone.
        out.writeBoolean(selectedTestID != null, "writeSelectedTestID");
        if (selectedTestID != null) {
            out.writeUTF(selectedTestID, "selectedTestID");
        }
        out.writeUTF(yHistoTitle, "yHistoTitle");
        out.writeUTF(optionTitle, "optionTitle");
        out.writeUTF(xAxisTitle, "xAxisTitle");
        out.writeBoolean(logScale, "logScale");    
        out.writeInt(viewType, "viewType", DEFAULT_VIEW_TYPE);
    }

    public static HTMLReportOption readFrom(SerializationInput in)
            throws IOException, ClassNotFoundException {
        HTMLReportOption option = null;
        in.startClass();
        String className = in.readClassName();
        try {
            // The class name from the stream chooses the concrete type; any reflection failure
            // becomes an IOException carrying only the message.
            option = (HTMLReportOption) Class.forName(className).newInstance();
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        }
        option.readExternal(in);
        in.endClass();
        return option;
    }

    public void writeOn(SerializationOutput out) throws IOException {
        out.startClass(this);
        // The class name is written before the fields so readFrom can create the same concrete
        // type.
        out.writeClassName();
        writeExternal(out);
        out.endClass();
    }
}
