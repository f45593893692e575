package com.ellelia.simulator;

/**
 * Makes the profile scheduler of an instance for a scenario's profile type:
 * weighted profiles share the users at random by weight, direct profiles
 * each get the users their own schedule gives.
 */
public final class ProfileSchedulerFactory {

  private ProfileSchedulerFactory() {
  }

  public static SimpleStaticProfileScheduler createProfileScheduler(AgentScheduler agentScheduler,
                                                                    Scenario scenario) {
    if (scenario != null && scenario.getProfileType() == Scenario.PROFILE_TYPE_DIRECT) {
      return new NonRandomStaticProfileScheduler(agentScheduler);
    }
    return new RandomStaticProfileScheduler(agentScheduler);
  }
}
