/*
 * Shows a two-row form with an output source's display ID and an editable title, and applies the
 * edited title back to the source.
 */
package webtool.loadtest.sim.report.view;

import com.ellelia.simulator.output.composite.OutputSource;
import com.ellelia.simulator.view.ApplyableView;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JTextField;

import webtool.app.WebtoolConstants;

public class ModifyReportSourceView extends ApplyableView {

	private static final String STR_REPORT_SOURCE = WebtoolConstants.get("report.source");
	private static final String STR_REPORT_TITLE = WebtoolConstants.get("report.title");

	protected OutputSource source;
	protected CompositeReportInfoView infoView;
	protected JTextField titleText;
	
	public ModifyReportSourceView(CompositeReportInfoView infoView, OutputSource source) {
		this.source = source;
		this.infoView = infoView;
		init();
	}
	
	/**
	 * Builds a grid with label and value columns, 5-pixel insets on every side, and left-aligned
	 * cells; row 0 holds the source ID and row 1 the title field.
	 */
	protected void init() {
		JLabel label;
		GridBagLayout bag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		c.insets.left = 5;
		c.insets.right = 5;
		c.insets.top = 5;
		c.insets.bottom = 5;
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = c.WEST;
		setLayout(bag);

		label = new JLabel(STR_REPORT_SOURCE);
		bag.setConstraints(label, c);
		add(label);
		c.gridx++;
		label = new JLabel(source.getDisplayID());
		bag.setConstraints(label, c);
		add(label);
		c.gridy++;
		c.gridx = 0;
		label = new JLabel(STR_REPORT_TITLE);
		bag.setConstraints(label, c);
		add(label);
		c.gridx++;
		titleText = new JTextField(30);
		titleText.setText(source.getTitle());
		bag.setConstraints(titleText, c);
		add(titleText);
	}
	
	public String canApply() {
		return null;
	}
	
	/**
	 * The title is written before either reload, so both the info view and its composite node read
	 * the new value.
	 */
	public void apply() {
		source.setTitle(titleText.getText());
		infoView.reload();
		infoView.getCompositeNode().reload();
	}
}
