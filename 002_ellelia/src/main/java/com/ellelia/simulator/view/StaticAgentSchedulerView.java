/*
 * Builds a Swing panel that shows and edits the interpolator curves of static agent schedulers,
 * one scheduler per scenario instance, in one combined graph with a legend and controls beside it.
 * init fills the combined view, showing either every curve or only the first, depending on whether
 * the scenario is instance invariant. With more than one scheduler it also adds a checkbox that
 * switches modes through toInstanceInvariantAgents or toInstanceDependentAgents and rebuilds the
 * legend. Changes reported by the combined view are passed on to this view's own dependents
 * through dc. Run-time pings, lock state and scenario refreshes are forwarded to the combined
 * view.
 */
package com.ellelia.simulator.view;

import com.ellelia.gui.AgentGraphViewConfig;
import com.ellelia.gui.Legend;
import com.ellelia.gui.LoadGraphViewConfig;
import com.ellelia.simulator.InstanceInfo;
import com.ellelia.simulator.InstanceScenario;
import com.ellelia.simulator.RunTimePingListener;
import com.ellelia.simulator.Scenario;
import com.ellelia.simulator.SimpleStaticAgentScheduler;
import com.ellelia.simulator.graph.Interpolator;
import com.ellelia.simulator.graph.view.CombinedInterpolatorControlsView;
import com.ellelia.simulator.graph.view.CombinedInterpolatorView;
import com.ellelia.simulator.logger.Log;
import com.ellelia.simulator.observer.Dependency;
import com.ellelia.simulator.observer.DependencyImpl;
import com.ellelia.simulator.observer.Dependent;
import com.ellelia.util.CopyFailedException;
import com.ellelia.util.CopyUtil;
import com.ellelia.util.VectorUtil;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

public class StaticAgentSchedulerView extends ApplyableViewContainer
    implements StaticSchedulerView, RunTimePingListener, Dependent, Dependency {

  /** Title returned from getTitle */
  protected String viewTitle;

  /** View holding the interpolator curves of all instances */
  protected CombinedInterpolatorView combinedView;
  protected CombinedInterpolatorControlsView controls;
  /**
   * Filled only in init, with every scheduler's interpolator in enumeration order, whether shown
   * or hidden; the per-instance legend is built from it.
   */
  protected Vector interpols = new Vector();
  protected Legend legend;
  /**
   * Stays null when init sees fewer than two schedulers, which is why lock and unlock check it
   * before use.
   */
  protected JCheckBox instanceInvariantCheck;

  /**
   * Holds this view's dependents; the Dependency methods below delegate to it.
   */
  protected DependencyImpl dc = new DependencyImpl();

  /**
   * @param agentSchedulers: agent schedulers corresponding to
   *                         different instances. May be a single scheduler.
   * @param viewTitle value returned from getTitle.
   */
  public StaticAgentSchedulerView(Enumeration agentSchedulers,
                                  String viewTitle, StaticScenarioView scenarioView) {
    this.viewTitle = viewTitle;
    // Must be assigned before init runs, because init reads the scenario through it.
    this.scenarioView = scenarioView;
    init(agentSchedulers, false);
  }

  protected StaticScenarioView scenarioView;

  /**
   * Creates and adds all interpolator views.
   * The first agent scheduler is added as visible; the others are added
   * as invisible if the scenario is instance invariant, otherwise as visible.
   *
   * Also creates and adds the legend and the controls.
   */

  protected void init(Enumeration agentSchedulers, boolean minimumControls) {

    // Final so the checkbox listener can swap the legend inside this panel after init returns.
    final JPanel decoration = new JPanel(new BorderLayout());

    final String allInstancesStr = ResourceBundleManager.getString("all") + " " +
        ResourceBundleManager.getString("instances");

    // this is the view containing all curves (visible and invisible)

    combinedView = new CombinedInterpolatorView();
    // Lets changes in the combined view reach dependencyChanged, which re-notifies this view's own
    // dependents.
    combinedView.addDependent(this);

    Vector agentSchedulersVector = VectorUtil.toVector(agentSchedulers);

    // graph config built from the agent schedulers

    LoadGraphViewConfig graphViewConfig = new AgentGraphViewConfig(agentSchedulersVector, scenarioView);

    combinedView.setLoadGraphViewConfig(graphViewConfig);

    int instanceCount = 0;

    for (int i = 0; i < agentSchedulersVector.size(); i++) {

      SimpleStaticAgentScheduler agentScheduler = (SimpleStaticAgentScheduler) agentSchedulersVector
          .elementAt(i);

      // Example: with three schedulers in an instance-invariant scenario, the first curve is
      // visible and the other two are hidden; in an instance-dependent scenario all three are
      // visible.
      if (instanceCount >= 1) {
        if (scenarioView.getScenario().instanceInvariant()) {
          combinedView.addInvisible(agentScheduler.getInterpolator());
        }
        else {
          combinedView.addInterpolator(agentScheduler.getInterpolator());
        }
      }
      else {
        combinedView.addInterpolator(agentScheduler.getInterpolator());
      }

      // Every interpolator is collected here, including hidden ones, so the per-instance legend
      // can list them all.
      interpols.add(agentScheduler.getInterpolator());

      instanceCount++;
    }

    // The x axis is bounded by the scenario duration in seconds.
    combinedView.setPositiveXLimit(scenarioView.getScenario().getDurationSec());

    // One "all instances" legend entry replaces the per-instance entries when the scenario is
    // invariant and the count is not exactly one. With a single scheduler, the legend shows that
    // scheduler's own entry.
    if (scenarioView.getScenario().instanceInvariant() && instanceCount != 1) {
      Vector all = new Vector();
      all.add(allInstancesStr);
      legend = new Legend(all, combinedView);
      legend.setEditGraph(true);
    }
    else {
      legend = new Legend(interpols, combinedView);
      legend.setEditGraph(true);
    }

    controls = new CombinedInterpolatorControlsView(combinedView);

    // Called after the controls view is created on the combined view.
    combinedView.updateControls();

    JPanel controlsPanel = new JPanel(new BorderLayout());

    // The mode checkbox is only offered when there are at least two instances to switch between.
    if (instanceCount > 1) {

      instanceInvariantCheck = new JCheckBox(ResourceBundleManager.getString("instance") + " " + ResourceBundleManager.getString("independent").toLowerCase());
      instanceInvariantCheck.setSelected(scenarioView.getScenario().instanceInvariant());

      instanceInvariantCheck.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {

          // The scenario flag is set before the switch is attempted; if the user cancels, both the
          // flag and the checkbox are reset below.
          scenarioView.getScenario().instanceInvariant(instanceInvariantCheck.isSelected());

          if (instanceInvariantCheck.isSelected()) {

            if (toInstanceInvariantAgents()) {
              decoration.remove(legend);

              Vector all = new Vector();
              all.add(allInstancesStr);

              legend = new Legend(all, combinedView);
              legend.setEditGraph(true);
              decoration.add(legend, BorderLayout.CENTER);
            }
            else {
              instanceInvariantCheck.setSelected(false);
              scenarioView.getScenario().instanceInvariant(false);
            }
          }
          else {
            toInstanceDependentAgents();

            decoration.remove(legend);
            legend = new Legend(interpols, combinedView);
            legend.setEditGraph(true);

            decoration.add(legend, BorderLayout.CENTER);
          }

          // The legend component was replaced, so layout must be redone before repainting.
          invalidate();
          validate();
          repaint();

          combinedView.updateControls();
        }
      });

      controlsPanel.add(instanceInvariantCheck,BorderLayout.NORTH);
    }

    controlsPanel.add(controls, BorderLayout.SOUTH);

    decoration.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
    decoration.add(legend, BorderLayout.CENTER);
    decoration.add(controlsPanel, BorderLayout.SOUTH);

    setLayout(new BorderLayout());
    setBorder(new EtchedBorder(EtchedBorder.LOWERED));
    add(combinedView, BorderLayout.CENTER);
    add(decoration, BorderLayout.EAST);

    // Registers the combined view as one of this container's applyable views.
    addApplyableView(combinedView);
  }

  public void refresh() {
    combinedView.refresh();
  }

  /**
   * Switches agents into instance independent mode. If the graphs differ, the user
   * selects the instance whose interpolator is retained and copied to the other agents;
   * otherwise the master instance is retained.
   *
   * @return false if the user cancelled the selection, true otherwise
   */

  protected boolean toInstanceInvariantAgents() {

    Enumeration enumr = scenarioView.getScenario().getInstances();

    Vector instances = new Vector();

    while (enumr.hasMoreElements()) {
      instances.add(enumr.nextElement());
    }

    // Dialog labels come from each instance's toString, and the chosen label is matched back by
    // string equality. If two instances share a label, the last match wins.
    String[] labels = new String[instances.size()];
    for (int i = 0; i < instances.size(); i++) {
      labels[i] = instances.elementAt(i).toString();
    }

    // update instances

    InstanceInfo retainInstance = null;

    boolean copyRequired = false;

    // The user is asked only when the curves differ. The first instance is preselected in the
    // dialog.
    if (!combinedView.identicalGraphs()) {
      String retainInstanceStr = (String) JOptionPane.showInputDialog(this,
          ResourceBundleManager.getString("select.graph.to.retain"),
          ResourceBundleManager.getString("instances"),
          JOptionPane.PLAIN_MESSAGE,
          null,
          labels,
          labels[0]);

      // A null result means the dialog was cancelled; returning false makes the listener restore
      // instance-dependent mode.
      if (retainInstanceStr == null) {
        return false; // cancelled
      }

      for (int i = 0; i < instances.size(); i++) {

        if (retainInstanceStr.equals(instances.elementAt(i).toString())) {
          retainInstance = (InstanceInfo) instances.elementAt(i);
        }
      }

      copyRequired = true;

    }
    else { // all identical
      // All curves are identical, so the master instance's interpolator is kept and nothing is
      // copied.
      retainInstance = InstanceInfo.createMasterInstance();
    }

    // get the retained interpolator for use below

    InstanceScenario retainInstanceScenario = scenarioView.getScenario()
        .getInstanceScenario(retainInstance);

    // If no scenario is found for the retained instance, the view is left unchanged, but the
    // method still returns true.
    if (retainInstanceScenario != null) {

      SimpleStaticAgentScheduler agentScheduler = (SimpleStaticAgentScheduler)
          retainInstanceScenario.getProfileScheduler().getAgentScheduler();

      Interpolator retainInterpol = agentScheduler.getInterpolator();

      if (copyRequired) {

        // clone the retained one for all others

        for (int i = 0; i < instances.size(); i++) {

          InstanceInfo ii = (InstanceInfo) instances.elementAt(i);
          InstanceScenario is = scenarioView.getScenario().getInstanceScenario(ii);

          SimpleStaticAgentScheduler curScheduler = (SimpleStaticAgentScheduler)
              is.getProfileScheduler().getAgentScheduler();

          if (!ii.equals(retainInstance)) {

            try {
              Interpolator retainInterpolCopy = CopyUtil.copy(
                  retainInterpol);

              // Each copy takes the target instance's ID, so the ID comparison further down treats
              // it as a separate curve.
              retainInterpolCopy.setID(ii.toString());

              curScheduler.setInterpolator(retainInterpolCopy);
            }
            catch (CopyFailedException e) {
              // On a failed copy, that instance keeps its own interpolator and the loop carries on
              // with the rest.
              Log.general().error(e.getMessage(), e);
            }
          }
        }
      }

      // place retained interpolator into view

      combinedView.removeAllInterpolators();
      // After the switch, only the retained curve is visible; it is the one edited for all
      // instances.
      combinedView.addInterpolator(retainInterpol);
      combinedView.removeAllInvisible();

      // put others into invisible view

      for (int i = 0; i < instances.size(); i++) {

        InstanceInfo ii = (InstanceInfo) instances.elementAt(i);
        InstanceScenario is = scenarioView.getScenario().getInstanceScenario(ii);

        SimpleStaticAgentScheduler curScheduler = (SimpleStaticAgentScheduler)
            is.getProfileScheduler().getAgentScheduler();

        Interpolator interpol = curScheduler.getInterpolator();

        // Curves are skipped when their ID matches the retained one, so the retained interpolator
        // is not also added as hidden.
        if (!interpol.getID().equals(retainInterpol.getID())) {
          // dependent on id comparision
          combinedView.addInvisible(interpol);
        }
      }

      // adjust common throttling limit

      Scenario s = scenarioView.getScenario();
      // In invariant mode the common throttling limit takes the master instance's value.
      s.setCommonHpsThrottlingLimit(s.getMasterHpsThrottlingLimit());
    }

    // Dependents are notified only when interpolators were actually replaced by copies.
    if (copyRequired) {
      dependencyChanged(this, null);
    }

    return true;
  }

  /**
   * Switches agents into instance dependent mode.
   * Places interpolators of all instances into visible view.
   */

  protected void toInstanceDependentAgents() {

    // Uses getAllInstances and getInstanceScenarioFromAll rather than the lookups used when
    // switching to invariant mode. An instance without a scenario is logged and skipped.
    Enumeration enumr = scenarioView.getScenario().getAllInstances();

    // Both lists are cleared first, so every curve is re-added below as visible.
    combinedView.removeAllInterpolators();
    combinedView.removeAllInvisible();

    while (enumr.hasMoreElements()) {

      InstanceInfo ii = (InstanceInfo) enumr.nextElement();
      InstanceScenario is = scenarioView.getScenario().getInstanceScenarioFromAll(ii);

      if (is != null) {
        SimpleStaticAgentScheduler agentScheduler = (SimpleStaticAgentScheduler)
            is.getProfileScheduler().getAgentScheduler();
        combinedView.addInterpolator(agentScheduler.getInterpolator());
      }
      else {
        Log.firewall("Unexpected value");
      }
    }
  }

  public String getTitle() {
    return viewTitle;
  }

  /**
   * Only the long title is used: it becomes the y-axis title, and the scale label is read from the
   * resource bundle.
   */
  public void setSheduledValueTitle(String title, String shortTitle) {
    combinedView.setYTitle(title);
    controls.setYScaleLabel(ResourceBundleManager.getString("vert.scale"));
  }

  public void setXLimit(double limit) {
    combinedView.setPositiveXLimit(limit);
  }

  public void setActive(boolean state) {
    combinedView.setActive(state);
  }

  public void runTimePing(long runTime) {
    // runTime arrives in milliseconds and is converted to fractional seconds: 2500 ms shows as
    // 2.5 s.
    combinedView.setCurrentTime(runTime / 1000.0);
  }

  public void runTimeStop() {
    combinedView.setCurrentTime(-1.0);
  }

  public void lock() {
    // The checkbox and controls are disabled only when the combined view is not active; the
    // combined view itself is locked in every case.
    if (!combinedView.getActive()) {
      if (instanceInvariantCheck != null) {
        instanceInvariantCheck.setEnabled(false);
      }
      controls.lock();
    }
    combinedView.lock();
  }

  public void unlock() {
    if (instanceInvariantCheck != null) {
      instanceInvariantCheck.setEnabled(true);
    }
    controls.unlock();
    combinedView.unlock();
  }

  public void dependencyChanged(Dependency dep, Object argument) {
    // Whatever dependency changed, dependents are told that this view changed, with a null
    // argument.
    notifyDependents(this, null);
  }

  public void addDependent(Dependent dt) {
    dc.addDependent(dt);
  }

  public void removeDependent(Dependent dt) {
    dc.removeDependent(dt);
  }

  public void clearDependents() {
    dc.clearDependents();
  }

  public void notifyDependents(Dependency dep, Object argument) {
    dc.notifyDependents(dep, argument);
  }

  public void refreshScenarioSettings() {
    combinedView.refreshScenarioSettings();
  }
}
