/*
 * Builds a panel with one card per scenario, a combo box that switches cards, and buttons that add
 * or remove scenarios. Each card is stored in a CardLayout under its scenario name and also
 * registered as an applyable view. The combo box's selected index is written back to the
 * configuration as the current scenario. A new scenario is added to the list, then the cards, then
 * the selection, in that order.
 */
package com.ellelia.simulator.view;

import com.ellelia.simulator.Scenario;
import com.ellelia.simulator.ScenarioFactory;
import com.ellelia.simulator.SimulatorConfiguration;
import com.ellelia.simulator.SimulatorConfigurationException;
import com.ellelia.simulator.logger.Log;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 * This is the GUI for manipulating and adding scenarios. It contains a combo-box
 * used to get the list of scenarios available for the configuration, as well
 * as two buttons to let the user create and remove scenarios.
 */
public class ScenarioManipulationView extends ApplyableViewContainer {
	/**
	 * The listeners read this field each time they fire, so setConfiguration changes what later
	 * selections and clicks act on, but not the cards or combo items that init already built.
	 */
	protected SimulatorConfiguration config;

	public ScenarioManipulationView(SimulatorConfiguration config) {
		this.config = config;
		init();
	}

	public void setConfiguration(SimulatorConfiguration config) {
		this.config = config;
	}

	protected void init() {
		final JPanel centralPanel = new JPanel();
		final JPanel controlsPanel = new JPanel();

		setLayout(new BorderLayout());
		add(centralPanel, BorderLayout.CENTER);
		add(controlsPanel, BorderLayout.SOUTH);
		// Cards are added under getName(), but the combo listener finds them through the item's
		// toString(), so a card shows only when those two strings are equal.
		centralPanel.setLayout(new CardLayout());

		ScenarioViewFactory viewFactory = new ScenarioViewFactory();

		// create and add views to the panel for each of the
		// scenarios
		for (Enumeration enumeration = config.getScenarios()
				.elements(); enumeration.hasMoreElements();) {
			Scenario curScenario = (Scenario) enumeration.nextElement();
			ScenarioView curScenarioView = viewFactory
					.createView(curScenario);
			addApplyableView(curScenarioView);
			centralPanel.add(curScenarioView, curScenario.getName());
		}

		final JComboBox scenarioChooser = new JComboBox(config.getScenarios());

		// A change of selection fires DESELECTED for the old item and then SELECTED for the new
		// one. Both events show a card, and the later one leaves the new scenario's card visible.
		scenarioChooser.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				CardLayout cl = (CardLayout) (centralPanel.getLayout());
				cl.show(centralPanel, e.getItem().toString());
				// The combo index is passed straight to the configuration, so this depends on the
				// combo listing scenarios in the same order as config.getScenarios().
				config.setCurrentScenario(scenarioChooser.getSelectedIndex());
			}
		});
		// The listener is registered before this call, so the card follows the stored index. If
		// that index is already selected, e.g. 0, no event fires and CardLayout keeps showing the
		// first card added.
		scenarioChooser.setSelectedIndex(config.getCurrentScenarioIndex());

		JButton createScenarioBtn = new JButton(ResourceBundleManager.getString("create.scenario")); //$NON-NLS-1$
		createScenarioBtn.setMnemonic('S');
		createScenarioBtn.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				String name = JOptionPane.showInputDialog(
						ScenarioManipulationView.this, ResourceBundleManager.getString("name"), ResourceBundleManager.getString("create.scenario"), //$NON-NLS-1$ //$NON-NLS-2$
						JOptionPane.PLAIN_MESSAGE);
				// Null means the dialog was cancelled, and whitespace-only names are refused. An
				// accepted name is kept untrimmed for the duplicate check and the card key.
				if ((name == null) || (name.trim().length() <= 0)) {
					return;
				}

				for (Enumeration enumeration = config.getScenarios()
						.elements(); enumeration.hasMoreElements();) {
					Scenario existing = (Scenario) enumeration.nextElement();
					if (name.equals(existing.getName())) {
						JOptionPane.showMessageDialog(ScenarioManipulationView.this,
								ResourceBundleManager.getString("scenario") + "\"" + name + "\"" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
								+ ResourceBundleManager.getString("already.exists") + ". " //$NON-NLS-1$ //$NON-NLS-2$
								+ ResourceBundleManager.getString("please.choose.another.name"), ResourceBundleManager.getString("error"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
						return;
					}
				}

				ScenarioFactory factory = new ScenarioFactory();
				Scenario newScenario = null;
				// If the factory fails, the error is logged and nothing is added to the list, the
				// cards or the combo box.
				try {
					newScenario = factory.createNamedScenario(name, config);
				} catch (SimulatorConfigurationException sce) {
				    Log.general().error(sce.getMessage(), sce);
				    return;
				}
				config.getScenarios().add(newScenario);

				ScenarioView newScenarioView = viewFactory
						.createView(newScenario);
				addApplyableView(newScenarioView);
				centralPanel.add(newScenarioView, newScenario.getName());
				// Selecting the new item fires the combo listener, which shows the new card. This
				// must come after the card is added, or show would find nothing under that name.
				scenarioChooser.setSelectedItem(newScenario);
				config.setCurrentScenario(scenarioChooser.getSelectedIndex());
			}
		});

		JButton removeScenarioBtn = new JButton(ResourceBundleManager
				.getString("remove.scenario")); //$NON-NLS-1$
		removeScenarioBtn.setMnemonic('R');
		removeScenarioBtn.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				Scenario selected = (Scenario) scenarioChooser
						.getSelectedItem();
				if (selected.isDefaultScenario()) {
					return;
				}
				config.getScenarios().removeElement(selected);
				scenarioChooser.setSelectedIndex(0);
				config.setCurrentScenario(scenarioChooser.getSelectedIndex());
			}
		});

		JTextField chooseScenarioLabel = new JTextField(ResourceBundleManager
				.getString("choose.scenario")); //$NON-NLS-1$
		chooseScenarioLabel.setEditable(false);
		chooseScenarioLabel.setBackground(getBackground());
		chooseScenarioLabel.setBorder(new EmptyBorder(0, 0, 0, 0));

		controlsPanel.add(chooseScenarioLabel);
		controlsPanel.add(scenarioChooser);
		controlsPanel.add(createScenarioBtn);
		controlsPanel.add(removeScenarioBtn);
	}

	public static void main(String[] args) {
	}
}
