package com.ellelia.simulator;

import com.ellelia.gui.Shapes;
import com.ellelia.simulator.graph.Interpolator;
import com.ellelia.simulator.graph.Key;
import com.ellelia.simulator.graph.KeySet;
import com.ellelia.simulator.graph.LinearInterpolator;
import com.ellelia.util.GraphPoint;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Allows for easy creation of LoadTest scenarios.
 */
public class ScenarioFactory {

    /**
     * Creates a number of default Scenarios based upon the predefined shapes
     * and the supplied SimulatorConfiguration.
     * 
     * @param config SimulatorConfiguration to use for Scenario creation.
     * @param maxAgents The maximum number of agents to use in the Scenario.
     * @return A Vector of Scenario objects.
     * @throws SimulatorConfigurationException
     */
    public Vector<Scenario> createDefaultScenarios(SimulatorConfiguration config,
            int maxAgents) throws SimulatorConfigurationException {
        Vector<Scenario> scenarios = new Vector<Scenario>();

        // Values below 0 or above 100 become 100, while 0 is kept, e.g. -5 gives 100 and 250 gives
        // 100.
        if (maxAgents < 0 || maxAgents > 100) {
            // Use 100 as the max for values outside 0..100.
            maxAgents = 100;
        }

        Shapes shapes = new Shapes(600, maxAgents);
        Enumeration<String> names = shapes.getNames();

        while (names.hasMoreElements()) {
            String name = names.nextElement();
            Enumeration<GraphPoint> points = shapes.getPoints(name).elements();

            KeySet agentSchedule = new KeySet();
            while (points.hasMoreElements()) {
                GraphPoint pt = points.nextElement();
                // Shape points become agent schedule keys in the order the shape returns them.
                agentSchedule.addKey(new Key(pt.x, pt.y));
            }

            KeySet profileSchedule = new KeySet();
            // A single key at (0, 1), so each profile schedule holds one point.
            profileSchedule.addKey(new Key(0f, 1f));

            Scenario newScenario = createDefaultScenario(name, config,
                    agentSchedule, profileSchedule);

            // One Scenario per shape name; a shape with no points still adds a Scenario with an
            // empty agent schedule.
            scenarios.add(newScenario);
        }

        return scenarios;
    }

    /**
     * Creates a new default scenario with an agent schedule consisting of a
     * single key of 1 agent.
     * 
     * @param scenarioName name of the Scenario
     * @param config SimulatorConfiguration of the InstanceInfos, used to server
     *            the Scenario. The Scenario should have the same size as the
     *            SimulatorConfiguration.
     * @return a new default scenario.
     * @throws SimulatorConfigurationException
     */
    public Scenario createNamedScenario(String scenarioName,
            SimulatorConfiguration config) throws SimulatorConfigurationException {
        // One key at (0, 1): a schedule of a single agent.
        KeySet agentSchedule = new KeySet();
        agentSchedule.addKey(new Key(0f, 1f));

        return createNamedScenario(scenarioName, config, agentSchedule);
    }

    /**
     * Creates a new default Scenario, with the supplied agentSchedule.
     * 
     * @param scenarioName Name of the Scenario.
     * @param config SimulatorConfiguration of the InstanceInfos, used to server
     *            the Scenario. The Scenario should have the same size as the
     *            SimulatorConfiguration.
     * @param agentSchedule KeySet used to schedule the number of Agents that
     *            will be used in the Scenario.
     * @return A new (default) Scenario object.
     * @throws SimulatorConfigurationException
     */
    public Scenario createNamedScenario(String scenarioName,
            SimulatorConfiguration config, KeySet agentSchedule)
            throws SimulatorConfigurationException {
        KeySet profileSchedule = new KeySet();
        profileSchedule.addKey(new Key(0f, 1f));
        return createNamedScenario(scenarioName, config, agentSchedule,
                profileSchedule);
    }

    /**
     * Creates a new default Scenario
     * 
     * @param scenarioName Name of the new Scenario
     * @param config SimulatorConfiguration of the InstanceInfos, used to server
     *            the Scenario. The Scenario should have the same size as the
     *            SimulatorConfiguration.
     * @param agentSchedule KeySet used to schedule the number of Agents that
     *            will be used in the Scenario.
     * @param profileSchedule KeySet used to schedule the ratios that each
     *            AgentGroup will take up of the total Agents used in the
     *            Scenario.
     * @return A new (Default) Scenario object.
     * @throws SimulatorConfigurationException
     */
    protected Scenario createNamedScenario(String scenarioName,
            SimulatorConfiguration config, KeySet agentSchedule, KeySet profileSchedule)
            throws SimulatorConfigurationException {
        // Profiles are keyed by getID() here and by getName() in createDefaultScenario, and this
        // method builds a new AgentRunner per instance, where that one shares a single runner.
        Scenario scenario = new Scenario(scenarioName);

        Enumeration<InstanceInfo> instances = config.getInstances();

        while (instances.hasMoreElements()) {
            InstanceInfo curInst = instances.nextElement();

            // Setup an AgentScheduler for this instance.
            Interpolator interpol = new LinearInterpolator(curInst.toString(), agentSchedule.getCopy());
            SimpleStaticAgentScheduler agentScheduler = new SimpleStaticAgentScheduler(
                    interpol);

            // Add a profile interpolator for each AgentGroup
            SimpleStaticProfileScheduler profScheduler = ProfileSchedulerFactory.createProfileScheduler(
                    agentScheduler, scenario);
            Enumeration<AgentGroup> profiles = config.getProfiles().elements();
            while (profiles.hasMoreElements()) {
                AgentGroup ag = profiles.nextElement();

                interpol = new LinearInterpolator(ag.getID(),
                        profileSchedule.getCopy());
                profScheduler.addProfile(ag.getID(), interpol);
            }

            AgentRunner agentRunner = AgentRunnerFactory.createAgentRunner();
            // Fails on the first instance the scenario refuses; instances added before it stay
            // only in the discarded scenario. With no instances, an empty scenario is returned.
            Status status = scenario.attemptAddInstance(curInst, profScheduler, agentRunner);

            if (status.isSuccess() == false) {
                throw new SimulatorConfigurationException(status.toString());
            }
        }

        return scenario;
    }

    /**
     * Creates a new default Scenario.
     * 
     * @param name Name of the new Scenario.
     * @param config SimulatorConfiguration of the InstanceInfos, used to
     *            initialize the AgentScheduler for each InstanceInfo(agent).
     * @param agentSchedule KeySet of the number of Agents that will be used in
     *            the Scenario.
     * @param profileSchedule KeySet used to schedule the ratios that each
     *            AgentGroup will take up of the total Agents used in the
     *            Scenario.
     * @return A new (default) Scenario.
     * @throws SimulatorConfigurationException
     */
    protected Scenario createDefaultScenario(String name,
            SimulatorConfiguration config, KeySet agentSchedule, KeySet profileSchedule)
            throws SimulatorConfigurationException {
        Scenario scenario = new Scenario(name);
        Status status = null;

        // This single runner is shared by every instance added below.
        AgentRunner agentRunner = AgentRunnerFactory.createAgentRunner();

        Enumeration<InstanceInfo> instances = config.getInstances();

        while (instances.hasMoreElements()) {
            InstanceInfo ii = instances.nextElement();

            Interpolator interpol = new LinearInterpolator(ii.toString(), agentSchedule.getCopy());
            SimpleStaticAgentScheduler agentScheduler = new SimpleStaticAgentScheduler(
                    interpol);

            SimpleStaticProfileScheduler profScheduler = ProfileSchedulerFactory.createProfileScheduler(
                    agentScheduler, scenario);
            Enumeration<AgentGroup> profiles = config.getProfiles().elements();
            while (profiles.hasMoreElements()) {
                AgentGroup profile = profiles.nextElement();

                // Keyed by name, so later lookups on this scheduler must use names, not IDs.
                interpol = new LinearInterpolator(profile.getName(),
                        profileSchedule.getCopy());
                profScheduler.addProfile(profile.getName(), interpol);
            }

            // Verify that the instance was successfully added.
            status = scenario.attemptAddInstance(ii, profScheduler, agentRunner);
            if (status.isSuccess() == false) {
                throw new SimulatorConfigurationException(status.toString());
            }
        }
        return scenario;
    }
}
