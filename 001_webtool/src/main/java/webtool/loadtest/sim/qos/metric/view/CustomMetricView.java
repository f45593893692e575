/*
 * Edits a CustomMetric. The inherited notes components are followed by the control for the
 * metric's user method, and apply() pushes name, notes and the method control's edits into the
 * metric.
 */
package webtool.loadtest.sim.qos.metric.view;

import com.ellelia.scripting.UserMethodControl;
import com.ellelia.simulator.qos.view.MetricView;
import com.ellelia.util.Branch;

import webtool.loadtest.sim.qos.metric.CustomMetric;

public class CustomMetricView extends MetricView
{

	private UserMethodControl methodControl;

	public CustomMetricView(CustomMetric metric, Branch parent)
	{
		super(metric, parent);
		init();
	}

	private void init()
	{
		setup();
		addNotesComponents(layout, c);
		// The method control takes the next row, and weighty 2 gives it the largest share of extra
		// vertical space.
		c.gridy++;
		c.weighty = 2;

		methodControl = (UserMethodControl) metric().getMethod()
				.createControl();
		addPopupListenerToComponent(methodControl);

		layout.setConstraints(methodControl, c);
		add(methodControl, c);

		endSetup();
	}

	public String canApply()
	{
		return null;
	}

	public void apply()
	{
		metric.setName(nameFld.getText());
		metric.setNotes(notesArea.getText());
		methodControl.apply();
	}

	/**
	 * Enabled only when requested and the metric can be removed. The method control follows the
	 * combined state.
	 */
	public void setEnabled(boolean b)
	{
		super.setEnabled(b && metric.canRemove());
		methodControl.setEnabled(isEnabled());
	}

	private CustomMetric metric()
	{
		return (CustomMetric) metric;
	}

}
