/*
 * Panel that edits a TestDependencyLogic. A combo lists "None" followed by the preceding tests,
 * and three radio buttons choose the result the chosen test must have had. The constructor loads
 * the current dependency and result into these widgets, and apply writes them back. The radio
 * buttons are enabled only while a real test is chosen in the combo.
 */
package webtool.test.logic;

import com.ellelia.swing.SwingUtil;
import com.ellelia.util.AppLogger;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

import webtool.app.WebtoolConstants;
import webtool.test.Test;

public class TestDependencyLogicControl extends JPanel {
	
    private static final String NL_TEST = WebtoolConstants.get("test2");
    private static final String STR_TEST_RESULT_DEPENDENCY = WebtoolConstants.get("test.result.dependency");
	private static final String STR_SUCCESS = WebtoolConstants.get("success");
	private static final String STR_FAILURE = WebtoolConstants.get("failure");
	private static final String STR_SKIPPED = WebtoolConstants.get("skipped2");
	
	private TestDependencyLogic dependencyLogic;
	
	private JRadioButton buttonOne;
	private JRadioButton buttonTwo;
	private JRadioButton buttonThree;
	
	private JComboBox dependsBox;
	
	public TestDependencyLogicControl(TestDependencyLogic logic) {
		super(new GridLayout(1, 2));
		
		dependencyLogic = logic;
		
		GridBagLayout bag = new GridBagLayout();
		JPanel dependsPanel = new JPanel(bag);
		
		GridBagConstraints c = new GridBagConstraints();
		
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(2, 2, 2, 2);
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.gridwidth = 1;
		
		JLabel label = new JLabel(NL_TEST);
		SwingUtil.addComponent(dependsPanel, label, bag, c, 0, 0, 1, 1);
		
		// Index 0 holds the "None" string; every later entry is a Test.
		Vector availableDep = dependencyLogic.getAvailableDependencies();
		dependsBox = new JComboBox(availableDep);
		
		bag.setConstraints(dependsBox, c);		
		c.weightx = 1.0;
		
		SwingUtil.addComponent(dependsPanel, dependsBox, bag, c, 0, 1, 1, 1);
		
		setBorder(new TitledBorder(STR_TEST_RESULT_DEPENDENCY));
		
		buttonOne = new JRadioButton(STR_SUCCESS);
		buttonTwo = new JRadioButton(STR_FAILURE);
		buttonThree = new JRadioButton(STR_SKIPPED);
		
		ButtonGroup radioGroup = new ButtonGroup();
		radioGroup.add(buttonOne);
		radioGroup.add(buttonTwo);
		radioGroup.add(buttonThree);
		
		Integer success = dependencyLogic.getSuccess();
		// If success matches none of the three constants, such as null, no radio button starts
		// selected.
		buttonOne.setSelected(TestDependencyLogic.SUCCESS.equals(success));
		buttonTwo.setSelected(TestDependencyLogic.FAILURE.equals(success));
		buttonThree.setSelected(TestDependencyLogic.SKIPPED.equals(success));
		
		JPanel buttonPanel = new JPanel(bag);
		
		buttonPanel.add(buttonOne);
		buttonPanel.add(buttonTwo);
		buttonPanel.add(buttonThree);
				
		c.weightx = 0.0;
		SwingUtil.addComponent(this, dependsPanel, bag, c, 0, 0, 1, 1);
		SwingUtil.addComponent(this, buttonPanel, bag, c, 0, 1, 1, 1);
		
		// The listener is registered before the initial selection is set below, so that selection
		// also sets the radio buttons' enabled state.
		dependsBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e){
				dependsBoxChanged();
			}
		});

		// -1 leaves the combo with no selection when there is no dependency. getDependency may
		// also deactivate an unresolvable dependency as it is read.
		int dependsBoxIndex = -1;
		Test depend = dependencyLogic.getDependency();
		if (depend != null) {
			for (int i = 0; i < availableDep.size(); i++)
				if (depend == availableDep.get(i)) {
					dependsBoxIndex = i;
					break;
				}
			// A resolved test missing from the list is only logged, and the combo stays
			// unselected.
			if (dependsBoxIndex < 0) {
				AppLogger.firewall("dependency \"" + depend + "\" " + "invalid for test \"" +
						dependencyLogic.getTest() + "\"");
			}
		}
		dependsBox.setSelectedIndex(dependsBoxIndex);
	}
	
	protected void apply() {
		// Position 0 ("None") and -1 (no selection) both clear the dependency.
		if (dependsBox.getSelectedIndex() > 0) {
			dependencyLogic.setDependency((Test) dependsBox.getSelectedItem());
		} else
			dependencyLogic.deactivate();
		
		// SKIPPED is the fallback whenever neither Success nor Failure is selected, including when
		// no button is selected.
		Integer success = TestDependencyLogic.SKIPPED;
		if (buttonOne.isSelected())
			success = TestDependencyLogic.SUCCESS;
		else if(buttonTwo.isSelected())
			success = TestDependencyLogic.FAILURE;
		
		dependencyLogic.setSuccess(success);
	}
	
	private void dependsBoxChanged() {
		// The result buttons only matter when a real test at position 1 or above is chosen.
		boolean enable = dependsBox.getSelectedIndex() > 0;
		buttonOne.setEnabled(enable);
		buttonTwo.setEnabled(enable);
		buttonThree.setEnabled(enable);
	}
	
	public void setEnable(boolean enable) {
		// Enabling here ignores the combo's state, so the radio buttons are turned on even when
		// "None" is selected.
		dependsBox.setEnabled(enable);
		buttonOne.setEnabled(enable);
		buttonTwo.setEnabled(enable);
		buttonThree.setEnabled(enable);
	}
}
