/*
 * Drives the metric tree's actions: a wizard adds a metric, delete removes selected metrics, and
 * apply evaluates selected metrics against the current simulation output. The metric Vector is
 * edited in place as the model. Each add call rebuilds the master MetricGroup from it, then adds
 * the new configuration to the view and selects it. setView must be called before delete, apply,
 * save or any addition, because these read selections from or write to that panel.
 */
package webtool.loadtest.sim.qos.view;

import com.ellelia.app.App;
import com.ellelia.gui.ApplyableConfiguration;
import com.ellelia.gui.ApplyableConfigurationPanel;
import com.ellelia.gui.DefaultWizardModel;
import com.ellelia.gui.NodeController;
import com.ellelia.gui.WizardChangeEvent;
import com.ellelia.gui.WizardChangeListener;
import com.ellelia.gui.WizardDialog;
import com.ellelia.gui.WizardModelState;
import com.ellelia.simulator.SimulationOutputProvider;
import com.ellelia.simulator.output.LoadTestOutputImpl;
import com.ellelia.simulator.output.SimulationOutput;
import com.ellelia.simulator.qos.MetricFactory;
import com.ellelia.simulator.qos.QOSMetric;
import com.ellelia.simulator.qos.view.ApplyableMetricConfiguration;
import com.ellelia.simulator.view.ResourceBundleManager;
import com.ellelia.util.AppLogger;
import com.ellelia.util.Branch;
import com.ellelia.util.VectorObservable;

import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.TransferHandler;

import webtool.loadtest.sim.qos.QOSFileHandler;
import webtool.loadtest.sim.qos.metric.MetricGroup;
import webtool.loadtest.sim.qos.metric.view.MetricTransferFactory;
import webtool.loadtest.sim.qos.view.wizard.NewMetricState;

public class MetricNodeController extends NodeController
	implements WizardChangeListener, Branch {

	private static final String STR_NEW = ResourceBundleManager.getString("new");
	private static final String STR_DELETE = ResourceBundleManager.getString("delete");
	private static final String STR_APPLY = ResourceBundleManager.getString("apply");
	private static final String STR_ADD_METRIC = ResourceBundleManager.getString("add.metric");

	private Vector model;
	private ApplyableConfigurationPanel view;
	private Branch parentBranch;

	/**
	 * With report false the apply label is never added, so only new and delete are offered.
	 */
	public MetricNodeController(Vector model, boolean report, Branch parentBranch) {
		actionLabels.add(STR_NEW);
		actionLabels.add(STR_DELETE);
		if (report) {
			actionLabels.add(STR_APPLY);
		}
		this.model = model;
		this.parentBranch = parentBranch;
	}

	public void actionPerformed(int i, ActionEvent e) {
		// Case numbers follow the order in which the constructor adds its labels.
		switch (i) {
			case 0:
				newNode();
				break;
			case 1:
				deleteNodes();
				break;
			case 2:
				applyNodes();
				break;
			default:
				AppLogger.firewall("Unknown action index: " + i);
				break;
		}
	}

	public Branch getParentBranch() {
		return parentBranch;
	}

	public void setView(ApplyableConfigurationPanel view) {
		this.view = view;
	}

	public TransferHandler getTransferHandler() {
		// Returns null when no model Vector was given. Otherwise an import rebuilds the master
		// group over the model and refreshes the tree, since the imported metrics change the
		// grouping.
		return model == null ? null : new MetricTreeTransferHandler(new MetricTransferFactory(), model) {
			protected void finishImport(Vector metrics) {
				MetricGroup.createNewMaster(model);
				view.refreshTree();
			}
		};
	}

	private void newNode() {
		WizardModelState initialState = new NewMetricState();
		// Preferred height is fixed at 612. The metric itself is created later, in stateChanged,
		// once this controller hears from the wizard.
		DefaultWizardModel wizardModel = new DefaultWizardModel(initialState) {
			public int getPreferredHeight() {
				return 612;
			}
		};
		wizardModel.addChangeListener(this);
		new WizardDialog(App.getAppConsole(), STR_ADD_METRIC, wizardModel);
	}

	public void deleteNodes() {
		Vector selections = view.getSelections();

		for (Iterator iter = selections.iterator(); iter.hasNext();) {
			Object selection = iter.next();
			if (selection instanceof ApplyableMetricConfiguration) {
				ApplyableMetricConfiguration metricConfig = (ApplyableMetricConfiguration) selection;
				QOSMetric metric = metricConfig.getValue();
				// Metrics whose canRemove is false stay in both the model and the view.
				if (metric.canRemove()) {
					model.remove(metric);
					view.remove(metricConfig);
				}
			}
		}
	}

	private void applyNodes() {
		// Pending edits are applied first so metrics run with their current settings. The view's
		// parent branch must be a SimulationOutputProvider for the cast below.
		view.apply();
		Vector selections = view.getSelections();
		SimulationOutputProvider outputProvider = (SimulationOutputProvider) view.getParentBranch();
		SimulationOutput output = outputProvider.getOutput();

		for (Iterator iter = selections.iterator(); iter.hasNext();) {
			Object selection = iter.next();
			if (selection instanceof ApplyableMetricConfiguration) {
				ApplyableMetricConfiguration metricConfig = (ApplyableMetricConfiguration) selection;
				metricConfig.getValue().apply(new LoadTestOutputImpl(output));
			}
		}

		if (model instanceof VectorObservable) {
			((VectorObservable) model).notifyObservers(this);
		}
		else {
			AppLogger.firewall("Cannot notify observers of apply!");
		}
		view.repaint();
	}

	private void add(QOSMetric metric) {
		model.add(metric);
		MetricGroup.createNewMaster(model);
		// The name is passed back through setName once the metric is in the model and the master
		// group is rebuilt, as the transfer handler also does after a transfer.
		metric.setName(metric.getName());
		ApplyableConfiguration config = new ApplyableMetricConfiguration(metric);
		view.add(config);
		view.select(config);
	}

	public void loadNodes() {
		QOSFileHandler fileHandler = new QOSFileHandler();
		add(fileHandler.loadMetrics(parentBranch));
	}

	public void saveNodes() {
		view.apply();
		QOSFileHandler fileHandler = new QOSFileHandler();
		// Only selected metric configurations are saved; other selected nodes are skipped, and
		// with none selected saveAs gets an empty array.
		Vector configs = view.getSelections();
		Vector metrics = new Vector();
		for (int i = 0; i < configs.size(); i++) {
			Object o = configs.elementAt(i);
			if (o instanceof ApplyableMetricConfiguration) {
				metrics.add(((ApplyableMetricConfiguration) o).getValue());
			}
		}
		fileHandler.saveAs((QOSMetric[]) metrics.toArray(new QOSMetric[metrics.size()]));
	}

	private void add(Vector metrics) {
		for (Iterator iter = metrics.iterator(); iter.hasNext();) {
			add((QOSMetric) iter.next());
		}
	}

	public void stateChanged(WizardChangeEvent e) {
		if (e.getSource() instanceof MetricFactory) {
			QOSMetric newMetric = ((MetricFactory) e.getSource()).createMetric();
			// Shadows the field: this is the new metric's own parent branch. When that branch
			// provides simulation output, the metric is re-parented to the output's descriptor.
			Branch parentBranch = newMetric.getParentBranch();
			if (parentBranch instanceof SimulationOutputProvider) {
				SimulationOutput output = ((SimulationOutputProvider) parentBranch).getOutput();
				//If no simulation has been run then the output 
				//will be null
				if (output != null) {
					newMetric.setParentBranch(output.getDescriptor());
				}
			}
			add(newMetric);
		}
	}

}
