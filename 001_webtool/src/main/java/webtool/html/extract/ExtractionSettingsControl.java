/*
 * A settings panel holds a checkbox that turns extraction to a data set on or off and a text field
 * for the target column name. update() loads both controls from the inherited extraction object,
 * and apply() writes them back to it.
 */
package webtool.html.extract;

import com.ellelia.gui.TextFieldPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

import webtool.app.WebtoolConstants;

class ExtractionSettingsControl extends SpecificSettingsControl {
	
	private static final String STR_COLUMN_NAME = WebtoolConstants.get("column.name"),
								STR_EXTRACT_TO_DS = WebtoolConstants.get("extract.to.ds");
	
	private JCheckBox extractBox;
	private TextFieldPanel columnPanel;

	ExtractionSettingsControl() {
		initComponents();
		layoutComponents();
	}

	private void initComponents() {
		extractBox = new JCheckBox(STR_EXTRACT_TO_DS);
		// The column field can be edited only while extraction is switched on.
		extractBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				columnPanel.setEnabled(extractBox.isSelected());
			}
		});
		columnPanel = new TextFieldPanel(STR_COLUMN_NAME, "", null);
	}

	private void layoutComponents() {
		setLayout(new GridBagLayout());
		
		GridBagConstraints cons = new GridBagConstraints();
		
		// Both controls share one grid column and are stacked by incrementing gridy; weightx
		// stretches them to the panel width.
		cons.gridy = 0;
		cons.fill = GridBagConstraints.HORIZONTAL;
		cons.weightx = 1.0;
		
		add(extractBox, cons);
		
		cons.gridy++;
		
		add(columnPanel, cons);
	}

	public String getName() {
		boolean selected = false;
		
		// If the checkbox does not exist yet, the name reports the off state.
		if (extractBox != null) {
			selected = extractBox.isSelected();
		}
		
		return getOnOffName(STR_EXTRACT_TO_DS, selected);
	}

	/**
	 * The key is the display name, so it changes whenever the checkbox changes.
	 */
	public Object getKey() {
		return getName();
	}

	public void apply() {
		if (extraction != null) {
			extraction.setExtract(extractBox.isSelected());
			// The column name is stored trimmed, so " id " becomes "id".
			extraction.getWritableColumn().setCustomName(columnPanel.getText().trim());
		}
	}

	@Override
	public void setEnabled(boolean enable) {
		extractBox.setEnabled(enable);
		columnPanel.setEnabled(enable && extractBox.isSelected());
	}

	@Override
	protected void update() {
		boolean extract = false;
		String column = "";
		
		if (extraction != null) {
			extract = extraction.getExtract();
			column = extraction.getWritableColumn().getCustomName();
		}
		
		extractBox.setSelected(extract);
		// This checks the checkbox's enabled state, so a disabled panel never enables the column
		// field.
		columnPanel.setEnabled(extractBox.isEnabled() && extract);
		columnPanel.setText(column);
	}
	
}
