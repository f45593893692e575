/*
 * Lets the user choose QoS metrics and, on execute, sets the chosen vector on every scenario in
 * the configuration. The next step is the machine step, and finish runs execute before finishing
 * the model.
 */
package webtool.loadtest.wizard;

import com.ellelia.gui.WizardModelState;
import com.ellelia.gui.wizard.WizardContainer;
import com.ellelia.gui.wizard.WizardContainerFactory;
import com.ellelia.simulator.Scenario;
import com.ellelia.simulator.SimOptions;
import com.ellelia.simulator.SimulatorConfiguration;
import com.ellelia.simulator.view.ResourceBundleManager;

import java.util.Iterator;
import java.util.Vector;

import webtool.loadtest.wizard.view.QosStateView;

public class QosState extends WizardModelState {

  private static final String STR_QUALITY_OF_SERVICE = ResourceBundleManager
      .getString("quality.of.service");

  private static final String STR_DESCRIPTION = ResourceBundleManager
      .getString("qos.wizard.description");

  private static final String NL_QOS_ICON = "NewLTMetric"; //$NON-NLS-1$

  private SimulatorConfiguration config;

  private Vector metrics;
  
  /**
   * A copy of the metrics taken at construction and handed to the view, so replacing metrics
   * through setMetrics does not change it.
   */
  private final Vector allMetrics;

  public QosState(SimulatorConfiguration config, LTWizardModel model) {
    this.config = config;
    setWizardModel(model);
    SimOptions options = config.getSimOptions();
    // metrics starts as whatever getQOSMetrics returns, so until setMetrics is called the
    // selection is the configuration's current metrics.
    this.metrics = options.getQOSMetrics();
    allMetrics = new Vector(metrics);
    setIconName(NL_QOS_ICON);
  }

  public boolean canFinish() {
    return true;
  }

  public WizardContainer createContainer(
      WizardContainerFactory containerFactory) {
    return new QosStateView(allMetrics, this);
  }

  public String getName() {
    return STR_QUALITY_OF_SERVICE;
  }

  public String getDescription() {
    return STR_DESCRIPTION;
  }

  public WizardModelState getNext() {
    // Requires the wizard model to be a non-null LTWizardModel.
    return ((LTWizardModel)getWizardModel()).getMachineState();
  }

  public boolean hasNext() {
    return true;
  }

  public Vector getMetrics() {
    return metrics;
  }

  public void setMetrics(Vector metrics) {
    this.metrics = metrics;
  }

  public void execute() {
    super.execute();
    Vector scenarios = config.getScenarios();
    Iterator iter = scenarios.iterator();
    while (iter.hasNext()) {
      Scenario scenario = (Scenario)iter.next();
      // Every scenario receives the same vector instance, not a copy of its own.
      scenario.setMetrics(metrics);
    }
  }

  public void finish() {
    execute();
    if (this.getWizardModel() != null) {
      getWizardModel().finish();
    }
  }

  public String getHelpContextId() {
    return null;
  }
}
