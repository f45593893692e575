/*
 * Shows one SimulationOutput as a Swing panel whose centre area switches between sub-views
 * (statistics table or tree table, raw output, QoS, messages, simulation info), chosen from a
 * combo box, with a filter widget above them. The constructors only store state, and init builds
 * the sub-views through overridable factory methods and wires the controls; until init runs,
 * centerPanel, filterView and the sub-views are null. The panel observes filterView, so a filter
 * change re-filters whichever sub-view is shown. Subclasses supply the refresh panel and the
 * filter widgets, and writeBinary serializes the whole output to a file.
 */
package com.ellelia.simulator.output.view;

import com.ellelia.simulator.output.OutputFilter;
import com.ellelia.simulator.output.SimulationOutput;
import com.ellelia.simulator.output.cache.ReportDiskCache;
import com.ellelia.simulator.output.raw.NullRawOutput;
import com.ellelia.simulator.output.raw.RawOutput;
import com.ellelia.simulator.output.view.filter.FilterView;
import com.ellelia.simulator.output.view.filter.OutputFilterView;
import com.ellelia.simulator.view.ApplyableView;
import com.ellelia.simulator.view.ResourceBundleManager;
import com.ellelia.util.MessageCollector;
import com.ellelia.util.ObjectSerializationOutputStream;
import com.ellelia.util.SerializationOutput;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Writer;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

public abstract class SimulationOutputView extends ApplyableView implements Observer {

    private static final String STR_VIEWS = ResourceBundleManager.getString("views");
    private static final String STR_STATISTICS = ResourceBundleManager.getString("statistics");
    private static final String STR_STATISTICS_TABLE = ResourceBundleManager.getString("statistics.table");

    private static final String NL_OUTPUT_FILE_EXTENSION = "out";

    protected SimulationOutput output;

    protected JComponent currentView;
    protected StatOutputView statOutputView;
    protected StatOutputTreeTableView statOutputTreeTableView;
    protected RawOutputView rawOutputView;
    protected MessageOutputView messageOutputView;
    protected SimulationInfoView simulationInfoView;
    protected QOSOutputView qosOutputView;

    protected FilterView filterView;

    /**
     * Set while a filter is being applied, so that a nested filterCurrentView call (for example
     * from a filter notification raised during applyFilter) does nothing instead of recursing.
     */
    protected boolean ignoreSelectEvents = false;

    /**
     * Stays false with the one-argument constructor, which then gives no tree table and uses the
     * OutputFiltersPanel widget.
     */
    protected boolean supportsTreeFormat = false;

    protected JPanel centerPanel;

    protected JPanel refreshPanel;

    protected ReportDiskCache reportCache;

    public SimulationOutputView(SimulationOutput output) {
        this.output = output;
    }

    public SimulationOutputView(SimulationOutput output, ReportDiskCache reportCache) {
        this(output);
        this.reportCache = reportCache;
        // The tree format is offered only when the output helper reports runnable output paths.
        supportsTreeFormat = output.getSimulationOutputHelper().hasRunnableOutputPaths();
    }

    protected void init() {
        createStatisticsViews();
        rawOutputView = createRawOutputView();
        messageOutputView = createMessageOutputView();
        simulationInfoView = createSimulationInfoView();
        qosOutputView = createQOSOutputView();

        // Tree format uses the OutputFilterView widget and flat format uses the
        // OutputFiltersPanel; in both cases this panel observes it, so update runs on filter
        // changes.
        if (supportsTreeFormat) {
            filterView = getOutputFilterView();
            filterView.addObserver(this);
        } else {
            filterView = getOutputFiltersPanel();
            filterView.addObserver(this);
        }

        JComboBox viewSelection = new JComboBox();

        centerPanel = new JPanel(new BorderLayout());
        centerPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED));

        // Reacting only to SELECTED avoids a second selectView for the DESELECTED event the combo
        // box fires for the previous item.
        viewSelection.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    String selection = viewSelection.getSelectedItem().toString();
                    selectView(selection);
                }
            }
        });

        // Adding the first item to an empty combo box also selects it, so the listener above
        // already calls selectView here; that is why centerPanel and filterView are created before
        // this point.
        if (simulationInfoView != null) {
            viewSelection.addItem(simulationInfoView.getTitle());
        }

        // Only one statistics entry is listed: the tree table when it exists, otherwise the flat
        // table.
        if (statOutputTreeTableView != null) {
            viewSelection.addItem(statOutputTreeTableView.getTitle());
        } else {
            viewSelection.addItem(statOutputView.getTitle());
        }

        if (rawOutputView != null) {
            viewSelection.addItem(rawOutputView.getTitle());
        }

        if (qosOutputView != null) {
            viewSelection.addItem(qosOutputView.getTitle());
        }

        // The messages entry is listed only when the collector holds at least one message; the
        // view itself is always created.
        MessageCollector collector = output.getMessageCollector();
        Vector messages = new Vector(collector.getMessages());
        if (messages.size() != 0) {
            viewSelection.addItem(messageOutputView.getTitle());
        }

        GridBagLayout bag = new GridBagLayout();
        JPanel controlPanel = new JPanel(bag);
        controlPanel.setLayout(bag);
        GridBagConstraints c = new GridBagConstraints();
        c.insets.left = 5;
        c.insets.right = 5;
        c.insets.top = 5;
        c.insets.bottom = 5;

        c.gridx = 0;
        c.gridy = 0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.WEST;

        // This local variable hides the field of the same name, which this method leaves unset.
        JPanel refreshPanel = getRefreshPanel();
        if (refreshPanel != null) {
            c.gridx++;
            controlPanel.add(refreshPanel);
        }

        JLabel l = new JLabel(STR_VIEWS);
        bag.setConstraints(l, c);
        controlPanel.add(l);

        c.gridx++;
        controlPanel.add(viewSelection);

        c.gridx++;
        controlPanel.add(filterView);

        setLayout(new BorderLayout());
        add(controlPanel, BorderLayout.NORTH);
        add(centerPanel, BorderLayout.CENTER);

        // If the chosen item is already selected, no new event fires and the view shown by the
        // first addItem stays in place.
        if (simulationInfoView != null) {
            viewSelection.setSelectedItem(simulationInfoView.getTitle());
        } else {
            viewSelection.setSelectedItem(statOutputView.getTitle());
        }
    }

    /**
     * Puts the view whose title matches into the centre, enables only the filters that view uses,
     * then filters it. If no title matches, the previous currentView is added again. Returns the
     * filtering worker thread, or null when no filtering ran.
     */
    public Thread selectView(String selection) {
        centerPanel.removeAll();

        if (selection.equals(statOutputView.getTitle())) {
            currentView = statOutputView;
            enable(new FilterView.FILTER[] { FilterView.FILTER.INSTANSES,
                    FilterView.FILTER.PROFILES });
        } else if (statOutputTreeTableView != null && selection.equals(statOutputTreeTableView.getTitle())) {
            currentView = statOutputTreeTableView;
            Object layout = statOutputTreeTableView.getSelectedLayout();
            // In the tree-table entry, a flat layout choice shows the flat statistics table
            // instead of the tree.
            if (layout != null && layout.equals(StatOutputView.STR_FLAT)) {
                currentView = statOutputView;
            }
            enable(new FilterView.FILTER[] { FilterView.FILTER.INSTANSES,
                    FilterView.FILTER.PROFILES });
        } else if (rawOutputView != null && selection.equals(rawOutputView.getTitle())) {
            currentView = rawOutputView;
            enable(new FilterView.FILTER[] { FilterView.FILTER.INSTANSES,
                    FilterView.FILTER.PROFILES, FilterView.FILTER.OUTPUTS });
        } else if (selection.equals(messageOutputView.getTitle())) {
            currentView = messageOutputView;
            // An empty array leaves no filter enabled, since messages, info and QoS are not
            // filtered.
            enable(new FilterView.FILTER[] {});
        } else if (simulationInfoView != null && selection.equals(simulationInfoView.getTitle())) {
            currentView = simulationInfoView;
            enable(new FilterView.FILTER[] {});
        } else if (qosOutputView != null && selection.equals(qosOutputView.getTitle())) {
            currentView = qosOutputView;
            enable(new FilterView.FILTER[] {});
        }

        centerPanel.add(currentView, BorderLayout.CENTER);

        Thread worker = filterCurrentView();

        invalidate();
        validate();
        repaint();

        return worker;
    }

    /**
     * All view switches go through here, so subclasses can change which filters are enabled in one
     * place.
     */
    protected void enable(FilterView.FILTER[] filters) {
        filterView.enableFilters(filters);
    }

    /** Returns the refresh panel. */
    protected abstract JPanel getRefreshPanel();

    protected abstract OutputFiltersPanel getOutputFiltersPanel();

    protected abstract OutputFilterView getOutputFilterView();

    public FilterView getFilterView() {
        return filterView;
    }

    /**
     * The filter widget itself is handed out as the OutputFilter, so callers see its live
     * settings.
     */
    public OutputFilter getFilter() {
        return filterView;
    }

    public StatOutputView getStatOutputView() {
        return statOutputView;
    }

    public boolean supportsTreeFormat() {
        return supportsTreeFormat;
    }

    public StatOutputTreeTableView getStatOutputTreeTableView() {
        return statOutputTreeTableView;
    }

    public RawOutputView getRawOutputView() {
        return rawOutputView;
    }

    public MessageOutputView getMessageOutputView() {
        return messageOutputView;
    }

    public SimulationInfoView getSimulationInfoView() {
        return simulationInfoView;
    }

    public QOSOutputView getQOSOutputView() {
        return qosOutputView;
    }

    public SimulationOutput getOutput() {
        return output;
    }

    /**
     * Only views that implement FilterableView are filtered; the flag is reset in finally, so an
     * exception from applyFilter cannot leave later filtering blocked. Returns the thread returned
     * by applyFilter, or null if filtering was skipped.
     */
    public Thread filterCurrentView() {
        Thread worker = null;
        if (!ignoreSelectEvents && currentView instanceof FilterableView) {
            ignoreSelectEvents = true;
            FilterableView fView = (FilterableView) currentView;
            try {
                worker = fView.applyFilter(filterView);
            } finally {
                ignoreSelectEvents = false;
            }
        }
        return worker;
    }

    /**
     * Creates the message output view.
     */
    protected MessageOutputView createMessageOutputView() {
        return new MessageOutputView(output);
    }

    /**
     * Creates the statistics views.
     */
    protected void createStatisticsViews() {
        // With tree format, the tree table takes the plain statistics title and the flat table
        // gets the table title, so the two combo entries stay distinct.
        statOutputView = createStatOutputView();
        if (supportsTreeFormat()) {
            statOutputTreeTableView = createStatOutputTreeTableView();
            statOutputTreeTableView.setTitle(STR_STATISTICS);
            statOutputView.setTitle(STR_STATISTICS_TABLE);
        } else {
            statOutputView.setTitle(STR_STATISTICS);
        }
    }

    /**
     * Creates the statistics view.
     */
    protected StatOutputView createStatOutputView() {
        return new StatOutputView(output, this);
    }

    /**
     * Creates the statistics tree table view.
     */
    protected StatOutputTreeTableView createStatOutputTreeTableView() {
        // The flag is checked again here, so calling this factory directly without tree format
        // gives null.
        if (supportsTreeFormat()) {
            return new StatOutputTreeTableView(output, this);
        }
        return null;
    }

    /**
     * Creates the raw output view.
     */
    protected RawOutputView createRawOutputView() {
        RawOutput ro = output.getRawOutput();
        // The raw and QoS views have the same condition, so they are either both present or both
        // absent; a NullRawOutput counts as no raw output.
        if (ro != null && !(ro instanceof NullRawOutput)) {
            return new RawOutputView(output);
        }
        return null;
    }

    /**
     * Creates the qos output view.
     */
    protected QOSOutputView createQOSOutputView() {
        RawOutput ro = output.getRawOutput();
        if (ro != null && !(ro instanceof NullRawOutput)) {
            return new QOSOutputView(output);
        }
        return null;
    }

    /**
     * Creates the simulation info view.
     */
    protected SimulationInfoView createSimulationInfoView() {
        // With an empty descriptor there is no info view, and init then opens on the statistics
        // view.
        if (!output.getDescriptor().isEmpty()) {
            return new SimulationInfoView(output.getDescriptor());
        }
        return null;
    }

    public void clear() {}

    /**
     * Returning null means nothing blocks apply.
     */
    public String canApply() {
        return null;
    }

    /**
     * Applying only affects the QoS view; the other views have nothing to apply.
     */
    public void apply() {
        if (qosOutputView != null) {
            qosOutputView.apply();
        }
    }

    public void update(Observable o, Object arg) {
        // Notifications with any other argument are ignored.
        if (arg instanceof OutputFilter || arg instanceof OutputFilterView) {
            filterCurrentView();
        }
    }

    public void write(Writer out) throws IOException {}

    /**
     * Serializes the output through its writeExternal method. Exceptions from opening or writing
     * propagate to the caller, but an error while closing is swallowed.
     */
    public void writeBinary(File out) throws IOException {
        SerializationOutput oos = null;

        String name = out.getName();
        // The extension check ignores case, so "run" becomes "run.out" in the same directory,
        // while "RUN.OUT" is kept as it is.
        if (!name.toLowerCase().endsWith("." + NL_OUTPUT_FILE_EXTENSION)) {
            out = new File(out.getParentFile(), name + "." + NL_OUTPUT_FILE_EXTENSION);
        }

        try {
            oos = new ObjectSerializationOutputStream(new FileOutputStream(out));
            output.writeExternal(oos);
            oos.flush();
        } finally {
            try {
                if (oos != null) {
                    oos.close();
                }
            } catch (Throwable t) {
                // don't deal with this exception
            }
        }
    }

    public String getText() {
        return null;
    }
}
