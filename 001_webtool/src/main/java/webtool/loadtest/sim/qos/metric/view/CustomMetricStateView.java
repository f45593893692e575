/*
 * Wraps a CustomMetricView. When the metric has no live metric object but does have a last known
 * state, it also shows a view of that state. The two are then placed in tabs, state first.
 * Otherwise only the metric editor fills the panel. Apply and validation calls go only to the
 * metric editor.
 */
package webtool.loadtest.sim.qos.metric.view;

import com.ellelia.simulator.qos.view.MetricView;
import com.ellelia.simulator.view.ResourceBundleManager;
import com.ellelia.util.Branch;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JTabbedPane;

import webtool.loadtest.sim.qos.metric.CustomMetric;
import webtool.loadtest.sim.qos.metric.QOSMetricState;

public class CustomMetricStateView extends MetricView
{

	private static final String STR_METRIC = ResourceBundleManager
			.getString("metric");
	private static final String STR_METRIC_STATE = ResourceBundleManager
			.getString("metric.state");

	private CustomMetricView metricView;
	private QOSMetricStateView metricStateView;

	public CustomMetricStateView(CustomMetric m, Branch parent)
	{
		super(m, parent);
		metricView = new CustomMetricView(m, parent);
		if (m.getMetric() == null)
		{
			// A state view is built only when getMetric() is null and a last known state exists.
			// Its control is created with the same parent branch.
			QOSMetricState lastKnownState = m.getLastKnownState();
			if (lastKnownState != null)
				metricStateView = (QOSMetricStateView) lastKnownState
						.createControl(parent);
		}
		setLayout(new BorderLayout());
		
		if (metricStateView != null)
		{
			JTabbedPane tabbedPane = new JTabbedPane();
			tabbedPane.add(STR_METRIC_STATE, metricStateView);
			tabbedPane.add(STR_METRIC, metricView);
			add(tabbedPane, BorderLayout.CENTER);
		}
		else
		{
			add(metricView, BorderLayout.CENTER);
		}
	}
	
	/**
	 * The constructor adds exactly one child, so component 0 is either the tabbed pane or the bare
	 * CustomMetricView. The method returns null when the selected tab is not a MetricView.
	 */
	public MetricView getSelectedView() 
	{
		MetricView selectedView = null;

		Component c = getComponent(0);
		if (c instanceof JTabbedPane) 
		{
			JTabbedPane tabs = (JTabbedPane) c;
			if (tabs.getSelectedComponent() instanceof MetricView)
				selectedView = (MetricView) tabs.getSelectedComponent();
		}
		else if (c instanceof CustomMetricView) 
		{
			selectedView = (CustomMetricView) c;					
		}
		
		return selectedView;
	}

	public String canApply() {
		return metricView.canApply();
	}
	
	/**
	 * Only the metric editor is applied. The state tab is never written back.
	 */
	public void apply() 
	{
		metricView.apply();
	}
}
