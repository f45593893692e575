/*
 * Edits the list of HTML report graph options for a load-test report view by supplying
 * HTML-specific behaviour to the generic options editor it extends. The full constructor stores
 * the axis choices and checks whether the merged output holds any data under execution mode 1. It
 * fills an empty options vector with defaults and only then builds the editor through init(),
 * which pulls the options back through getReportOptions(). New entries copy the first axis
 * choices. Each change in a single option's view is forwarded to the dialog, if one is set.
 */
package webtool.loadtest.sim.report.view;

import com.ellelia.simulator.api.ExecutionMode;
import com.ellelia.simulator.output.MergedOutput;
import com.ellelia.simulator.output.ProfileOutput;

import java.util.Iterator;
import java.util.Vector;

import webtool.loadtest.sim.report.DefaultHTMLOptionsFactory;
import webtool.loadtest.sim.report.HTMLReportOption;
import webtool.loadtest.sim.report.ReportOption;
import webtool.loadtest.sim.view.LoadTestReportView;

public class HTMLReportOptionsView extends ReportOptionsView {

	protected HTMLReportOptionsDialog dialog;
	protected String[] xGraphAxes;
	protected String[] yGraphAxes;
	protected String[] yHistoAxes;

	/**
	 * Set by the full constructor when merging every instance and profile under execution mode 1
	 * yields at least one output.
	 */
	boolean hasUnverifiedModeData = false;

	/**
	 * Leaves the axes null and does not call init(), so no editor is built.
	 */
	public HTMLReportOptionsView(LoadTestReportView ltReportView) {
		super(ltReportView);
	}
	
	public HTMLReportOptionsView(String[] xGraphAxes, String[] yGraphAxes, String[] yHistoAxes, Vector options, LoadTestReportView ltReportView) {
		super(ltReportView);
		this.xGraphAxes = xGraphAxes;
		this.yGraphAxes = yGraphAxes;
		this.yHistoAxes = yHistoAxes;
		// The caller's vector is kept, not copied, so the defaults added below also appear in it.
		this.options = options;
				
		MergedOutput merged = ltReportView.getOutput().getMergedOutput();
		ProfileOutput profileOutput = merged.merge(merged.getInstanceIDs(), merged.getProfileIDs(), new ExecutionMode(1));
		if (profileOutput.getOutputs().hasMoreElements()) {
			hasUnverifiedModeData = true;
		}
		
		if (options.size() == 0) {
			DefaultHTMLOptionsFactory factory = new DefaultHTMLOptionsFactory(ltReportView.getOutput(), yGraphAxes);
			Vector<HTMLReportOption> defaultOptions = factory.createDefaultOptions();
			options.addAll(defaultOptions);
		}
		// Must run last because the inherited init() reads the options and the axis arrays set
		// above.
		init();
	}
	
	/**
	 * Requires xGraphAxes and yGraphAxes to have at least one entry each; the histogram axis stays
	 * null when there are no histogram axes.
	 */
	protected ReportOption createOption(String title) {
		Vector yAxesSelection = new Vector();
		yAxesSelection.addElement(yGraphAxes[0]);
		String yHistoAxis = null;
		if (yHistoAxes != null && yHistoAxes.length > 0) {
			yHistoAxis = yHistoAxes[0];
		}
		return new HTMLReportOption(title, 1, xGraphAxes[0], yAxesSelection, yHistoAxis, false);
	}
	
	public Vector getOptions() {
		return options;
	}
	
	public LoadTestReportView getLoadTestReportView() {
		return (LoadTestReportView)parentView;
	}

	public void setDialog(HTMLReportOptionsDialog dialog) {
		this.dialog = dialog;
	}
	
	public void optionViewChanged(HTMLReportOptionView optionView) {
		if (dialog != null) {
			dialog.viewChanged();
		}
	}
	
	public String[] getXGraphAxes() {
		return xGraphAxes;
	}
	
	public String[] getYGraphAxes() {
		return yGraphAxes;
	}
	
	public String[] getYHistoAxes() {
		return yHistoAxes;
	}
	
	/**
	 * Stamps every option with a fresh ID before returning it, because the inherited editor keys
	 * each option's card by that ID.
	 */
	public Vector getReportOptions() {
		Iterator iter = options.iterator();
		while (iter.hasNext()) {
			ReportOption option = (ReportOption)iter.next();
			option.setID(getID());
		}
		return options;
	}

	public boolean individualHitDataIsAvailable() {
		if (yHistoAxes != null && yHistoAxes.length > 0) {
			return true;
		}
		return false;
	}

	public void selectTab(int index) {
		for (ReportOptionView view : optionViews) {
			view.selectTab(index);
		}
	}
}
