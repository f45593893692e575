/*
 * Wizard panel for editing the agent machine instances of a MachineState. It wraps the given
 * instances in an InstanceInfoItemTableView and places an info label below it. The table's apply
 * commits any open cell edit and hands the edited list to the state, and apply on this panel
 * delegates to it.
 */
package webtool.loadtest.wizard.view;

import com.ellelia.gui.WizardPanel;
import com.ellelia.simulator.view.ResourceBundleManager;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import webtool.app.WebtoolApp;
import webtool.loadtest.wizard.MachineState;

/**
 * Panel containing an InstanceInfoItemTableView for allowing editing of AgentMachineInstances
 * in the load testing wizard
 *
 */
public class MachineStateView extends WizardPanel {

	// constants
	private static final String STR_MACHINE_INFO = 
		ResourceBundleManager.getString("machine.info.compound", 
														new Object[]{ WebtoolApp.getAppName() });
	private static final String NL_INFO = "info";
	
	// local instances
	private InstanceInfoItemTableView itemView;
	/**
	 * The state that receives the edited instance list when apply runs.
	 */
	private MachineState state;
	
	public MachineStateView(Vector instances, MachineState state) {
		this.state = state;
		init(instances);
	}
	
	private void init(Vector instances) {
		this.setLayout(new BorderLayout());
		itemView = new InstanceInfoItemTableView(instances) {
			// Stopping the active cell edit first writes the value still being typed into items
			// before the list is handed to the state.
			public void apply() {
				if(table.isEditing())
					table.getCellEditor().stopCellEditing();
				MachineStateView.this.state.setInstances(items);	
			}
		};
		// Added without a constraint, which BorderLayout treats as CENTER, so the table fills the
		// space above the label.
		this.add(itemView);

		Icon info = WebtoolApp.getApp().getIcon( NL_INFO );
		JLabel label = new JLabel( STR_MACHINE_INFO, info, SwingConstants.LEFT );
		label.setVerticalTextPosition(SwingConstants.TOP);
		label.setBorder(new EmptyBorder(8,8,9,8));
		label.setIconTextGap(6);
		this.add(label, BorderLayout.SOUTH);	
	}

	public void apply() {
		itemView.apply();
	}
}
