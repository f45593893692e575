/*
 * Lets the user choose between no flow logic and a while condition for a TestSuiteLogic, showing
 * the matching editor through a card layout driven by a combo box. The existing condition, or a
 * default while condition when there is none, is loaded into the while card up front, so switching
 * cards builds nothing new. apply writes back null for the empty choice or the edited condition
 * for the while choice.
 */
package webtool.test.logic;

import java.awt.CardLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import webtool.app.WebtoolConstants;

/**
 * A control for configuring the <code>TestSuiteLogic</code> instance
 * of a given <code>TestSuite</code>.
 */
public class TestSuiteLogicControl extends JPanel
{
	private static final String STR_TEST_SUITE_FLOW_LOGIC = 
		WebtoolConstants.get("test.suite.flow.logic");
	private static final String STR_FLOW_TYPE = 
		WebtoolConstants.get("flow.type");

	private static final String NL_NONE = "";
	private static final String NL_WHILE = "While    ";
	private static final String[] types = {NL_NONE, NL_WHILE};
	
	private TestSuiteLogic logic;
	private JComboBox typeBox;
	private FlowConditionControl conditionControl;
	private JPanel cardPanel;
	private CardLayout cardLayout;
	
	public TestSuiteLogicControl(TestSuiteLogic logic)
	{
		super(new GridBagLayout());
		setBorder(new TitledBorder(STR_TEST_SUITE_FLOW_LOGIC));
		GridBagLayout bag = (GridBagLayout)getLayout();
		// Each component fills its cell; only the card row grows across and only the filler at the
		// bottom grows down, which keeps the controls at the top.
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 0;
		c.weighty = 0;
		c.gridy = 0;
		c.gridwidth = 1;
		JPanel flowPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
		JLabel label = new JLabel(STR_FLOW_TYPE);
		flowPanel.add(label);
		typeBox = new JComboBox(types);
		flowPanel.add(typeBox);
		bag.setConstraints(flowPanel, c);
		add(flowPanel);

		// Index 0 selects the empty card and 1 the while card, so a suite that already has a
		// condition opens on the while card.
		int selected = 0;
		this.logic = logic;
		cardLayout = new CardLayout();
		cardPanel = new JPanel(cardLayout);
		cardPanel.add(NL_NONE, new JLabel(NL_NONE));
		FlowCondition flowCondition = logic.getFlowCondition();
		if (flowCondition == null)
			flowCondition = new WhileVariableCondition(1, logic.testSuite);
		else
			selected = 1;
		conditionControl = 
			FlowConditionControlFactory.createControl(flowCondition);
		cardPanel.add(NL_WHILE, conditionControl);
		c.gridy++;
		c.weightx = 1;
		bag.setConstraints(cardPanel, c);
		add(cardPanel);
		typeBox.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e)
			{
				String str = (String)typeBox.getSelectedItem();
				if (NL_WHILE.equals(str))
					cardLayout.show(cardPanel, NL_WHILE);
				else
					cardLayout.show(cardPanel, NL_NONE);
			}
		}
		);	
		// called after the listener is added so the matching card is shown
		typeBox.setSelectedIndex(selected);
		c.gridy++;
		c.weighty = 1;
		JLabel filler = new JLabel("  ");
		bag.setConstraints(filler, c);
		add(filler);
	}
	
	void refresh()
	{ conditionControl.refresh(); }

	public void apply()
	{
		String selected = (String)typeBox.getSelectedItem();
		if (NL_NONE.equals(selected))
			logic.setFlowCondition(null);
		else if (NL_WHILE.equals(selected))
		{
			// The control must apply its edits before its condition is read back.
			conditionControl.apply();
			logic.setFlowCondition(conditionControl.getFlowCondition());
		}
	}
	
	/**
	 * Only the combo box and the condition control are toggled; the panel's own enabled state
	 * stays as it was.
	 */
	public void setEnabled(boolean enable)
	{
		typeBox.setEnabled(enable);
		conditionControl.setEnabled(enable);
	}
}
