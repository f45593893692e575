/*
 * Builds the table view factories for a load-test profile output. addFactories flattens the
 * profile's outputs and, when the simulation output helper reports no runnable output paths, drops
 * container entries. It then checks whether every remaining report is a TestReport. It makes sure
 * simOutput has a view configuration and applies that configuration's stored visible column ids to
 * each factory. All-test reports get test and SOAP factories, while mixed reports get the common
 * table factory. An unverified factory is added in either case only when a merge with execution
 * mode 1 yields any output.
 */
package webtool.loadtest.sim.view;

import com.ellelia.simulator.api.ExecutionMode;
import com.ellelia.simulator.api.output.CommonTestOutputContainer;
import com.ellelia.simulator.api.output.SimRunnableOutput;
import com.ellelia.simulator.api.output.SimRunnableOutputContainer;
import com.ellelia.simulator.output.OutputFilter;
import com.ellelia.simulator.output.ProfileOutput;
import com.ellelia.simulator.output.SimulationOutput;
import com.ellelia.simulator.output.view.CommonTestOutputTableViewFactory;
import com.ellelia.simulator.output.view.OutputViewFactoryProvider;
import com.ellelia.util.AppLogger;
import com.ellelia.util.CopyFailedException;
import com.ellelia.util.CopyUtil;

import java.util.Iterator;
import java.util.Vector;

import webtool.app.WebtoolConstants;
import webtool.report.loadtest.TestReport;

public class ReportViewFactoryProvider extends OutputViewFactoryProvider
{
  /**
   * These labels rename the other factories only when an unverified factory is also added.
   */
  private static final String STR_VERIFIED_GENERIC
                                                     = WebtoolConstants.get("verified.generic.reports");
  private static final String STR_VERIFIED_SOAP      = WebtoolConstants.get("verified.soap.reports");

  public ReportViewFactoryProvider(ProfileOutput output, SimulationOutput simOutput, OutputFilter filter)
  {
    super(output, simOutput, filter);
  }


  protected void addFactories(ProfileOutput output)
  {
    // initialize the container for the reports
    Vector<SimRunnableOutput> flatReports = new Vector<SimRunnableOutput>(new CommonTestOutputContainer(output
            .getOutputs()).getOutputs(1));

    // drop output containers when there are no runnable output paths
    adjustFor92Reports(flatReports);

    // only build the test specific factories if every report is a TestReport
    boolean buildTestFactories = true;
    // A single non-TestReport entry switches to the common factory; an empty list leaves the flag
    // true, so the test factories are built.
    Iterator i = flatReports.iterator();
    while (i.hasNext()) {
      SimRunnableOutput out = (SimRunnableOutput) i.next();
      if (!(out instanceof TestReport)) {
        buildTestFactories = false;
      }
    }

    try
    {
      // get the view configuration for this report
      if (simOutput.getConfiguration() != null) {
        // The configuration's view config goes through CopyUtil.copy only when simOutput has none
        // yet, so an existing per-output view config is kept; a CopyFailedException jumps to the
        // catch before any factory is added.
        LoadTestOutputViewConfig superViewConfig = (LoadTestOutputViewConfig) simOutput
                .getConfiguration().getOutputViewConfig();
        if (simOutput.getViewConfiguration() == null) {
          simOutput.setViewConfiguration((LoadTestOutputViewConfig) CopyUtil
                  .copy(superViewConfig));
        }
      }
      LoadTestOutputViewConfig viewConfig = (LoadTestOutputViewConfig) simOutput
              .getViewConfiguration();
      // Fallback so viewConfig is non-null for the column lookups below when neither a
      // configuration nor an earlier view config supplied one.
      if (viewConfig == null) {
        viewConfig = new LoadTestOutputViewConfig();
        simOutput.setViewConfiguration(viewConfig);
      }

      if (buildTestFactories) {
        UnverifiedModeReportViewFactory uf = new UnverifiedModeReportViewFactory(
                flatReports.elements(), simOutput);
        TestReportViewFactory tf = new TestReportViewFactory(flatReports
                .elements(), simOutput, filter);
        SOAPRPCReportViewFactory sf = new SOAPRPCReportViewFactory(flatReports
                .elements(), simOutput);

        tf
                .setVisibleColumnIds(viewConfig.getTestViewFactory()
                        .getVisibleColumnIds());
        tf.doColumnSelection();

        sf
                .setVisibleColumnIds(viewConfig.getSOAPViewFactory()
                        .getVisibleColumnIds());
        sf.doColumnSelection();

        uf
                .setVisibleColumnIds(viewConfig
                        .getUnverifiedModeViewFactory().getVisibleColumnIds());
        uf.doColumnSelection();

        // Any output from merging all instance and profile IDs under execution mode 1 adds the
        // unverified factory ahead of the other two and gives the test and SOAP factories the
        // verified labels.
        ProfileOutput po = simOutput.merge(simOutput.getInstanceIDs(),
                simOutput
                        .getProfileIDs(), new ExecutionMode(1));
        if (po.getOutputs().hasMoreElements()) {
          factories.add(uf);
          tf.setName(STR_VERIFIED_GENERIC);
          sf.setName(STR_VERIFIED_SOAP);
        }

        // Test and SOAP factories are always added in this branch, after the unverified one when
        // it is present.
        factories.add(tf);
        factories.add(sf);
       }
      else {
        CommonTestOutputTableViewFactory cf = new CommonTestOutputTableViewFactory(
                flatReports.elements(), simOutput, filter);
        UnverifiedModeReportViewFactory uf = new UnverifiedModeReportViewFactory(
                       flatReports.elements(), simOutput);
        cf
                .setVisibleColumnIds(viewConfig.getCommonTestOutputViewFactory()
                        .getVisibleColumnIds());
        cf.doColumnSelection();
        // Unlike the branch above, column selection for the unverified factory runs only when that
        // factory will actually be added.
        boolean addUnverifiedReport = false;
        ProfileOutput po = simOutput.merge(simOutput.getInstanceIDs(),
                simOutput
                        .getProfileIDs(), new ExecutionMode(1));
        if (po.getOutputs().hasMoreElements()) {
          addUnverifiedReport = true;
          cf.setName(STR_VERIFIED_GENERIC);
        }
        factories.add(cf);
        if (addUnverifiedReport) {
          uf.setVisibleColumnIds(viewConfig
                  .getUnverifiedModeViewFactory().getVisibleColumnIds());
          uf.doColumnSelection();
          factories.add(uf);
        }
       }
      }
    catch (CopyFailedException e)
    {
      // The failure is only logged; this call then returns without adding any factory.
      AppLogger.firewall(e.getMessage());
    }
  }

  /**
   * When no runnable output paths exist, removes every SimRunnableOutputContainer from the list in
   * place through the iterator, which avoids a concurrent-modification failure; otherwise the list
   * is left unchanged.
   */
  private void adjustFor92Reports(Vector<SimRunnableOutput> flatReports) {

    if (!simOutput.getSimulationOutputHelper().hasRunnableOutputPaths()) {
      Iterator<SimRunnableOutput> i = flatReports.iterator();
      while (i.hasNext()) {
        SimRunnableOutput so = i.next();
        if (so instanceof SimRunnableOutputContainer) {
          i.remove();
        }
      }
      return;
    }

  }
}
