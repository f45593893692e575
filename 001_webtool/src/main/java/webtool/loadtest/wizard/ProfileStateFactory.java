/*
 * Chooses the profile step for a configuration: a test-suite step when the configuration's
 * prototype is a LoadTestRunnable, and a generic step otherwise. The first overload ties the step
 * to a wizard model. The second builds a step with no model, whose finish adds the new profiles
 * straight into the configuration and into the profiles tree node.
 */
package webtool.loadtest.wizard;

import com.ellelia.gui.WizardModel;
import com.ellelia.simulator.AgentGroup;
import com.ellelia.simulator.SimulatorConfiguration;
import com.ellelia.simulator.SimulatorConfigurationException;
import com.ellelia.util.AppLogger;
import com.ellelia.util.UniqueNameProvider;

import java.util.Iterator;

import webtool.loadtest.LoadTestRunnable;
import webtool.loadtest.SettingNode;
import webtool.loadtest.sim.view.tree.LoadTestConfigNode;
import webtool.loadtest.sim.view.tree.LoadTestProfilesNode;
import webtool.test.TestSuite;

public class ProfileStateFactory {

  public ProfileState createProfileState(SimulatorConfiguration config,
      WizardModel wizModel) {
    ProfileState profileState = null;
    if (config.getPrototype() instanceof LoadTestRunnable) {
      profileState = new TestSuiteProfileState(config, wizModel);
    } else {
      profileState = new GenericProfileState(config, wizModel);
    }
    return profileState;
  }
  
  public ProfileState createProfileState(final SimulatorConfiguration config,
      final LoadTestProfilesNode profilesNode, final LoadTestConfigNode configNode){
    ProfileState profileState = null;
    if (config.getPrototype() instanceof LoadTestRunnable) {
      // Each selected suite becomes an agent group. The group is bound to the configuration,
      // observed by the config node, added to the configuration and shown under the profiles node.
      profileState = new TestSuiteProfileState(config){
        public void finish() {
          try {
            Iterator iter = getTestSuites().iterator();
            while (iter.hasNext()){
              TestSuite suite = (TestSuite)iter.next();
              AgentGroup ag = makeAgentGroup(suite);
              ag.setConfiguration(config);
              ag.addObserver(configNode);
              config.attemptAddProfile(ag);
              profilesNode.add(new SettingNode(ag));
            }
            // Sorting runs once, after all nodes are added. A SimulatorConfigurationException ends
            // the loop early: groups added so far stay, and the sort is skipped.
            profilesNode.sort();
          }catch(SimulatorConfigurationException e){
            AppLogger.logException(e);
          }  
        }       
      };
    } else {
      profileState = new GenericProfileState(config){
        public void finish() {
          try {
            UniqueNameProvider unp = config.getProfileNameProvider();
            for (int i = 0; i < profiles.size(); i++) {
              AgentGroup ag = (AgentGroup) profiles.get(i);
              // The group's name is made unique through the configuration's profile name provider
              // before the group is added, so a duplicate name is replaced by the provider's
              // result.
              String name = unp.getUniqueName(ag.getName(), ag);
              ag.setName(name);
              ag.setConfiguration(config);
              ag.addObserver(configNode);
              config.attemptAddProfile(ag);
              profilesNode.add(new SettingNode(ag));
            }
            profilesNode.sort();
          }catch(SimulatorConfigurationException e){
            AppLogger.logException(e);
          }  
        }       
      };
    }
    return profileState;
  }
}
