/*
 * Panel that edits an Extraction's validation settings: a validate check box, a combo of
 * comparison types and a ParameterizedValueControl holding the expected value. update copies the
 * extraction's values into the widgets, and apply writes them back. setEnabled and
 * setEnabledValuePanel keep the combo usable only while validation is checked, and disable the
 * value panel for the "is not present" type. Column names from the user's data source and its
 * virtual columns feed the value panel so the expected value can be parameterized.
 */
package webtool.html.extract;

import com.ellelia.data.DataSource;
import com.ellelia.data.DataSourceUtil;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;

import webtool.app.WebtoolConstants;
import webtool.data.MultiValue;
import webtool.data.ParameterizedValueControl;

class ValidationSettingsControl extends SpecificSettingsControl {
	private static final String STR_CONTAINS = WebtoolConstants.get("contains2");
	private static final String STR_ENDS_WITH = WebtoolConstants.get("ends.with2");
	private static final String STR_EQUALS = WebtoolConstants.get("equals2");
	private static final String STR_EXPECTED_VALUE = WebtoolConstants.get("expected.value");
	private static final String STR_IS_NOT_PRESENT = WebtoolConstants.get("is.not.present");
	private static final String STR_STARTS_WITH = WebtoolConstants.get("starts.with2");
	private static final String STR_VALIDATE_VALUE = WebtoolConstants.get("validate.value");
	private static final String STR_MATCHES_COLOR = WebtoolConstants.get("matches.color");
	

	private JCheckBox validateBox;
	private JLabel expectedValueLabel;
	private JComboBox validationTypeBox;
	private ParameterizedValueControl valuePanel;
	private ExtractionUser user;
	private boolean showParameterized;

	ValidationSettingsControl(ExtractionUser user, boolean showParameterized) {
		this.user = user;
		this.showParameterized = showParameterized;

		initComponents();
		layoutComponents();
	}

	private void initComponents() {
		validateBox = new JCheckBox(STR_VALIDATE_VALUE);

		// Toggling validation makes the type combo follow the check box, then re-evaluates the
		// value panel with true so that only the check box and the selected type decide its state.
		validateBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				boolean selected = validateBox.isSelected();
				validationTypeBox.setEnabled(selected);
				setEnabledValuePanel(true);
			}
		});

		expectedValueLabel = new JLabel(STR_EXPECTED_VALUE);

		// The order here must match the ValidationType ids 0 to 5. apply maps the selected index
		// through ValidationType.getType and update selects by getId, so index 4 becomes
		// IS_NOT_PRESENT.
		String[] types = {STR_EQUALS, STR_CONTAINS, STR_STARTS_WITH, STR_ENDS_WITH, STR_IS_NOT_PRESENT, STR_MATCHES_COLOR};

		validationTypeBox = new JComboBox(types);
		validationTypeBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setEnabledValuePanel(true);
			}
		});
		// Starts from an empty scripted value. The extraction's expected value replaces it only
		// when the parameterized view is on, the user has at least one data column and an
		// extraction is already set.
		MultiValue value = MultiValue.createScriptedValue("",user);
		List<String> columns = null;
		if(showParameterized){
			columns = getColumns();
			if(columns!=null && !columns.isEmpty()){
				if(extraction != null){
					value = extraction.getExpectedValue();
				}
			}
		}
		
		// columns stays null when showParameterized is false.
		valuePanel = new ParameterizedValueControl(value, columns);
	}

	private void layoutComponents() {
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints cons = new GridBagConstraints();

		cons.gridx = 0;
		cons.gridy = 0;

		this.setLayout(layout);
		layout.setConstraints(validateBox, cons);
		this.add(validateBox);

		cons.gridy++;
		layout.setConstraints(expectedValueLabel, cons);
		this.add(expectedValueLabel);

		cons.gridx++;
		layout.setConstraints(validationTypeBox, cons);
		this.add(validationTypeBox);

		// The value panel goes in the third column with a 5-pixel left gap and takes all extra
		// horizontal space, so it stretches as the panel widens.
		cons.gridx++;
		cons.insets.left = 5;
		cons.fill = GridBagConstraints.HORIZONTAL;
		cons.weightx = 1.0;
		layout.setConstraints(valuePanel, cons);
		this.add(valuePanel);
	}

	@Override
	public String getName() {
		// Guards against getName being called before initComponents has created the check box; in
		// that case the name reports the off state.
		boolean selected = false;
		if (validateBox != null)
			selected = validateBox.isSelected();
		return getOnOffName(STR_VALIDATE_VALUE, selected);
	}

	@Override
	public Object getKey() {
		return getName();
	}

	public void apply() {
		// Without an extraction nothing is written. The type comes from the combo index, and the
		// value is rebuilt from the panel on each apply.
		if (extraction != null) {
			extraction.setValidate(validateBox.isSelected());
			extraction.setValidationType(ValidationType.getType(validationTypeBox.getSelectedIndex()));
			extraction.setExpectedValue(valuePanel.createValue());
		}
	}

	public void setEnabled(boolean enable) {
		validateBox.setEnabled(enable);
		expectedValueLabel.setEnabled(enable);
		// The combo is enabled only when the whole panel is enabled and validation is checked.
		validationTypeBox.setEnabled(enable && validateBox.isSelected());
		setEnabledValuePanel(enable);
	}

	public void setEnabledValuePanel(boolean enable) {
		// The panel needs all three conditions. Enabled, checked and "contains" gives an enabled
		// panel, while the same state with "is not present" disables it.
		String selection = (String) validationTypeBox.getSelectedItem();
		valuePanel.setEnabled(enable && validateBox.isSelected() &&
				!STR_IS_NOT_PRESENT.equals(selection));
	}

	/**
	 * These defaults apply when there is no extraction: unchecked, an empty MultiValue and EQUALS,
	 * which selects combo index 0.
	 */
	protected void update() {
		boolean validate = false;
		MultiValue value = null;
		ValidationType type = ValidationType.EQUALS;
		List<String> columns = null;
		if (extraction != null) {
			validate = extraction.getValidate();
			value = extraction.getExpectedValue();
			type = extraction.getValidationType();
			if(showParameterized){
				columns = getColumns();
			}
		}
		// Replaces a null expected value with an empty MultiValue so the value panel always
		// receives an object.
		if (value == null) {
			value = new MultiValue();
		}

		validateBox.setSelected(validate);
		valuePanel.update(value, columns);
		validationTypeBox.setSelectedIndex(type.getId());
	}

	protected void updateColumnNames(DataSource source) {
		// Starts from an empty list, which the source's column names replace when a source exists;
		// virtual columns are then appended.
		List<String> columns = new ArrayList<String>();
		if (source != null) {
			columns = source.getColumnNames();
		}

		List<String> extractedColumns = DataSourceUtil.getVirtualColumns(user);

		if (extractedColumns != null) {
			columns.addAll(extractedColumns);
		}

		// If both the source and the virtual columns are null, the panel keeps its previous column
		// names.
		if (source != null || extractedColumns != null) {
			valuePanel.updateColumnNames(columns);
		}
	}

	/**
	 * Reads the columns of the data source named by the user.
	 */
	private List<String> getColumns() {
		return DataSourceUtil.getDataColumns(user,user.getDataSourceName());
	}
}
