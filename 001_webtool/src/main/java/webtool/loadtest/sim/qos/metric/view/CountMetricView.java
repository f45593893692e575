/*
 * Edits a CountMetric: a combo box choosing between a run count and a failure count, an operator
 * box and a threshold field sit in one row inside a titled parameter panel, which goes one row
 * below where the inherited setup() leaves the grid. Each widget's listener calls apply(), which
 * copies the name, notes, counter, operator and threshold into the metric and refreshes the
 * tooltip. The metric therefore follows the form while the user edits it.
 */
package webtool.loadtest.sim.qos.metric.view;

import com.ellelia.gui.WholeNumberField;
import com.ellelia.simulator.view.ResourceBundleManager;
import com.ellelia.swing.SwingUtil;
import com.ellelia.util.Branch;
import com.ellelia.xml.XMLUtil;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import webtool.loadtest.sim.qos.OperatorConstants;
import webtool.loadtest.sim.qos.metric.CountMetric;
import webtool.loadtest.sim.qos.view.OperatorBox;

public class CountMetricView extends FilterableMetricView implements
		OperatorConstants
{

	private static final String STR_COUNT_PARAMETERS = ResourceBundleManager
			.getString("count.parameters");

	private JComboBox countBox;
	private WholeNumberField thresholdFld;
	private OperatorBox operatorBox;

	public CountMetricView(CountMetric metric, Branch parent)
	{
		super(metric, parent);
		this.metric = metric;
		init();
	}

	/**
	 * Builds the form in a fixed order. setup() must run first because it prepares the inherited
	 * layout, constraints and parameter panel used here. endSetup() then closes the layout, and
	 * the last step is an apply() that writes the starting widget values back into the metric.
	 */
	private void init()
	{

		setup();

		GridBagLayout bag1 = new GridBagLayout();
		GridBagConstraints c1 = new GridBagConstraints();

		c1.insets.top = 4;
		c1.insets.bottom = 6;
		c1.insets.left = 4;
		c1.insets.right = 0;

		c1.gridx = 0;
		c1.gridy = 0;
		c1.anchor = GridBagConstraints.WEST;

		JPanel countPanel = new JPanel();
		countPanel.setLayout(bag1);

		initCountBox();

		bag1.setConstraints(countBox, c1);
		countPanel.add(countBox, c1);
		// Moving gridx along one cell per widget keeps the combo box, operator box and threshold
		// on one row, left to right.
		c1.gridx++;

		initOperatorBox();

		bag1.setConstraints(operatorBox, c1);
		countPanel.add(operatorBox, c1);
		c1.gridx++;

		thresholdFld = new WholeNumberField(metric().getThreshold(), 0,
				Integer.MAX_VALUE, null);
		thresholdFld.setColumns(7);
		// Giving the threshold field the operator box's preferred size makes the two neighbours
		// the same height, so the row lines up.
		thresholdFld.setPreferredSize(operatorBox.getPreferredSize());
		thresholdFld.addCustomListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				apply();
			}
		});

		bag1.setConstraints(thresholdFld, c1);
		countPanel.add(thresholdFld, c1);

		// Works on the inherited constraints. The parameter panel goes one row below the last row
		// placed so far and spans the rest of that row.
		c.gridx = 0;
		c.gridy++;
		c.weighty = 0;
		c.insets.left = 0;
		c.gridwidth = GridBagConstraints.REMAINDER;

		// c1 is reset to the first cell with horizontal weight, so the count row stretches across
		// the parameter panel. The same GridBagLayout then serves paramPanel as well.
		c1.gridx = 0;
		c1.gridy = 0;
		c1.weightx = 1;
		c1.insets.left = 0;

		paramPanel.setLayout(bag1);
		addPopupListenerToComponent(paramPanel);
		paramPanel.setBorder(new TitledBorder(STR_COUNT_PARAMETERS));
		SwingUtil.addComponent(paramPanel, countPanel, bag1, c1, 1, 0, 1, 1);
		layout.setConstraints(paramPanel, c);
		add(paramPanel, c);

		addNotesComponents(layout, c);

		endSetup();

		apply();
	}

	/**
	 * Both combo boxes register their listener only after the initial selection is set. That keeps
	 * the selection from calling apply() before operatorBox and thresholdFld exist, which would
	 * fail on a null field.
	 */
	private void initCountBox()
	{

		countBox = new JComboBox();

		countBox.addItem("Run Count");
		countBox.addItem("Failure Count");

		// On a non-editable JComboBox, a counter that matches neither item leaves the first item,
		// "Run Count", selected. The final apply() in init() then stores that item in the metric.
		countBox.setSelectedItem(metric().getCounter());
		countBox.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				apply();
			}
		});
	}

	private void initOperatorBox()
	{

		operatorBox = new OperatorBox();

		operatorBox.setSelectedItem(metric().getOperator());
		operatorBox.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				apply();
			}
		});
	}

	public String canApply()
	{
		return null;
	}

	/**
	 * Sets name and notes on the metric directly instead of calling super.apply(), then reads each
	 * widget. Threshold comes from thresholdFld.getValue() as a whole number.
	 */
	public void apply()
	{
		metric.setName(nameFld.getText());
		metric.setNotes(notesArea.getText());
		metric().setCounter((String) countBox.getSelectedItem());
		metric().setOperator((String) operatorBox.getSelectedItem());
		metric().setThreshold(thresholdFld.getValue());
		setToolTipText();
	}

	protected String generateToolTipText()
	{
		// Builds an HTML tooltip: the description, passed through XMLUtil.toXML, in bold between
		// non-breaking spaces, followed by the inherited filter summary.
		String tip = "<html><b>&nbsp;";
		tip = tip + XMLUtil.toXML(metric.getDescription(), false) + "&nbsp;"
				+ "</b>";
		tip = tip + generateFilterTip();
		tip = tip + "</html>";
		return tip;
	}

	public void setEnabled(boolean b)
	{

		// The view is only enabled when the caller asks for it and the metric allows removal. Each
		// child widget then copies that combined state.
		super.setEnabled(b && metric.canRemove());
		countBox.setEnabled(isEnabled());
		thresholdFld.setEnabled(isEnabled());
		operatorBox.setEnabled(isEnabled());
	}

	private CountMetric metric()
	{
		return (CountMetric) metric;
	}

}
