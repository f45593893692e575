/*
 * Reports the outcome of a simulator run to the report logger once the run stops. afterStop passes
 * the simulator's output to report, which opens a group named after the current scenario, writes
 * one test holding one message per QoS metric, and closes the group again. Each message also
 * carries the asset, FR, PR, REQ and task ids from the configuration's requirements tracking
 * settings. The logger and group fields are reset at the start of every report and are then shared
 * by beginReport, report and endReport, in that order. setSimulator must be called before
 * afterStop, because report reads the simulator's configuration.
 */
package webtool.loadtest.sim.grs;

import com.ellelia.db.Logger;
import com.ellelia.grs.GRSUtil;
import com.ellelia.grs.RequirementProperty;
import com.ellelia.preferences.AppPreferenceProvider;
import com.ellelia.reporting.GRTLoggerException;
import com.ellelia.reporting.StandardReportLogger;
import com.ellelia.reporting.Test;
import com.ellelia.reporting.TestGroup;
import com.ellelia.reporting.TestMessage;
import com.ellelia.reporting.analysis.AssetProperty;
import com.ellelia.reporting.analysis.FRProperty;
import com.ellelia.reporting.analysis.PRProperty;
import com.ellelia.reporting.analysis.ReqProperty;
import com.ellelia.reporting.analysis.TaskProperty;
import com.ellelia.reporting.grt.GrtLogger;
import com.ellelia.simulator.RequirementsTrackingConfig;
import com.ellelia.simulator.SimStartStopRunnable;
import com.ellelia.simulator.Simulator;
import com.ellelia.simulator.SimulatorConfiguration;
import com.ellelia.simulator.output.SimOutputDescriptor;
import com.ellelia.simulator.output.SimulationOutput;
import com.ellelia.simulator.qos.QOSMetric;

import java.util.List;

import webtool.app.WebtoolConstants;

public class GRSQosReporter implements SimStartStopRunnable {

    private static final String DESCRIPTION = "description";
    private static final String DETAILS = "details";
    private static final String PROJECT = "Project";
    /**
     * Reassigned by beginReport on every report.
     */
    private GrtLogger logger;
    /**
     * Stays null when no GrtLogger is available, which makes report return without writing
     * anything.
     */
    private TestGroup group;
    private Simulator sim;
    
    /**
     * Gives the shared report logger only when it is a GrtLogger; any other logger kind, or a null
     * logger, yields null because instanceof fails, and reporting is skipped.
     */
    private GrtLogger getLogger() {
        GrtLogger ret = null;
        StandardReportLogger srl = GRSUtil.getLogger();
        if (srl instanceof GrtLogger) {
            ret = (GrtLogger) srl;
        }
        return ret;
    }
    
    private void beginReport(String scenarioName) {
        logger = getLogger();
        if (logger == null) {
            group = null;
            return;
        }
        
        // The group is opened under a name looked up by key, with the scenario name passed in.
        group = logger.beginGroup(WebtoolConstants.get("load.test.compound", scenarioName));
        String project = AppPreferenceProvider.getGrsGeneralProject();
        // The attribute is stored under the name "User-Attribute: Project".
        group.setAttribute("User-Attribute: " + PROJECT, project);
        group.setAttribute("analysis_type", "loadtest_analysis");
    }
     
    private void report(SimulationOutput output) {
        SimulatorConfiguration config = sim.getConfiguration();
        String scenarioName = config.getCurrentScenario().getName();
        beginReport(scenarioName);
        // No GrtLogger, so there is no group to write into and no group to close.
        if (group == null) {
            return;
        }
        
        Test test = group.beginTest(scenarioName);
        test.setAttribute("analysis_type", "loadtest_analysis");
        // One test case is counted per scenario run, however many metrics it has.
        test.setAttribute("testcase_count", 1L);
        
        SimOutputDescriptor descriptor = output.getDescriptor();
        List<QOSMetric> metrics = descriptor.getMetrics();
        boolean failure = false;
        // A passing metric gives message type 0 and status "success". A failing one gives type 1
        // and status "failure" and marks the whole test failed. For example, three metrics with
        // one failing produce three messages and test.end(false).
        for (QOSMetric metric : metrics) {
            int errorType = 1;
            String status = "error";
            if (metric.getStatus()) {
                errorType = 0;
                status = "success";
            } else {
                failure = true;
                status = "failure";
            }
            TestMessage msg = test.beginMessage(errorType, "Performance");
            msg.setAttribute(DESCRIPTION, metric.getDescription());
            msg.setAttribute(DETAILS, metric.getDetails());
            msg.setAttribute("status", status);
            msg.setAttribute("testcase_name", metric.getName());
            // The same requirement ids from the configuration are attached to every metric
            // message.
            this.addRequirements(msg, config.getReqTrackingConfig());
            msg.end();
        }
        
        // The test passes only if no metric failed; an empty metrics list leaves failure false, so
        // it ends as passed.
        test.end(!failure);
        this.endReport();
    }
    
    /**
     * Wraps each id from the five requirement lists in a property of the matching kind and adds it
     * to the message, in the fixed order assets, FRs, PRs, REQs, tasks.
     */
    private void addRequirements(TestMessage msg, RequirementsTrackingConfig reqConfig) {
        
        // add assets
        List<RequirementProperty> props = reqConfig.getAssets();
        for (RequirementProperty prop : props) {
            AssetProperty asset = new AssetProperty(prop.getId());
            msg.addAsset(asset);
        }
        
        // add FRs
        props = reqConfig.getFrs();
        for (RequirementProperty prop : props) {
            FRProperty fr = new FRProperty(prop.getId());
            msg.addFR(fr);
        }
        
        // add PRs
        props = reqConfig.getPrs();
        for (RequirementProperty prop : props) {
            PRProperty pr = new PRProperty(prop.getId());
            msg.addPR(pr);
        }
        
        // add REQs
        props = reqConfig.getReqs();
        for (RequirementProperty prop : props) {
            ReqProperty req  = new ReqProperty(prop.getId());
            msg.addReq(req);
        }
        
        // add tasks
        props = reqConfig.getTasks();
        for (RequirementProperty prop : props) {
            TaskProperty task = new TaskProperty(prop.getId());
            msg.addTask(task);
        }
    }
    
    /**
     * Only reached after report has checked that group is not null. A logger exception is written
     * to the log rather than rethrown, so afterStop still returns normally.
     */
    private void endReport() {
        try {
            group.end();
        } catch (GRTLoggerException e) {
            Logger.getLogger().error(e);
        }
    }

    @Override
    public void afterStop() {
        // The output is read after the simulation has stopped, so the metrics reflect the
        // completed run.
        this.report(sim.getOutput());
    }

    /**
     * Reporting happens only in afterStop; nothing is done before the run starts.
     */
    public void beforeStart() {
        //do nothing
    }

    @Override
    public void setSimulator(Simulator sim) {
        this.sim = sim;
    }
}
