/*
 * Summary panel that shows the metrics grouped under a master MetricGroup, in a GroupTable inside
 * a scroll pane. The grouping is rebuilt from the metrics Vector on each refresh, so changes made
 * elsewhere to that Vector show only after refresh is called.
 */
package webtool.loadtest.sim.qos.view;

import com.ellelia.simulator.view.ApplyablePopupMenuChainLinkView;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.JScrollPane;

import webtool.loadtest.sim.qos.metric.MetricGroup;

public class QOSSummaryView extends ApplyablePopupMenuChainLinkView {
	private GroupTable table;
	private Vector metrics;

	public QOSSummaryView(Vector metrics) {
		this(metrics, false);
	}

	public QOSSummaryView(Vector metrics, boolean report) {
		this.metrics = metrics;
		init(report);
	}

	private void init(boolean report) {
		setLayout(new BorderLayout());
		table = new GroupTable(MetricGroup.createNewMaster(metrics));
		// In report mode showAll is set and the table is refreshed at once.
		if (report) {
			table.showAll();
			refresh();
		}
		JScrollPane pane = new JScrollPane(table);
		addPopupListenerToComponent(table);
		addPopupListenerToComponent(pane);
		add(pane);
	}

	public void refresh() {
		table.refresh(MetricGroup.createNewMaster(metrics));
	}

	public String canApply() {
		return null;
	}

	public void apply() {}

	/**
	 * @see java.awt.Component#setEnabled(boolean)
	 */
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		table.setEnabled(enabled);
	}

}
