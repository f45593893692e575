/*
 * Swing panel that edits the maximum result count and the sort order of a UDDIOptionsProperties.
 * Both controls start from the stored values, and apply writes them back.
 */
package webtool.test.wizard;

import com.ellelia.gui.Applyable;

import java.awt.BorderLayout;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import webtool.app.WebtoolConstants;

/**
 * Panel for UDDI search options.
 */
public class UDDIOptionsPanel extends JPanel implements UDDIConstants, Applyable {

	private static final String STR_MAXIMUM_RESULTS = WebtoolConstants.get("maximum.results");
	private static final String STR_SORT_BY = WebtoolConstants.get("sort.by");

	//--- Swing components
	private JLabel limitLabel;
	private JSpinner countBox;
	private JLabel sortLabel;
	private JComboBox sortBox;
	//---
	
	private UDDIOptionsProperties optionsProperties;
	
	public UDDIOptionsPanel(UDDIOptionsProperties optionsProperties, boolean useWizard) {
		this.optionsProperties = optionsProperties;
		
		setLayout(new BorderLayout());

		JPanel limitPanel = new JPanel();
		
		limitLabel = new JLabel(STR_MAXIMUM_RESULTS);
		limitPanel.add(limitLabel);
		
		// Max option box
		countBox = new JSpinner(new SpinnerNumberModel(optionsProperties.getMaxResults(), 1, 100, 1));
		limitPanel.add(countBox);
		
		add(limitPanel, BorderLayout.WEST);

		JPanel sortPanel = new JPanel();
		
		sortLabel = new JLabel(STR_SORT_BY);
		sortPanel.add(sortLabel);
		
		sortBox = new JComboBox(sortTypes);
		// The stored sort type is used directly as a list index, so it must lie between 0 and 3.
		sortBox.setSelectedIndex(optionsProperties.getSortType());
		sortPanel.add(sortBox);
		
		// Sort options are only shown outside the wizard
		if (!useWizard) {
			add(sortPanel, BorderLayout.EAST);
		}
	}
	
	public void setEnabled(boolean enabled) {
		limitLabel.setEnabled(enabled);
		countBox.setEnabled(enabled);
		sortLabel.setEnabled(enabled);
		sortBox.setEnabled(enabled);
	}
	
	public void apply() {
		optionsProperties.setMaxResults(((Integer)countBox.getValue()).intValue());
		// In wizard mode the sort box is hidden but still written back, so the stored sort type
		// keeps its value.
		optionsProperties.setSortType(sortBox.getSelectedIndex());
	}
}
