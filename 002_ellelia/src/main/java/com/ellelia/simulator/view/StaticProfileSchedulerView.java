package com.ellelia.simulator.view;

import com.ellelia.gui.Legend;
import com.ellelia.gui.LoadGraphViewConfig;
import com.ellelia.gui.ProfileGraphViewConfig;
import com.ellelia.simulator.InstanceInfo;
import com.ellelia.simulator.InstanceScenario;
import com.ellelia.simulator.NonRandomStaticProfileScheduler;
import com.ellelia.simulator.ProfileScheduler;
import com.ellelia.simulator.RunTimePingListener;
import com.ellelia.simulator.Scenario;
import com.ellelia.simulator.SimpleStaticProfileScheduler;
import com.ellelia.simulator.graph.Interpolator;
import com.ellelia.simulator.graph.view.CombinedInterpolatorControlsView;
import com.ellelia.simulator.graph.view.CombinedInterpolatorView;
import com.ellelia.simulator.logger.Log;
import com.ellelia.simulator.observer.Dependency;
import com.ellelia.simulator.observer.DependencyImpl;
import com.ellelia.simulator.observer.Dependent;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * User interface for a static profile scheduler.
 */
public class StaticProfileSchedulerView
    extends ApplyableViewContainer
    implements StaticSchedulerView, RunTimePingListener, Dependency, Dependent
{
    private static final String STR_MACHINE_INDEPENDENT = ResourceBundleManager.getString("machine.independent");
    private static final String STR_PROFILES = ResourceBundleManager.getString("profiles");
    private static final String STR_MACHINES = ResourceBundleManager.getString("instances");
    private static final String STR_GRAPH = ResourceBundleManager.getString("graph");
    private static final String STR_VERT_SCALE = ResourceBundleManager.getString("vert.scale");
    private static final String STR_SELECT_GRAPHS_TO_RETAIN = ResourceBundleManager.getString("select.graphs.to.retain");
    private static final String STR_TOTAL = ResourceBundleManager.getString("total");

    // logging message strings
    private static final String NL_ERROR_1 = "ProfileScheduler type not supported: ";
    private static final String NL_ERROR_2 = "Scenario type not supported: ";

    /** The title of the view. */
    protected String viewTitle;

    /** The profile scheduler of the view. */
    protected SimpleStaticProfileScheduler scheduler;

    /** The interpolator view for this view. */
    protected CombinedInterpolatorView combinedView;

    /**
     * The controls for the interpolator view.
     * @see com.ellelia.simulator.graph.view.CombinedInterpolatorControlsView
     */
    protected CombinedInterpolatorControlsView controls;

    /** The parent static scenario view that contains this view. */
    protected StaticScenarioView scenarioView;

    /** Dependency connector. */
    protected DependencyImpl dc = new DependencyImpl();

    /** The view component to the immediate right of the combined view. */
    protected JPanel decoration;

    /** The instance this view is associated with. */
    protected InstanceInfo ii;

    /** The machine selection drop-down box on the view. */
    protected JComboBox machineSelection = new JComboBox();

    /** Indicates that profiles are independent of machine instances. */
    protected JCheckBox machineIndependent = new JCheckBox(STR_MACHINE_INDEPENDENT);

    /**
     * Constructs a StaticProfileSchedulerView.
     * @param scheduler the static profile scheduler
     * @param viewTitle the title
     * @param sView the parent static scenario view
     * @param ii the instance to represent in this view
     */
    public StaticProfileSchedulerView(SimpleStaticProfileScheduler scheduler, String viewTitle, StaticScenarioView sView,
                                      InstanceInfo ii)
    {
        // The fields are assigned before init() because init() reads scheduler and scenarioView.
        this.viewTitle = viewTitle;
        this.scheduler = scheduler;
        scenarioView = sView;
        this.ii = ii;
        init(ii);
    }

    /**
     * Initializes this view.
     * @param ii the instance to represent in this view
     */
    protected void init(InstanceInfo ii)
    {
        // Builds the graph, legend, controls and side panel. If init() runs again, the earlier
        // decoration panel is removed before a new one is added.
        combinedView = new CombinedInterpolatorView();
        LoadGraphViewConfig graphViewConfig = new ProfileGraphViewConfig(scheduler, scenarioView);
        combinedView.setLoadGraphViewConfig(graphViewConfig);
        // This view is registered as a dependent so graph edits reach dependencyChanged and are
        // passed on to this view's own dependents.
        combinedView.addDependent(this);

        // Holds the same interpolators, in profile-ID order, for the legend. It stays empty when
        // there is no scheduler.
        Vector interpols = new Vector();
        if (scheduler != null) {
            Enumeration profileIDs = scheduler.getProfileIDs();
            if (scheduler != null)
            {
                while (profileIDs.hasMoreElements()) {
                    String profileID = (String)profileIDs.nextElement();
                    Interpolator interpol = scheduler.getInterpolator(profileID);
                    combinedView.addInterpolator(interpol);
                    interpols.add(interpol);
                }
            }
        }

        // The x axis spans the scenario duration in seconds.
        combinedView.setPositiveXLimit(scenarioView.getScenario().getDurationSec());

        // create the legend, controls, profiles panel and graph panel
        Legend legend = new Legend(interpols, combinedView);
        legend.setEditGraph(true);
        controls = new CombinedInterpolatorControlsView(combinedView);
        // This runs after the controls exist so they start out matching the combined view.
        combinedView.updateControls();
        JPanel profilesPanel = new JPanel(new BorderLayout());
        profilesPanel.setBorder(new TitledBorder(STR_PROFILES));
        // A Swing component has only one parent. In profile type 0 the pie chart and legend are
        // added to decoration again, which moves them out of this panel.
        profilesPanel.add(combinedView.getPieChart(), BorderLayout.NORTH);
        profilesPanel.add(legend, BorderLayout.CENTER);
        profilesPanel.add(getTotalPanel(), BorderLayout.SOUTH);
        JPanel graphPanel = new JPanel(new BorderLayout());
        graphPanel.setBorder(new TitledBorder(STR_GRAPH));
        graphPanel.add(controls, BorderLayout.CENTER);
        if (decoration != null) {
            remove(decoration);
        }
        if (combinedView != null) {
            remove(combinedView);
        }

        // add the inner component to display the profiles and the controls
        decoration = new JPanel(new BorderLayout());
        decoration.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
        // Profile type 0 shows the pie chart, legend and controls directly. Type 1 adds the
        // machine selection panel. Any other value is logged and leaves decoration empty.
        int scenarioType = scenarioView.getScenario().getProfileType();
        switch (scenarioType)
        {
        case 0:
            decoration.add(combinedView.getPieChart(), BorderLayout.NORTH);
            decoration.add(legend, BorderLayout.CENTER);
            decoration.add(controls, BorderLayout.SOUTH);
            break;
        case 1:
            // create the machine selection panel
            JPanel machinesPanel = new JPanel(new BorderLayout());
            machinesPanel.setBorder(new TitledBorder(STR_MACHINES));
            machinesPanel.add(machineIndependent, BorderLayout.NORTH);
            machinesPanel.add(machineSelection, BorderLayout.CENTER);
            // The combo box is filled and preselected before its listener is attached, so setting
            // it up never calls showInstanceProfiles.
            Iterator iter = scenarioView.getScenario().getConfiguration().getInstanceIDs().iterator();
            while (iter.hasNext()) {
                machineSelection.addItem(iter.next());
            }
            if (ii != null) {
                machineSelection.setSelectedItem(ii.getID());
            }
            machineSelection.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e) {
                    // The selected item's string form is used as the instance ID.
                    scenarioView.showInstanceProfiles(machineSelection.getSelectedItem().toString());
                }
            });
            // While profiles are instance invariant, all instances share one schedule, so choosing
            // a machine is disabled.
            machineIndependent.setSelected(scenarioView.getScenario().instanceInvariant());
            machineSelection.setEnabled(!machineIndependent.isSelected());
            machineIndependent.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e) {
                    // The scenario flag changes before the dialog opens. If the dialog is
                    // cancelled, both the flag and the checkbox are set back to false.
                    scenarioView.getScenario().instanceInvariant(machineIndependent.isSelected());
                    if (machineIndependent.isSelected()) {
                        InstanceInfo ii = showRetainDialog();
                        if (ii != null) {
                            // The chosen instance's schedule is copied to the others before the
                            // view switches to it.
                            retainInstance(ii);
                            machineSelection.setEnabled(false);
                            scenarioView.showInstanceProfiles(ii.getID());
                        } else {
                            // resets the checkbox since they cancelled the dialog
                            machineIndependent.setSelected(false);
                            scenarioView.getScenario().instanceInvariant(false);
                        }
                    } else {
                        machineSelection.setEnabled(true);
                    }
                }
            });

            // add the machine selection panel and the controls panel to the
            // overall decoration component
            decoration.add(profilesPanel, BorderLayout.CENTER);
            JPanel wrapperPanel = new JPanel(new BorderLayout());
            wrapperPanel.add(machinesPanel, BorderLayout.CENTER);
            wrapperPanel.add(graphPanel, BorderLayout.SOUTH);
            decoration.add(wrapperPanel, BorderLayout.SOUTH);
            break;
        default:
            Log.general().error(NL_ERROR_2 + scenarioType);
        }

        // add the combined view and the decoration to the view
        setLayout(new BorderLayout());
        setBorder(new EtchedBorder(EtchedBorder.LOWERED));
        add(combinedView, BorderLayout.CENTER);
        add(decoration, BorderLayout.EAST);

        // The combined view is registered as an applyable child of this container.
        addApplyableView(combinedView);
    }

    /**
     * Refreshes this view.
     */
    public void refresh()
    {
        combinedView.refresh();
    }

    /**
     * Asks which instance's profiles to keep when the scenario becomes instance invariant. Returns
     * null if the dialog is cancelled or no instance's string matches the choice. If several
     * instances share a string, the last match wins. The first label is preselected.
     */
    protected InstanceInfo showRetainDialog()
    {
        // The enumeration is copied so it can be indexed twice: once for the labels and once for
        // matching.
        Enumeration enumr = scenarioView.getScenario().getInstances();
        Vector instances = new Vector();
        while (enumr.hasMoreElements()) {
            instances.add(enumr.nextElement());
        }

        String[] labels = new String[instances.size()];
        for(int j=0; j < instances.size(); j++) {
            labels[j] = instances.elementAt(j).toString();
        }

        String retainInstanceStr = (String)JOptionPane.showInputDialog
        (
            this,
            STR_SELECT_GRAPHS_TO_RETAIN,
            STR_MACHINES,
            JOptionPane.PLAIN_MESSAGE,
            null,
            labels,
            labels.length > 0 ? labels[0] : null
        );
        InstanceInfo retainInstance = null;
        // A null result means the dialog was cancelled.
        if (retainInstanceStr != null) {
            for (int i = 0; i < instances.size(); i++) {
                if (retainInstanceStr.equals(instances.elementAt(i).toString())) {
                    retainInstance = (InstanceInfo)instances.elementAt(i);
                }
            }
            return retainInstance;
        }
        return retainInstance;
    }

    /**
     * Returns a panel containing the total label and a painted line
     * marker next to it.
     */
    protected JPanel getTotalPanel()
    {
        JPanel total = new JPanel(new BorderLayout());
        JLabel label = new JLabel(STR_TOTAL);
        label.setHorizontalAlignment(JLabel.LEFT);
        total.add(label, BorderLayout.CENTER);
        // create a paintable line marker shown next to the total label
        JComponent line = new JComponent()
        {
            // Draws a 3-pixel line across the middle: lighter, gray, then darker from top to
            // bottom, running from x=1 to w-3. At the preferred 50x7 size the lines fall at y=2, 3
            // and 4, from x=1 to 47.
            public void paint(Graphics g)
            {
                int w = getWidth();
                int h = getHeight();
                Color color = Color.gray;
                // The background is filled first because this paint override draws nothing else
                // there.
                g.setColor(SystemColor.control);
                g.fillRect(0, 0, w, h);
                g.setColor(color.brighter());
                g.drawLine(1, h / 2 - 1, w - 3, h / 2 - 1);
                g.setColor(color);
                g.drawLine(1, h / 2, w - 3, h / 2);
                g.setColor(color.darker());
                g.drawLine(1, h / 2 + 1, w - 3, h / 2 + 1);
            }
            public Dimension getPreferredSize()
            {
                return new Dimension(50, 7);
            }
        };
        total.add(line, BorderLayout.WEST);
        return total;
    }

    /**
     * Changes this scenario to use only one instance schedule and makes the rest of them the
     * same.
     * @param ii the instance whose scheduler will be used by the others to make the system
     * instance independent.
     */
    protected void retainInstance(InstanceInfo ii)
    {
        // Gives every other instance a new NonRandomStaticProfileScheduler built from the retained
        // instance's scheduler. Instances are compared by ID, so the retained one is left as it
        // is. Instances with no scenario are logged and skipped. Other scheduler types are logged
        // and left unchanged.
        Scenario sc = scenarioView.getScenario();
        InstanceScenario retainScenario = sc.getInstanceScenario(ii);
        Enumeration enumr = sc.getInstances();
        while (enumr.hasMoreElements()) {
            InstanceScenario isc = sc.getInstanceScenario((InstanceInfo)enumr.nextElement());
            if (isc == null || retainScenario == null) {
                Log.firewall("Unexpected value");
                continue;
            }
            if (!isc.getInstanceInfo().getID().equals(retainScenario.getInstanceInfo().getID())) {
                ProfileScheduler psh = isc.getProfileScheduler();
                if (psh instanceof NonRandomStaticProfileScheduler) {
                    NonRandomStaticProfileScheduler templateCopy = new NonRandomStaticProfileScheduler(retainScenario.getProfileScheduler(), ii);
                    isc.setProfileScheduler(templateCopy);
                } else {
                    Log.general().error(NL_ERROR_1 + psh.getClass());
                }
            }
        }
    }

    /**
     * @return the machine selected by the user for this view
     */
    public InstanceInfo getInstanceInfo()
    {
        return ii;
    }

    /**
     * Implementation of StaticSchedulerView
     */
    public void setXLimit(double limit)
    {
        combinedView.setPositiveXLimit(limit);
    }

    /**
     * Returns the title of this view.
     */
    public String getTitle()
    {
        return viewTitle;
    }

    /**
     * Sets this view to be active (editable).
     */
    public void setActive(boolean state)
    {
        combinedView.setActive(state);
    }

    /**
     * Sets the shedule value title.
     *
     * @param title - the scheduled value this scheduler is controlling.
     *
     */
    public void setSheduledValueTitle(String title)
    {
        combinedView.setYTitle(title);
        // The y scale label is always the fixed vertical scale string, whatever title is passed.
        controls.setYScaleLabel(STR_VERT_SCALE);
    }

    /**
     * Sets if the total needs to be drawn.
     *
     * @param draw true if total should be drawn
     */
    public void setDrawTotal(boolean draw)
    {
        combinedView.setDrawTotal(draw);
    }

    /**
     * Implementation of RunTimePingListener
     */
    public void runTimePing(long runTime)
    {
        // runTime is in milliseconds and is converted to fractional seconds, so 2500 ms becomes 2.5.
        combinedView.setCurrentTime(runTime / 1000.0);
    }

    /**
     * Implementation of RunTimePingListener
     */
    public void runTimeStop()
    {
        combinedView.setCurrentTime(-1);
    }

    /**
     * Locks this view.
     */
    public void lock()
    {
        // The controls stay usable while the combined view is active. unlock() always unlocks
        // them.
        if (!combinedView.getActive()) {
            controls.lock();
        }
        combinedView.lock();
        machineSelection.setEnabled(false);
        machineIndependent.setEnabled(false);
    }

    /**
     * Unlocks this view.
     */
    public void unlock()
    {
        controls.unlock();
        combinedView.unlock();
        // Machine selection is re-enabled only when the scenario is not instance invariant, the
        // same rule the checkbox applies.
        machineSelection.setEnabled(!scenarioView.getScenario().instanceInvariant());
        machineIndependent.setEnabled(true);
    }

    /**
     * Implementation of Dependent. Should be called when one of the scheduler
     * interpolators changes. Used for indirect dependencies (when the scheduler
     * interpolators are not within this class but in a combining interpolator).
     */
    public void dependencyChanged(Dependency dep, Object arg)
    {
        // Passes the change on with this view as the source and a null argument, so dependents see
        // this view rather than the combined view.
        notifyDependents(this, null);
    }

    /**
     * Implementation of Dependency
     */
    public void addDependent(Dependent dt)
    {
        dc.addDependent(dt);
    }

    /**
     * Implementation of Dependency
     */
    public void removeDependent(Dependent dt)
    {
        dc.removeDependent(dt);
    }

    /**
     * Implementation of Dependency
     */
    public void clearDependents()
    {
        dc.clearDependents();
    }

    /**
     * Implementation of Dependency
     */
    public void notifyDependents(Dependency dep, Object arg)
    {
        // Dependents are notified first. Then, for profile type 1 with the checkbox on, the
        // scenario's profile schedulers are synchronized so an edit on one instance carries to
        // all.
        dc.notifyDependents(dep, arg);
        // notification mechanism for this view will share profile schedulers if instance independence
        // is true
        Scenario sc = scenarioView.getScenario();
        if (sc.getProfileType() == 1 && machineIndependent.isSelected()) {
            sc.syncProfileSchedulers();
        }
    }

    /**
     * Refreshes the scenario settings of the graph view.
     */
    public void refreshScenarioSettings() {
        combinedView.refreshScenarioSettings();
    }
}
