/*
 * Builds a tabbed panel that edits three parts of a SimulatorConfiguration: raw report output,
 * requirements tracking, and stop behaviour. The stop tab combines a stop-sequence view with the
 * control for the stop monitor's user method. apply hands on to the report view, the stop method
 * control and the requirements view, while canApply consults only the report view. lock and unlock
 * go through the overridden setEnabled.
 */
package webtool.loadtest.sim.view;

import com.ellelia.scripting.UserMethod;
import com.ellelia.scripting.UserMethodControl;
import com.ellelia.simulator.SimulatorConfiguration;
import com.ellelia.simulator.output.raw.view.RawOutputConfigView;
import com.ellelia.simulator.output.raw.view.RunnableOutputConfigView;
import com.ellelia.simulator.view.ApplyableView;
import com.ellelia.simulator.view.ResourceBundleManager;
import com.ellelia.simulator.view.StopSequenceConfigView;

import java.awt.BorderLayout;
import java.awt.event.MouseListener;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.ToolTipManager;
import javax.swing.border.TitledBorder;

import webtool.app.WebtoolConstants;

// CHECKSTYLE:OFF
public class LoadTestScenariosView extends ApplyableView
{
	private static final String STR_LT_STOP_ACTION = 
            WebtoolConstants.get("load.test.stop.action");
	private static final String STR_LT_STOP_SETTINGS = 
            WebtoolConstants.get("load.test.stop.settings");
	private static final String STR_LT_STOP_SEQUENCE = 
            WebtoolConstants.get("load.test.stop.sequence");
	private static final String STR_REPORT_SETTINGS = 
            WebtoolConstants.get("report.settings2");
	private static final String STR_REQUIREMENTS_TRACKING = 
            WebtoolConstants.get("requirements.tracking");
	private static final String STR_RECORD_DETAILS_SUCCESS_TIP = 
            ResourceBundleManager.getString("record.details.success.tip");
	private static final String STR_RECORD_DETAILS_ERROR_TIP = 
            ResourceBundleManager.getString("record.details.error.tip");

	/**
	 * Set as the component name of the stop method control, so the control can be found by name.
	 */
	public final static String NL_STOP_METHOD_CONTROL = "LoadTestScenariosView.StopMethodControl";

	/**
	 * Main panel for tabs
	 */
	private JTabbedPane tabs;
	
	protected SimulatorConfiguration simConfig;
	
	protected RawOutputConfigView reportConfigView;

	protected ApplyableView requirementsView;
	
	/**
	 * Control for the stop scripting method.
	 */
	protected UserMethodControl stopMethodControl;

	public LoadTestScenariosView(SimulatorConfiguration simConfig)
	{
		super();

		this.simConfig = simConfig;

		init();
	}

	protected void init()
	{
		setLayout(new BorderLayout());

		// tab for report settings
		reportConfigView = new RawOutputConfigView(simConfig.getRawOutputConfiguration());
		
		// Only the view the controller creates is kept; the controller itself is not stored.
		RequirementsTrackingController controller = new RequirementsTrackingController(simConfig.getReqTrackingConfig());

		requirementsView = controller.createView();

		// panel for stop method settings
		UserMethod stopMethod = simConfig.getStopMonitor().getUserMethod();
		// createControl must return a UserMethodControl, or this cast throws ClassCastException.
		this.stopMethodControl = (UserMethodControl) stopMethod.createControl();
		this.stopMethodControl.setName(NL_STOP_METHOD_CONTROL);
		JPanel stopMethodPanel = new JPanel(new BorderLayout());
		stopMethodPanel.setBorder(new TitledBorder(STR_LT_STOP_ACTION));
		stopMethodPanel.add(this.stopMethodControl, BorderLayout.CENTER);

		// panel for stop sequence
		StopSequenceConfigView stopSequenceConfigView = new StopSequenceConfigView(simConfig.getStopSequenceConfig());
		stopSequenceConfigView.setBorder(new TitledBorder(STR_LT_STOP_SEQUENCE));

		// combined tab for stop configuration settings
		JPanel stopConfigView = new JPanel(new BorderLayout());
		// The stop sequence sits at the top at its preferred height, and the method control fills
		// the remaining space in the center.
		stopConfigView.add(stopSequenceConfigView, BorderLayout.NORTH);
		stopConfigView.add(stopMethodPanel, BorderLayout.CENTER);
		
		tabs = new JTabbedPane();
		tabs.addTab(STR_REPORT_SETTINGS, reportConfigView);
		tabs.addTab(STR_REQUIREMENTS_TRACKING, requirementsView);
		tabs.addTab(STR_LT_STOP_SETTINGS, stopConfigView);

		// Must run after reportConfigView is built, because it reads controls from it.
		setLoadTestToolTips();
		
		this.add(tabs, BorderLayout.CENTER);
	}
	
	protected void setLoadTestToolTips()
	{
		RunnableOutputConfigView outputConfigView = reportConfigView.getOutputConfigView();
		
		setToolTip(outputConfigView.getSuccessDetailsControl(), STR_RECORD_DETAILS_SUCCESS_TIP);
		setToolTip(outputConfigView.getErrorDetailsControl(), STR_RECORD_DETAILS_ERROR_TIP);		
	}

	/**
	 * setToolTipText registers the component with the shared ToolTipManager, which adds itself as
	 * a mouse listener. The loop finds that listener and sets a 2-second initial delay and a
	 * 60-second dismiss delay. Because the manager is the shared instance, these delays apply to
	 * every tooltip in the application.
	 */
	protected void setToolTip(JComponent c, String tip)
	{		
		c.setToolTipText(tip);

		// lengthen the delays of any ToolTipManager registered on the component
		MouseListener[] listeners = c.getMouseListeners();
		for (int i = 0; i < listeners.length; i++)
		{
			MouseListener ml = listeners[i];
			if (ml instanceof ToolTipManager)
			{
				((ToolTipManager)ml).setInitialDelay(2000);
				((ToolTipManager)ml).setDismissDelay(60000);
			}
		}		
	}
	
	public String canApply()
	{
		// Only the report view is checked; the stop method and requirements settings are not
		// consulted here.
		return reportConfigView.canApply();
	}
	
	public void apply()
	{
		// All three pieces are applied whenever this is called; the stop sequence view is not
		// applied here.
		reportConfigView.apply();
		this.stopMethodControl.apply();
		requirementsView.apply();
	}

	public void lock()
	{
		setEnabled(false);
	}

	public void unlock()
	{
		setEnabled(true);
	}

	/**
	 * Passes the flag to the report view, the stop method control and the tab pane.
	 */
	public void setEnabled(boolean enabled)
	{
		reportConfigView.setEnabled(enabled);
		this.stopMethodControl.setEnabled(enabled);
		tabs.setEnabled(enabled);
	}	
}
