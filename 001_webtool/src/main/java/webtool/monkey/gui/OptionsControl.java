/*
 * Builds a chart options panel: a combo box picks the x axis from the first two DetailedResults
 * titles, a multi-select list picks y entries, and two check boxes toggle log scale and individual
 * hits. getOptions reads these widgets into an Options object, mapping the chosen x title and the
 * first selected y entry to ids through DetailedResults.getId. It returns null until both axes
 * have a selection.
 */
package webtool.monkey.gui;

import com.ellelia.util.ThreadUtil;

import java.awt.FlowLayout;

import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;

import webtool.app.WebtoolConstants;
import webtool.monkey.MonkeyReport;

class OptionsControl extends JPanel {

	private static final String X_AXIS_LABEL             = WebtoolConstants.get("x.axis2");

	private static final String Y_AXIS_LABEL             = WebtoolConstants.get("y.axis");

	private static final String LOG_SCALE_LABEL          = WebtoolConstants.get("log.scale");

	private static final String SHOW_INDIVIDUAL_HITS_LABEL
	                                                     = WebtoolConstants.get("show.individual.hits");

	MonkeyReport   report;

	JComboBox      xAxis;	

	JList          yAxis;

	JCheckBox      logScale;

	JCheckBox      showHits;

	OptionsControl(MonkeyReport report, String[] yOptions, final int idx) {
		super(new FlowLayout(FlowLayout.LEFT, 5, 0));
		this.report = report;
		setBorder(new EtchedBorder(EtchedBorder.LOWERED));

		add(new JLabel(X_AXIS_LABEL));
		xAxis = new JComboBox(new String[] {
			DetailedResults.TITLES[0],
			DetailedResults.TITLES[1],
		});
		add(xAxis);

		DefaultListModel model = new DefaultListModel();
		for (int i = 0; i < yOptions.length; i++) {
			model.addElement(yOptions[i]);
		}
		add(new JLabel(Y_AXIS_LABEL));
		yAxis = new JList(model);
		yAxis.setVisibleRowCount(2);
		yAxis.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		// An idx outside the list, including a negative one, leaves no y entry selected, so
		// getOptions returns null until the user picks one.
		if (idx >= 0 && idx < yOptions.length) {
			// preselect the initial entry once the panel has been laid out
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					// The task posts itself again to the event queue until the panel is valid,
					// because scrolling to a cell needs the list laid out.
					if (!isValid()) {
						SwingUtilities.invokeLater(this);
						return;
					}
					yAxis.setSelectedIndex(idx);
					yAxis.scrollRectToVisible(yAxis.getCellBounds(idx, idx));
				}
			});
		}
		add(new JScrollPane(yAxis));

		logScale = new JCheckBox(LOG_SCALE_LABEL, false);
		add(logScale);

		showHits = new JCheckBox(SHOW_INDIVIDUAL_HITS_LABEL, false);
		add(showHits);
	}

	Options getOptions() {
		if (xAxis.getSelectedItem() == null
			|| yAxis.getSelectedIndices().length == 0
		) {
			return null;
		}
		// This holds one flag per y entry; for example, five entries with rows 1 and 3 selected
		// give false, true, false, true, false.
		boolean[] selected = new boolean[yAxis.getModel().getSize()];
		for (int i = 0; i < selected.length; i++) {
			selected[i] = yAxis.isSelectedIndex(i);
		}
		int xId = DetailedResults.getId(report, (String)xAxis.getSelectedItem());
		// getSelectedValue returns the value at the lowest selected index, so yId reflects only
		// the first selected row.
		int yId = DetailedResults.getId(report, (String)yAxis.getSelectedValue());
		return new Options(xId, yId, selected, logScale.isSelected(), showHits.isSelected());
	}

}
