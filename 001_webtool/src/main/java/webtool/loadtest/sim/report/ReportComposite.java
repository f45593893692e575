/*
 * Holds the report sources of a composite together with the tree nodes, a lazily built view, HTML
 * report options and an auto-add flag. createControl builds the view from nodes set beforehand and
 * reloads it on later calls. sourceChanged refreshes the composite node and selects the changed
 * source. getLoadedSources keeps only sources with real raw output. readExternal and writeExternal
 * persist the superclass state plus the options and flag in a versioned, fixed order.
 */
package webtool.loadtest.sim.report;

import com.ellelia.simulator.output.SimulationOutput;
import com.ellelia.simulator.output.composite.OutputComposite;
import com.ellelia.simulator.output.composite.OutputSource;
import com.ellelia.simulator.output.raw.NullRawOutput;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.awt.Component;
import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

import webtool.loadtest.ReportCompositeNode;
import webtool.loadtest.sim.report.view.CompositeReportView;
import webtool.loadtest.sim.view.tree.LoadTestReportsNode;

/**
 * Even though the name ReportComposite contains the word Report,
 * it IS NOT a composite of reports, it is a composite of report SOURCES.
 */
public class ReportComposite extends OutputComposite {
    /**
     * Written as the stream version; readExternal shadows it with the version read from the
     * stream.
     */
    private static final int version = 2;

    protected ReportCompositeNode compositeNode;
    protected LoadTestReportsNode reportsNode;
    protected CompositeReportView view;
    protected boolean autoAdd;
    /**
     * Every element must be an HTMLCompositeReportOption, since writeExternal casts each one.
     */
    protected Vector reportOptions;

    public ReportComposite() {
        reportOptions = new Vector();
    }

    public void setCompositeNode(ReportCompositeNode compositeNode) {
        this.compositeNode = compositeNode;
    }

    public ReportCompositeNode getCompositeNode() {
        return compositeNode;
    }

    public void setReportsNode(LoadTestReportsNode reportsNode) {
        this.reportsNode = reportsNode;
    }

    public LoadTestReportsNode getReportsNode() {
        return reportsNode;
    }

    /**
     * The view is created once, with the nodes as set at that first call, so the nodes must be set
     * before it; later calls reuse the view and only reload it.
     */
    public Component createControl() {
        if (view == null)
            view = new CompositeReportView(this, compositeNode, reportsNode);
        else
            view.reload();

        return view;
    }

    public void setReportOptions(Vector reportOptions) {
        this.reportOptions = reportOptions;
    }

    public Vector getReportOptions() {
        return reportOptions;
    }

    /**
     * Requires compositeNode to be set; the node is reloaded before the source is selected in it.
     */
    public void sourceChanged(OutputSource source) {
        compositeNode.reload();
        compositeNode.selectReport(source);
    }

    /**
     * Returns a vector of the sources whose output has loaded raw output.
     * This method returns a NEW vector which the caller may modify.
     */
    public Vector getLoadedSources() {
        Vector loadedSources = new Vector();
        Iterator iter = getOutputSources().iterator();
        while (iter.hasNext()) {
            OutputSource source = (OutputSource)iter.next();
            SimulationOutput output = source.getOutput();
            // Sources with no output, no raw output, or a NullRawOutput are left out.
            if (output != null &&
                    output.getRawOutput() != null &&
                    !(output.getRawOutput() instanceof NullRawOutput)) {
                loadedSources.add(source);
            }
        }
        return loadedSources;
    }

    /**********
     * auto add reports to composite property support
     **********/
    public boolean getAutoAdd() {
        return autoAdd;
    }

    public void setAutoAdd(boolean autoAdd) {
        this.autoAdd = autoAdd;
    }

    /**********
     * Serialization
     **********/
    public synchronized void readExternal(SerializationInput in)
            throws IOException, ClassNotFoundException {
        // The version is read before the superclass state, matching writeExternal's order:
        // version, superclass, options, then autoAdd.
        int version = in.readIntVersion();

        super.readExternal(in);

        switch (version) {
            // Version 1 streams carry no options, so any options already held are kept.
            case 1:
                break;
            case 2:
                // Read report options
                reportOptions.removeAllElements();
                // Options are read as a count followed by that many entries, replacing the current
                // contents.
                int size = in.readInt("reportOptionsSize");
                for (int i = 0; i < size; i++) {
                    reportOptions.addElement(HTMLCompositeReportOption.readFrom(in));
                }
                break;
            default:
                // An unknown version is rejected only after the superclass state has already been
                // read from the stream.
                throw new UnsupportedVersion(version);
        }

        // autoAdd follows the options in every supported version.
        autoAdd = in.readBoolean("autoAdd");
    }

    public synchronized void writeExternal(SerializationOutput out)
            throws IOException {
        out.writeIntVersion(version);

        super.writeExternal(out);

        // Write report options
        int size = reportOptions.size();
        out.writeInt(size, "reportOptionsSize");
        for (int i = 0; i < size; i++) {
            HTMLCompositeReportOption option =
                    (HTMLCompositeReportOption)reportOptions.elementAt(i);
            option.writeOn(out);
        }

        out.writeBoolean(autoAdd, "autoAdd");
    }
}
