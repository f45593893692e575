/*
 * Builds the report view factories for a profile output. addFactories splits the outputs into two
 * lists and checks whether every entry in the flat list is a TestReport. It then makes sure the
 * simulation output has a view configuration. Next it adds either three tree table factories, for
 * test, network client and unverified mode reports, or one common test output factory. Each
 * factory takes its visible columns from its own section of that view configuration.
 */
package webtool.loadtest.sim.view.treetable;

import com.ellelia.simulator.api.ExecutionMode;
import com.ellelia.simulator.api.output.CommonTestOutputContainer;
import com.ellelia.simulator.api.output.SimRunnableOutput;
import com.ellelia.simulator.output.OutputFilter;
import com.ellelia.simulator.output.ProfileOutput;
import com.ellelia.simulator.output.SimulationOutput;
import com.ellelia.simulator.output.view.OutputViewFactoryProvider;
import com.ellelia.simulator.output.view.treetable.CommonTestOutputTreeTableViewFactory;
import com.ellelia.util.AppLogger;
import com.ellelia.util.CopyFailedException;
import com.ellelia.util.CopyUtil;

import java.util.Iterator;
import java.util.Vector;

import webtool.app.WebtoolConstants;
import webtool.loadtest.sim.view.LoadTestOutputViewConfig;
import webtool.loadtest.sim.view.UnverifiedModeReportViewFactory;
import webtool.report.loadtest.TestReport;

/**
 * Provides the tree table report views.
 */
public class ReportTreeTableViewFactoryProvider extends OutputViewFactoryProvider {

	/**
	 * Display names given to the test and network client views, but only when unverified mode
	 * output exists.
	 */
	private static final String STR_VERIFIED_GENERIC =  WebtoolConstants.get("verified.generic.reports");
	private static final String STR_VERIFIED_SOAP =  WebtoolConstants.get("verified.soap.reports");

	public ReportTreeTableViewFactoryProvider(ProfileOutput output, SimulationOutput simOutput, OutputFilter filter) {
		super(output, simOutput, filter);
	}

	/**
	 * Adds the test, network client and unverified mode views when all outputs are test
	 * reports, otherwise a common test output view.
	 */
    protected void addFactories(ProfileOutput output) {
        // The list from getOutputs(0) feeds the three tree table factories. The list from
        // getOutputs(1) feeds the TestReport check and the common view.
        Vector<SimRunnableOutput> nestedReports = new Vector<SimRunnableOutput>(new CommonTestOutputContainer(output.getOutputs()).getOutputs(0));
        Vector<SimRunnableOutput> flatReports = new Vector<SimRunnableOutput>(new CommonTestOutputContainer(output.getOutputs()).getOutputs(1));
        // Stays true for an empty flat list, so having no outputs still builds the three tree
        // table factories.
        boolean buildTestFactories = true;
        Iterator<SimRunnableOutput> i = flatReports.iterator();
        CommonTestOutputTreeTableViewFactory cf;
        while(i.hasNext()) {
            SimRunnableOutput out = (SimRunnableOutput)i.next();
            if(!(out instanceof TestReport)) {
                buildTestFactories = false;
            }
        }

        try {
            // When the run has a configuration but no view configuration yet, the configuration's
            // view settings go through CopyUtil.copy and the result is stored as the view
            // configuration.
            if (simOutput.getConfiguration() != null) {
                LoadTestOutputViewConfig superViewConfig =
                    (LoadTestOutputViewConfig)simOutput.getConfiguration().getOutputViewConfig();

                if (simOutput.getViewConfiguration() == null) {
                    simOutput.setViewConfiguration((LoadTestOutputViewConfig)CopyUtil.copy(superViewConfig));
                }
            }
            LoadTestOutputViewConfig viewConfig =
                    (LoadTestOutputViewConfig)simOutput.getViewConfiguration();
            // A default is stored when neither source gave one, so the section getters below
            // always have an object to read.
            if (viewConfig == null) {
                viewConfig = new LoadTestOutputViewConfig();
                simOutput.setViewConfiguration(viewConfig);
            }
            if(buildTestFactories) {
                UnverifiedModeReportViewFactory uf = new UnverifiedModeReportTreeTableViewFactory(nestedReports.elements(), simOutput, filter);
                TestReportTreeTableViewFactory tf = new TestReportTreeTableViewFactory(nestedReports.elements(), simOutput, filter);
                NetworkClientReportTreeTableViewFactory sf = new NetworkClientReportTreeTableViewFactory(nestedReports.elements(), simOutput, filter);

                // Each factory receives the column ids from its own section, and doColumnSelection
                // then applies them.
                tf.setVisibleColumnIds(viewConfig.getTestViewFactory().getVisibleColumnIds());
                tf.doColumnSelection();

                sf.setVisibleColumnIds(viewConfig.getSOAPViewFactory().getVisibleColumnIds());
                sf.doColumnSelection();

                uf.setVisibleColumnIds(viewConfig.getUnverifiedModeViewFactory().getVisibleColumnIds());
                uf.doColumnSelection();

                // Merges all instances and profiles under ExecutionMode(1). Only when this merged
                // output has elements is the unverified mode view added, first in the list, and
                // the other two views given the verified labels.
                ProfileOutput po = simOutput.merge(simOutput.getInstanceIDs(), simOutput.getProfileIDs(), new ExecutionMode(1));
                if(po.getOutputs().hasMoreElements()) {
	                factories.add(uf);
            		tf.setName(STR_VERIFIED_GENERIC);
            		sf.setName(STR_VERIFIED_SOAP);
                }

                factories.add(tf);
                factories.add(sf);
            }
            else {
                cf = new CommonTestOutputTreeTableViewFactory(flatReports.elements(), simOutput, filter);
                cf.setVisibleColumnIds(viewConfig.getCommonTestOutputViewFactory().getVisibleColumnIds());
                cf.doColumnSelection();
                factories.add(cf);
            }
        } catch (CopyFailedException e) {
            AppLogger.firewall(e.getMessage());
        }
    }
}
