/*
 * Lays the averaging slider, its value field and the scale-limit fields under a checkbox. Ticking
 * the checkbox greys those controls out, stores the choice in options and loads the slider's
 * maximum and value from parentOptions.
 */
package webtool.loadtest.sim.view;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import webtool.app.WebtoolConstants;

public class CompactPointAverageControl extends PointAverageControl {

	public static final String	STR_USE_REPORT_VALUES	= WebtoolConstants.get("use.report.values");


	/**
	 * Options supplying the slider value and limit when report values are used.
	 */
	private ExtendedControlsOptions parentOptions;

	private JCheckBox						globalBox;


	public CompactPointAverageControl(
			final ExtendedControlsOptions options, final ExtendedControlsOptions parentOptions) {
		super(null, options);
		this.parentOptions = parentOptions;
	}


	@Override
	protected void setLayout() {
		setLayout(new BorderLayout());
		setBorder(new TitledBorder(STR_REDUCE_GRAPH_PTS));
		JPanel controlsPanel = new JPanel();
		GridBagLayout bag = new GridBagLayout();
		controlsPanel.setLayout(bag);
		GridBagConstraints c = new GridBagConstraints();

		c.insets = new Insets(0, 2, 0, 2);

		globalBox = new JCheckBox(STR_USE_REPORT_VALUES, options.getUseProjectValues());
		globalBox.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				setEnabled(!globalBox.isSelected());
				options.setUseProjectValues(globalBox.isSelected());
				// The maximum is set before the value because a JSlider clamps its value to its
				// current range: with an old maximum of 50, a parent value of 80 would land at 50.
				// Both calls run on every toggle, whether the box is ticked or not.
				ptAvgSlider.setMaximum(parentOptions.getAverageLimit());
				ptAvgSlider.setValue(parentOptions.getAverageValue());
			}
		});

		c.anchor = GridBagConstraints.WEST;
		// REMAINDER ends the row, so the checkbox and the slider each fill a row, and the five
		// components after gridwidth 1 share the third row.
		c.gridwidth = GridBagConstraints.REMAINDER;
		bag.setConstraints(globalBox, c);
		controlsPanel.add(globalBox);

		c.anchor = GridBagConstraints.CENTER;
		c.gridwidth = GridBagConstraints.REMAINDER;
		bag.setConstraints(ptAvgSlider, c);
		controlsPanel.add(ptAvgSlider);
		c.gridwidth = 1;

		bag.setConstraints(pointAvgLabel, c);
		controlsPanel.add(pointAvgLabel);
		bag.setConstraints(valueText, c);
		controlsPanel.add(valueText);
		Component glue = Box.createHorizontalGlue();
		// weightx stays 1.0 on the reused constraints, so the two scale-limit components also
		// share the spare width.
		c.weightx = 1.0;
		bag.setConstraints(glue, c);
		controlsPanel.add(glue);
		bag.setConstraints(scaleLimitLabel, c);
		controlsPanel.add(scaleLimitLabel);
		bag.setConstraints(scaleLimitText, c);
		controlsPanel.add(scaleLimitText);

		add(controlsPanel, BorderLayout.CENTER);

		// Matches the starting state to the stored flag.
		setEnabled(!globalBox.isSelected());

	}


	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// JComponent.setEnabled does not cascade to children. globalBox is left enabled, so it can
		// be unticked again.
		ptAvgSlider.setEnabled(enabled);
		pointAvgLabel.setEnabled(enabled);
		valueText.setEnabled(enabled);
		scaleLimitLabel.setEnabled(enabled);
		scaleLimitText.setEnabled(enabled);
	}

}
