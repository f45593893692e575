/*
 * Shows the metric list as an editable tree. It builds a MetricNodeController over the given
 * metrics Vector and a MetricConfigurationView driven by that controller, then fills the view with
 * one configuration per metric. The same Vector is the controller's model, so edits made through
 * the tree change the caller's list.
 */
package webtool.loadtest.sim.qos.view;

import com.ellelia.simulator.qos.QOSMetric;
import com.ellelia.simulator.qos.view.ApplyableMetricConfiguration;
import com.ellelia.simulator.view.ApplyablePopupMenuChainLinkView;
import com.ellelia.simulator.view.ReportObservable;
import com.ellelia.util.Branch;

import java.awt.BorderLayout;
import java.util.Iterator;
import java.util.Vector;

public class QOSDetailsView extends ApplyablePopupMenuChainLinkView implements Branch {
	private MetricConfigurationView configView;
	private Branch parentBranch;
	
	public QOSDetailsView(Vector metrics, Branch parentBranch, boolean report) {
		this.parentBranch = parentBranch;
		init(metrics, report);
	}

	private void init(Vector metrics, boolean report) {
		setLayout(new BorderLayout());

		MetricNodeController controller = new MetricNodeController(metrics, report, parentBranch);
		
		// Created with no initial configurations; they are added from metrics below, after the
		// controller has its view.
		configView =
			new MetricConfigurationView(null, parentBranch, controller);
		configView.setParentPopupMenuLink(this);
		
		// The observer is registered before the status is set, so a notification sent on setting
		// it reaches the view and its node panel.
		ReportObservable reportObservable = new ReportObservable();
		configView.observe(reportObservable);
		reportObservable.setReportingStatus(report);
		controller.setView(configView);

		for (Iterator iter = metrics.iterator(); iter.hasNext();) {
			QOSMetric metric = (QOSMetric) iter.next();
			configView.add(new ApplyableMetricConfiguration(metric));
		}
		
		add(configView);
		revalidate();
		repaint();
	}
	
	public MetricConfigurationView getMetricConfigurationView() {
		return configView;
	}

	public String canApply() {
		return null;
	}

	public void apply() {
		configView.apply();
	}

	public Branch getParentBranch() {
		return parentBranch;
	}
	
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		configView.setEnabled(enabled);
	}

}
