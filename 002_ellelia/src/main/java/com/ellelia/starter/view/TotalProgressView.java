package com.ellelia.starter.view;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * Default GUI view component for displaying total progress information.
 */
public class TotalProgressView extends JPanel {
	protected JProgressBar totalProgress;

	/**
	 * Default constructor. This progress view uses a BoxLayout in the Y direction.
	 */
	public TotalProgressView() {
		super();
		
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
	}
	
	/**
	 * Initialize this view with the specified total minimum and maximums. These are
	 * passed directly to the JProgressBar initializer.
	 */
	public void init(int totalMin, int totalMax) {
		// Must be called before incrementProgress() or reset(), because totalProgress is null
		// until then. Each call adds another panel to this view.
		totalProgress = new JProgressBar(totalMin, totalMax);
		
		JPanel totalProgressPanel = new JPanel(new BorderLayout(20, 0));
		totalProgressPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
		totalProgressPanel.add(new JLabel(getTotalProgressTitle()), BorderLayout.WEST);
		totalProgressPanel.add(totalProgress, BorderLayout.CENTER);
		
		add(totalProgressPanel);
	}
	
	/**
	 * Returns an empty label by default. Subclasses override this to supply the title shown left
	 * of the bar.
	 */
	protected String getTotalProgressTitle() {
		return ""; //$NON-NLS-1$
	}
	
	/**
	 * Increment the current progress by 1 (one).
	 */
	public void incrementProgress() {
		// JProgressBar's model clamps the value to its range, so increments past totalMax leave
		// the bar at the maximum.
		totalProgress.setValue(totalProgress.getValue() + 1);
	}
	
	/**
	 * Reset this progress view.
	 */
	public void reset() {
		// Sets the value to 0, not totalMin. If totalMin is above 0, the model clamps the value up
		// to totalMin.
		totalProgress.setValue(0);
	}
}
