/*
 * Lays out the controls of a CombinedInterpolatorView in a grid bag: a Y-scale label with the
 * max-Y selector beside it, then the more-points and fewer-points buttons below. The selector and
 * buttons come from the decorated view, so this panel only arranges them and enables or disables
 * them through lock and unlock.
 */
package com.ellelia.simulator.graph.view;

import com.ellelia.simulator.view.ApplyableView;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;

public class CombinedInterpolatorControlsView extends ApplyableView {

    protected CombinedInterpolatorView decoratable;
    protected JLabel yScaleLabel = new JLabel("");
    protected JComboBox maxYSelector;
    protected JButton addPts;
    protected JButton deletePts;

    public CombinedInterpolatorControlsView(CombinedInterpolatorView decoratable) {
        this.decoratable = decoratable;
        // init reads the selector and buttons from decoratable, so the field must be assigned
        // before init runs.
        init();
    }

    public void decoratableChanged() {
        repaint();
    }

    public void setYScaleLabel(String val) {
        yScaleLabel.setText(val);
    }

    protected void init() {
        GridBagConstraints c = new GridBagConstraints();
        GridBagLayout bag = new GridBagLayout();
        setLayout(bag);

        c.insets = new Insets(2, 2, 2, 2);
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;

        c.gridx = 0;
        c.gridy = 0;

        c.gridx = 0;
        // gridy is raised from 0 before the first component is placed, so the label row is row 1
        // and row 0 stays empty.
        c.gridy++;
        c.gridwidth = 1;
        c.fill = GridBagConstraints.NONE;
        bag.setConstraints(yScaleLabel, c);
        add(yScaleLabel);

        c.gridx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        maxYSelector = decoratable.getMaxYSelector();
        bag.setConstraints(maxYSelector, c);
        add(maxYSelector);

        c.gridx = 0;
        c.gridy++;
        // Spanning both columns with a CENTER anchor centres each button under the label and
        // selector; deletePts reuses these constraints with only gridy raised.
        c.gridwidth = 2;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.CENTER;
        addPts = decoratable.getMorePointsButton();
        bag.setConstraints(addPts, c);
        add(addPts);

        c.gridy++;
        deletePts = decoratable.getLessPointsButton();
        bag.setConstraints(deletePts, c);
        add(deletePts);


    }

	/**
	 * @see com.ellelia.simulator.view.ApplyableView#canApply()
	 */
	public String canApply() {
		return null;
	}

	/**
	 * @see com.ellelia.simulator.view.ApplyableView#apply()
	 */
	public void apply() {
		
	}

	/**
	 * The three controls are assigned in init, which the constructor runs, so they are set before
	 * lock or unlock can be called.
	 */
	public void lock() {
		maxYSelector.setEnabled(false);
        addPts.setEnabled(false);
        deletePts.setEnabled(false);
		
	}

	public void unlock() {
		maxYSelector.setEnabled(true);
		addPts.setEnabled(true);
		deletePts.setEnabled(true);
		
	}
}
