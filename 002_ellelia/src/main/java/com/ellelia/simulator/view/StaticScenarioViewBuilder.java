/*
 * Decides whether a scenario can be shown by a StaticScenarioView and builds that view; a scenario
 * qualifies only when its profile scheduler is a SimpleStaticProfileScheduler whose agent
 * scheduler is a SimpleStaticAgentScheduler.
 */
package com.ellelia.simulator.view;

import com.ellelia.simulator.AgentScheduler;
import com.ellelia.simulator.ProfileScheduler;
import com.ellelia.simulator.Scenario;
import com.ellelia.simulator.SimpleStaticAgentScheduler;
import com.ellelia.simulator.SimpleStaticProfileScheduler;

/**
 * ScenarioViewBuilder for scenarios using a static profile scheduler.
 */
class StaticScenarioViewBuilder
    implements ScenarioViewBuilder
{
    public boolean canCreateView(Scenario scenario)
    {
        ProfileScheduler profSched = scenario.getProfileScheduler();
        // A null profile or agent scheduler fails the instanceof test, so such a scenario yields
        // false rather than an exception.
        if (profSched instanceof SimpleStaticProfileScheduler) {
            AgentScheduler agentSched = ((SimpleStaticProfileScheduler)profSched).getAgentScheduler();
            if (agentSched instanceof SimpleStaticAgentScheduler) {
                return true;
            }
        }
        return false;
    }

    public ScenarioView createView(Scenario scenario)
    {
        StaticScenarioView view = new StaticScenarioView(scenario);
        view.init();

        return view;
    }
}
