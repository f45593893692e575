/*
 * Edits an ErrorRatioMetric inside a titled parameter panel. The panel holds two rows: a search
 * string with a percent-of-errors field, then three checkboxes choosing whether requests,
 * responses and error strings are scanned. Key releases in the search field, changes to the
 * percent field and the final step of init() all call apply(). apply() runs the superclass apply
 * and then copies every widget value into the metric before rebuilding the tooltip. The checkboxes
 * have no listener, so their state reaches the metric only on a later apply().
 */
package webtool.loadtest.sim.qos.metric.view;

import com.ellelia.gui.WholeNumberField;
import com.ellelia.simulator.view.ResourceBundleManager;
import com.ellelia.swing.SwingUtil;
import com.ellelia.util.Branch;
import com.ellelia.xml.XMLUtil;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import webtool.loadtest.sim.qos.metric.ErrorRatioMetric;

public class ErrorRatioMetricView extends FilterableMetricView
{

	private static final String STR_ERROR_RATIO_PARAMETERS = ResourceBundleManager
			.getString("error.ratio.parameters");
	private static final String STR_SEARCH_STRING = ResourceBundleManager
			.getString("search.string");
	private static final String STR_SCAN_ERROR_STRINGS = ResourceBundleManager
			.getString("scan.error.strings");
	private static final String STR_SCAN_REQUEST = ResourceBundleManager
			.getString("scan.request");
	private static final String STR_SCAN_RESPONSE = ResourceBundleManager
			.getString("scan.response");
	private static final String STR_PERCENT_OF_ERRORS = ResourceBundleManager
			.getString("percent.of.errors");
	
	private JTextField searchStringField;
	private WholeNumberField percentField;
	private JCheckBox scanErrorStringsBox;
	private JCheckBox scanRequestsBox;
	private JCheckBox scanResponsesBox;

	public ErrorRatioMetricView(ErrorRatioMetric metric, Branch parent)
	{
		super(metric, parent);
		init();
	}

	/**
	 * setup() must run first so the inherited layout, constraints and paramPanel exist. endSetup()
	 * is followed by apply(), so the metric starts in step with the widgets.
	 */
	private void init()
	{

		setup();

		GridBagLayout bag1 = new GridBagLayout();
		GridBagConstraints c1 = new GridBagConstraints();

		c1.insets.top = 4;
		c1.insets.bottom = 2;
		c1.insets.left = 4;
		c1.insets.right = 4;

		c1.gridx = 0;
		c1.gridy = 0;
		c1.anchor = GridBagConstraints.WEST;

		JPanel ratPanel = new JPanel();
		ratPanel.setLayout(bag1);

		Component searchStringComp = createSearchComp();
		// The current top and bottom insets are saved so the two rows can use a bottom inset of 3.
		// Both are then restored to 4 and 2 before c1 is reused for the parameter panel.
		int top = c1.insets.top;
		int bottom = c1.insets.bottom;

		c1.insets.bottom = 3;
		// add(component, constraints) records the constraints with bag1 itself, so no separate
		// setConstraints call is needed here.
		ratPanel.add(searchStringComp, c1);
		c1.gridy++;

		Component scanComp = createScanComp();
		ratPanel.add(scanComp, c1);

		c1.insets.bottom = bottom;
		c1.insets.top = top;

		// Uses the inherited constraints. The parameter panel drops one row below the rows built
		// so far and spans the rest of that row.
		c.gridx = 0;
		c.gridy++;
		c.weighty = 0;
		c.insets.left = 0;
		c.gridwidth = GridBagConstraints.REMAINDER;

		// c1 returns to the first cell with weight 1 and no side insets, so the two-row panel
		// fills paramPanel. The same GridBagLayout is then used for paramPanel.
		c1.gridx = 0;
		c1.gridy = 0;
		c1.weightx = 1;
		c1.insets.left = 0;
		c1.insets.right = 0;

		paramPanel.setLayout(bag1);
		addPopupListenerToComponent(paramPanel);
		paramPanel.setBorder(new TitledBorder(STR_ERROR_RATIO_PARAMETERS));
		SwingUtil.addComponent(paramPanel, ratPanel, bag1, c1, 1, 0, 1, 1);
		layout.setConstraints(paramPanel, c);
		add(paramPanel, c);

		addNotesComponents(layout, c);

		endSetup();

		apply();
	}

	/**
	 * The local c shadows the inherited constraints field. Changes here affect only this
	 * sub-panel, not the main form's layout.
	 */
	private Component createSearchComp()
	{

		JPanel searchComp = new JPanel();
		searchComp.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;

		JPanel searchStringPanel = new JPanel(new GridBagLayout());
		GridBagConstraints c2 = new GridBagConstraints();
		c2.gridx = 0;
		c2.gridy = 0;

		JLabel searchStringLabel = new JLabel(STR_SEARCH_STRING);
		c2.insets.right = 2;
		searchStringPanel.add(searchStringLabel, c2);
		c2.gridx++;

		searchStringField = new JTextField(metric().getSearchString(), 60);
		// Applying on every key release keeps the metric's search string equal to the typed text
		// without needing Enter or focus loss.
		searchStringField.addKeyListener(new KeyAdapter()
		{
			public void keyReleased(KeyEvent e)
			{
				apply();
			}
		});
		searchStringPanel.add(searchStringField, c2);

		// The bottom inset of 4 applies only to the search row. It is cleared before the percent
		// row is added one row lower.
		c.insets.bottom = 4;
		searchComp.add(searchStringPanel, c);
		c.insets.bottom = 0;

		JPanel percentPanel = new JPanel(new GridBagLayout());
		GridBagConstraints c3 = new GridBagConstraints();
		c3.gridx = 0;
		c3.gridy = 0;

		c3.insets.right = 2;

		percentPanel.add(new JLabel(STR_PERCENT_OF_ERRORS), c3);
		c3.insets.right = 0;
		c3.gridx++;

		percentField = new WholeNumberField(metric().getPercent(), 0, 100, null);
		percentField.addCustomListener(new ActionListener()
		{

			public void actionPerformed(ActionEvent e)
			{
				apply();
			}

		});

		percentPanel.add(percentField, c3);

		c.gridy++;
		searchComp.add(percentPanel, c);

		return searchComp;

	}

	/**
	 * Lays the three checkboxes out in one row, in order: requests, responses, error strings. Each
	 * starts from the metric's current flag and has a 2/4 pixel empty border.
	 */
	private Component createScanComp()
	{
		JPanel comp = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;

		scanRequestsBox = new JCheckBox(STR_SCAN_REQUEST, metric()
				.getScanRequests());
		scanRequestsBox.setBorder(new EmptyBorder(2, 4, 2, 4));

		comp.add(scanRequestsBox, c);
		c.gridx++;

		scanResponsesBox = new JCheckBox(STR_SCAN_RESPONSE, metric()
				.getScanResponses());
		scanResponsesBox.setBorder(new EmptyBorder(2, 4, 2, 4));

		comp.add(scanResponsesBox, c);
		c.gridx++;

		scanErrorStringsBox = new JCheckBox(STR_SCAN_ERROR_STRINGS, metric()
				.getScanErrorStrings());
		scanErrorStringsBox.setBorder(new EmptyBorder(2, 4, 2, 4));

		
		comp.add(scanErrorStringsBox, c);

		return comp;
	}

	public String canApply()
	{
		return null;
	}

	/**
	 * Only the superclass's shown fields are left to super.apply(). Every value here comes
	 * straight from its widget. The percent is whatever percentField.getValue() returns.
	 */
	public void apply()
	{
		super.apply();
		metric().setSearchString(searchStringField.getText());
		metric().setPercent(percentField.getValue());
		metric().setScanRequests(scanRequestsBox.isSelected());
		metric().setScanResponses(scanResponsesBox.isSelected());
		metric().setScanErrorStrings(scanErrorStringsBox.isSelected());
		setToolTipText();
	}

	/**
	 * Same tooltip shape as the other filterable views: the bold description through
	 * XMLUtil.toXML, then the filter summary, wrapped in html tags.
	 */
	protected String generateToolTipText()
	{
		String tip = "<html><b>&nbsp;";
		tip = tip + XMLUtil.toXML(metric.getDescription(), false) + "&nbsp;"
				+ "</b>";
		tip = tip + generateFilterTip() + "</html>";
		return tip;
	}

	/**
	 * Every widget gets the same combined flag, b and metric.canRemove(), so a metric that cannot
	 * be removed shows its parameters read-only.
	 */
	public void setEnabled(boolean b)
	{
		super.setEnabled(b && metric.canRemove());
		searchStringField.setEnabled(b && metric.canRemove());
		percentField.setEnabled(b && metric.canRemove());
		scanErrorStringsBox.setEnabled(b && metric.canRemove());
		scanRequestsBox.setEnabled(b && metric.canRemove());
		scanResponsesBox.setEnabled(b && metric.canRemove());
	}

	private ErrorRatioMetric metric()
	{
		return (ErrorRatioMetric) metric;
	}

}
