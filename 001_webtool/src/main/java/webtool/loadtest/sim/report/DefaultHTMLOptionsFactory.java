/*
 * Builds the default list of HTML report options for a simulation output and installs it in the
 * output's view configuration when that list is empty. The constructor inspects the output once
 * and sets two flags: whether any single outputs exist for index 0, and whether merging all
 * instance and profile IDs under ExecutionMode(1) yields any outputs. createOption reads those
 * flags to choose each option's parameters and to decide whether it exists at all.
 * configureHTMLReportOptions prefers options already in the project configuration and falls back
 * to createDefaultOptions only when that list is empty.
 */
package webtool.loadtest.sim.report;

import com.ellelia.simulator.Simulator;
import com.ellelia.simulator.api.ExecutionMode;
import com.ellelia.simulator.api.output.SingleOutput;
import com.ellelia.simulator.output.MergedOutput;
import com.ellelia.simulator.output.ProfileOutput;
import com.ellelia.simulator.output.SimulationOutput;
import com.ellelia.simulator.output.view.AbstractOutputViewConfig;

import java.util.Collection;
import java.util.Vector;

import webtool.app.WebtoolConstants;
import webtool.loadtest.sim.DetailedReportFilter;
import webtool.loadtest.sim.view.DetailedReportGraphView;
import webtool.loadtest.sim.view.GraphTitles;
import webtool.loadtest.sim.view.LoadTestOutputViewConfig;

public class DefaultHTMLOptionsFactory {
	/**
	 * Localized titles resolved once when the class loads; each of option types 0 to 4 replaces
	 * its numbered placeholder title with one of these.
	 */
	private static final String STR_TEST_RATE = WebtoolConstants.get("test.rate");

	private static final String STR_VIRTUAL_USERS = WebtoolConstants.get("virtual.users");

	private static final String STR_EXEC_TIME = WebtoolConstants.get("execution.time2");

	private static final String STR_HISTOGRAM = WebtoolConstants.get("histogram");

	private static final String STR_INDIVIDUAL_HITS = WebtoolConstants.get("individual.hits");

	/**
	 * Fallback y-axis labels read only by the default branch of createOption, which type numbers 0
	 * to 4 never reach.
	 */
	private String[] yLabels;

	/**
	 * True when the raw output holds at least one single output; gates the histogram and
	 * individual-hits options and the histogram y-axis of every option.
	 */
	boolean hasHitData = false;

    
	/**
	 * True when the merged profile output has at least one element; switches options 0, 1 and 2 to
	 * their verified or total parameter sets.
	 */
	boolean hasUnverifiedModeData = false;

	public DefaultHTMLOptionsFactory(SimulationOutput output, String[] yLabels) {
		this.yLabels = yLabels;

		// Both reads share this try, so an interruption keeps whatever was set before it: if the
		// merge is interrupted, hasHitData may already be true while hasUnverifiedModeData stays
		// false.
		try {
			Collection<SingleOutput> hits = output.getRawOutput()
					.getAllSingleOutputs(0);
			hasHitData = hits.size() > 0;

            MergedOutput merged = output.getMergedOutput();
            ProfileOutput po = merged.merge(merged.getInstanceIDs(),
                merged.getProfileIDs(),
                new ExecutionMode(1));
            
            // Only whether an element exists matters; the enumeration is not read past this check.
            if (po.getOutputs().hasMoreElements()) {
                hasUnverifiedModeData = true;
            }
            
		} catch (InterruptedException e) {
			// If interrupted while reading the data, do not add these
		}

	}

	public void configureHTMLReportOptions(SimulationOutput output) {
		// A fresh config is installed first so the cast below never sees a null view
		// configuration.
		if (output.getViewConfiguration() == null) {
			// in the default case this will be null -- install default config
			output.setViewConfiguration(new LoadTestOutputViewConfig());
		}
		LoadTestOutputViewConfig reportOutputViewConfig = (LoadTestOutputViewConfig)output
				.getViewConfiguration();

		Vector<HTMLReportOption> reportOptions = reportOutputViewConfig
				.getReportOptions();
		// Options already present are left as they are; defaults are filled only into an empty
		// list.
		if (reportOptions.size() == 0) {
			// We need to set default options for the test. We will use any in
			// the default project config ( may not be empty ), unless it is
			// empty, in which case we will use the one created here.
			AbstractOutputViewConfig c = Simulator.instance()
					.getConfiguration().getOutputViewConfig();
			// When the project configuration is some other type, the report's option list stays
			// empty.
			if (c instanceof LoadTestOutputViewConfig) {
				LoadTestOutputViewConfig projectOutputViewConfig = (LoadTestOutputViewConfig) c;
				Vector<HTMLReportOption> projectOptions = projectOutputViewConfig.getReportOptions();
				if ( projectOptions.size() > 0 ) {
					reportOutputViewConfig.setReportOptions(projectOptions);
				} else {
					Vector<HTMLReportOption> defaults = createDefaultOptions();
					reportOutputViewConfig.setReportOptions(defaults);
				}
			}
		}

	}

	/**
	 * Tries option types 0 to 4 in order and drops the nulls, so the result holds five options
	 * when hit data exists and three otherwise.
	 */
	public Vector<HTMLReportOption> createDefaultOptions() {
		Vector<HTMLReportOption> options = new Vector<HTMLReportOption>();
		for (int i = 0; i < 5; i++) {
			HTMLReportOption option = createOption(i);
			if (option != null) {
				options.add(option);
			}
		}
		return options;
	}

	private HTMLReportOption createOption(int typeOption) {
		Vector yAxesSelection = new Vector();
		int viewType = HTMLReportOption.REPORT_GRAPH;
		// Numbered placeholder title; each case 0 to 4 overwrites it, so it survives only in the
		// default branch when typeOption is past the end of yLabels, e.g. type 7 with three labels
		// keeps "8" and plots yLabels[0].
		String optionTitle = WebtoolConstants.get( "graph.compound", Integer.toString( typeOption + 1 ));
		switch (typeOption) {
		case 0:
		    if (hasUnverifiedModeData)  {
                yAxesSelection.addElement(GraphTitles.PARAM_VERIFIED_TESTS_COMPLETED);
                yAxesSelection.addElement(GraphTitles.PARAM_TOTAL_TESTS_COMPLETED);
                yAxesSelection.addElement(GraphTitles.PARAM_VERIFIED_TESTS_ERRORS);
            } else {                
    			yAxesSelection.addElement(GraphTitles.PARAM_TESTS_STARTED);
    			yAxesSelection.addElement(GraphTitles.PARAM_TESTS_COMPLETED);
    			yAxesSelection.addElement(GraphTitles.PARAM_TESTS_ERRORS);
			}
			optionTitle = STR_TEST_RATE;
			break;
		case 1:
		    if (hasUnverifiedModeData)  {
		        yAxesSelection.addElement(GraphTitles.PARAM_TOTAL_VIRT_USERS);		        
		    } else {
    			yAxesSelection.addElement(GraphTitles.PARAM_VIRT_USERS);
		    }
			optionTitle = STR_VIRTUAL_USERS;
			break;
		case 2:
		    if (hasUnverifiedModeData)  {
                yAxesSelection.addElement(GraphTitles.PARAM_VERIFIED_MIN_TIME);
                yAxesSelection.addElement(GraphTitles.PARAM_VERIFIED_MAX_TIME);
                yAxesSelection.addElement(GraphTitles.PARAM_VERIFIED_AVG_TIME);
		    } else {
    			yAxesSelection.addElement(GraphTitles.PARAM_MIN_TIME);
    			yAxesSelection.addElement(GraphTitles.PARAM_MAX_TIME);
    			yAxesSelection.addElement(GraphTitles.PARAM_AVG_TIME);
		    }
			optionTitle = STR_EXEC_TIME;
			break;
		case 3:
			// Histogram and hits views carry no y-axis selection and are left out entirely when
			// there is no hit data.
			if (hasHitData == false) {
				return null;
			}
			optionTitle = STR_HISTOGRAM;
			viewType = HTMLReportOption.REPORT_HISTOGRAM;
			break;
		case 4:
			if (hasHitData == false) {
				return null;
			}
			optionTitle = STR_INDIVIDUAL_HITS;
			viewType = HTMLReportOption.REPORT_HITS;
			break;
		default:
			// An index past the end falls back to the first label, which needs yLabels to hold at
			// least one element.
			if (typeOption < yLabels.length) {
				yAxesSelection.addElement(yLabels[typeOption]);
				optionTitle = yLabels[typeOption];
			} else {
				yAxesSelection.addElement(yLabels[0]);
			}
		}
		// Null here makes the HTMLReportOption constructor keep its empty-string histogram title.
		String yHistoAxis = null;
		if (hasHitData) {
			yHistoAxis = DetailedReportFilter.EXE_TIME;
		}
		// Every option uses the virtual-users parameter as its x-axis and starts with a linear
		// scale.
		return new HTMLReportOption(optionTitle, viewType, DetailedReportGraphView.PARAM_VIRT_USERS, yAxesSelection,
				yHistoAxis, false);
	}
}
