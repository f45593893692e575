/*
 * Applies the slave-machine step of the load-test wizard. It holds a vector of InstanceInfo
 * entries that MachineStateView works on, and execute pushes them into the SimulatorConfiguration.
 * Entries that are not the master instance are added as new instances, while the master entry only
 * has its properties updated. The next step is the options step taken from an LTWizardModel.
 * finish runs execute before finishing the model, so the configuration holds the machines before
 * the model closes.
 */
package webtool.loadtest.wizard;

import com.ellelia.gui.WizardModelState;
import com.ellelia.gui.wizard.WizardContainer;
import com.ellelia.gui.wizard.WizardContainerFactory;
import com.ellelia.simulator.InstanceInfo;
import com.ellelia.simulator.SimulatorConfiguration;
import com.ellelia.simulator.SimulatorConfigurationException;
import com.ellelia.simulator.view.ResourceBundleManager;
import com.ellelia.util.AppLogger;

import java.util.Iterator;
import java.util.Vector;

import webtool.loadtest.wizard.view.MachineStateView;

public class MachineState extends WizardModelState {

	private static final String STR_SLAVE_MACHINES = ResourceBundleManager
			.getString("slave.machines");

	private static final String STR_DESCRIPTION = ResourceBundleManager
			.getString("machine.wizard.description");

	private static final String NL_MACHINE_ICON = "NewLTMachine"; //$NON-NLS-1$
	
	private static final String NL_ERROR = "Error: Could not add slave machine";

	private SimulatorConfiguration config;

	private Vector instances;

	public MachineState(SimulatorConfiguration config) {
		// No wizard model is set here, so hasNext is false, getNext returns null and finish only
		// applies the instances.
		this(new Vector(), config, null);
	}

	public MachineState(Vector instances, SimulatorConfiguration config,
			LTWizardModel model) {
		this.config = config;
		this.instances = instances;
		this.setWizardModel(model);
		setIconName(NL_MACHINE_ICON);
	}

	public boolean canFinish() {
		return true;
	}

	public WizardContainer createContainer(
			WizardContainerFactory containerFactory) {
		// The view is given the same vector this state holds, so its edits are what execute later
		// reads, unless setInstances swaps the vector first.
		return new MachineStateView(instances, this);
	}

	public String getName() {
		return STR_SLAVE_MACHINES;
	}

	public String getDescription() {
		return STR_DESCRIPTION;
	}

	public WizardModelState getNext() {
		WizardModelState state = null;
		if (this.getWizardModel() != null) {
            state = ((LTWizardModel)this.getWizardModel()).getOptionsState();
		}
		return state;
	}

	public boolean hasNext() {
		return getWizardModel() instanceof LTWizardModel;
	}

	public Vector getInstances() {
		return instances;
	}

	public void setInstances(Vector instances) {
		this.instances = instances;
	}

	public void execute() {
		super.execute();
        Iterator iter = this.instances.iterator();
        while (iter.hasNext()) {
            InstanceInfo info = ((InstanceInfo) iter.next());
            if (!info.isMasterInstance()) {
                // A failing add is only logged and the loop moves on, so one bad slave entry does
                // not stop the others from being added.
                try {
                    config.attemptAddInstance(info);
                } catch (SimulatorConfigurationException e) {
                    AppLogger.firewall("Error: Could not add slave machine " + info);
                }
            } else {
            	config.updateInstanceProperties(info);
            }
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
