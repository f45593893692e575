/*
 * Swing panel for browsing recorded test runs: a combo box picks a run and a lower panel shows the
 * control that run creates. The constructor must create the widgets, then sync their visibility
 * and selection, then lay them out, and only then show the first run. Remove, clear and redraw
 * each repeat that sync-and-show sequence after changing the viewer's runs. The option widgets are
 * hidden whenever the combo box is empty.
 */
package webtool.traffic;

import com.ellelia.gui.Applyable;
import com.ellelia.gui.HelpfulToolControl;
import com.ellelia.gui.Redrawable;

import java.awt.BorderLayout;

import webtool.app.WebtoolConstants;

public class TrafficViewerControl extends HelpfulToolControl implements Redrawable
{
	private static final String STR_TEST_RUN = WebtoolConstants.get("test.run");
	private static final String STR_REMOVE = WebtoolConstants.get("remove");
	private static final String STR_CLEAR = WebtoolConstants.get("clear.all");
	private static final String STR_SAVE_TRAFFIC = WebtoolConstants.get("save.traffic");

	private javax.swing.JLabel testRunLabel;
	private javax.swing.JComboBox runBox;
	private javax.swing.JButton removeButton, clearButton;
	private javax.swing.JCheckBox saveTrafficBox;
	private javax.swing.JPanel runsPanel;
	private java.awt.Component runControl;

	public TrafficViewerControl(TrafficViewer tool)
	{
		super(tool,"traffic.htm");
		createComponents();
		initComponents();
		layoutComponents();
		runChanged();
	}

	private void createComponents()
	{
		runsPanel = new javax.swing.JPanel(new java.awt.BorderLayout());
		runBox = new javax.swing.JComboBox(getTrafficViewer().getTestRuns());
		// Forces the label to the combo box's height so the two line up in the row.
		testRunLabel = new javax.swing.JLabel(STR_TEST_RUN) {
			public java.awt.Dimension getPreferredSize()
			{
				java.awt.Dimension dim = new java.awt.Dimension(
						super.getPreferredSize().width,
						runBox.getPreferredSize().height);
				return dim;
			}
		};
		runBox.addItemListener(new java.awt.event.ItemListener() {
			public void itemStateChanged(java.awt.event.ItemEvent e)
			{
				// Reacts only to SELECTED, since a selection change also fires a DESELECTED event
				// for the old item and the run control would otherwise be rebuilt twice.
				if (e.getStateChange() == java.awt.event.ItemEvent.SELECTED) {
					runChanged();
				}
			}
		});
		removeButton = new javax.swing.JButton(STR_REMOVE);
		removeButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e)
			{
				// Records the selection first, since the viewer's removeCurrentRun works from that
				// stored value.
				getTrafficViewer().setLastSelectedTestRun(runBox.getSelectedItem());
				getTrafficViewer().removeCurrentRun();
				initComponents();
				// When the last run goes, the combo box is emptied explicitly so runChanged sees
				// no selection and empties the run panel.
				if(getTrafficViewer().getTestRuns().size() == 0) {
					runBox.removeAllItems();
					runChanged();
				}
			}
		});
		clearButton = new javax.swing.JButton(STR_CLEAR);
		clearButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e)
			{
				getTrafficViewer().clearAll();
				runBox.removeAllItems();
				initComponents();
				runChanged();
			}
		});
		saveTrafficBox = new javax.swing.JCheckBox(STR_SAVE_TRAFFIC);
		saveTrafficBox.addItemListener(new java.awt.event.ItemListener() {
			public void itemStateChanged(java.awt.event.ItemEvent e)
			{
				getTrafficViewer().setSaveTraffic(e.getStateChange() == java.awt.event.ItemEvent.SELECTED);
			}
		});
		saveTrafficBox.setSelected(getTrafficViewer().getSaveTraffic());
	}

	private void initComponents()
	{
		// Restores the viewer's remembered run only when there are items to select from.
		final boolean hasRun = runBox.getItemCount() > 0;
		if(hasRun) {
			final Object testRun = getTrafficViewer().getlastSelectedTestRun();
			if(testRun != null) {
				runBox.setSelectedItem(testRun);
			}
		}
		testRunLabel.setVisible(hasRun);
		runBox.setVisible(hasRun);
		removeButton.setVisible(hasRun);
		clearButton.setVisible(hasRun);
		saveTrafficBox.setVisible(hasRun);
	}

	private void layoutComponents()
	{
		// main panel
		c.anchor = java.awt.GridBagConstraints.NORTHWEST;
		// The constraints object is reused for every component, so each setting carries over until
		// it is changed again, and the order of the assignments below matters.
		c.gridy = c.gridx = java.awt.GridBagConstraints.RELATIVE;

		// options panel
		javax.swing.JPanel optionsPanel = new javax.swing.JPanel(bag);
		c.fill = java.awt.GridBagConstraints.HORIZONTAL;
		c.weightx = c.weighty = 0.0;
		c.gridwidth = 1;
		bag.setConstraints (testRunLabel, c);
		optionsPanel.add (testRunLabel);

		// Only the combo box stretches horizontally; weightx goes back to 0 so the buttons keep
		// their natural width.
		c.weightx = 1.0;
		bag.setConstraints (runBox, c);
		optionsPanel.add (runBox);

		c.weightx = 0.0;
		bag.setConstraints(removeButton, c);
		optionsPanel.add(removeButton);

		bag.setConstraints(clearButton, c);
		optionsPanel.add(clearButton);

		// REMAINDER ends the options row after the check box.
		c.gridwidth = java.awt.GridBagConstraints.REMAINDER;
		bag.setConstraints (saveTrafficBox,c);
		optionsPanel.add (saveTrafficBox);

		c.weightx = 1.0;
		c.fill = java.awt.GridBagConstraints.BOTH;
		bag.setConstraints (optionsPanel, c);
		add(optionsPanel);

		// run panel
		c.weighty = 1.0;
		bag.setConstraints(runsPanel,c);
		add(runsPanel);
	}

	private void runChanged()
	{
		// The selection is read now, but the swap is queued on the event thread, so it runs after
		// the current event has finished.
		final TestRun tr = (TestRun) runBox.getSelectedItem();
		javax.swing.SwingUtilities.invokeLater(new Runnable () {
			public void run()
			{
				runsPanel.removeAll();
				if (tr != null) {
					// The old control's edits are applied and its listeners detached before it is
					// replaced.
					if (runControl instanceof Applyable)
						((Applyable) runControl).apply();
					if (runControl instanceof TestRunControl)
						((TestRunControl) runControl).removeListeners();
					runControl = tr.createControl();
					runsPanel.add(runControl, BorderLayout.CENTER);
				}
				runsPanel.revalidate();
				runsPanel.repaint();
			}
		});
	}

	public void apply()
	{
		// Remembers the selection so that initComponents can restore it later.
		getTrafficViewer().setLastSelectedTestRun(runBox.getSelectedItem());
		if (runControl instanceof Applyable)
			((Applyable)runControl).apply();
	}

	public void removeListeners()
	{
		super.removeListeners();
		if (runControl instanceof TestRunControl)
			((TestRunControl)runControl).removeListeners();
	}

	public void setEnabled(boolean enabled)
	{
		super.setEnabled (enabled);
		removeButton.setEnabled (enabled);
		clearButton.setEnabled (enabled);
		saveTrafficBox.setEnabled(enabled);
	}

	private TrafficViewer getTrafficViewer (){
		return (TrafficViewer)getTool();
	}

	public final boolean embedInScrollPane()
	{
		return false;
	}

	public void redraw()
	{
		initComponents();
		runChanged();
	}

}
