/*
 * Mirrors machine profile changes into the load test configuration held in the tree. Each callback
 * fetches that configuration through LoadTestTreeUtil, does nothing when there is none, and
 * otherwise asks it to rename, add or remove the instance for the given host and port. A
 * SimulatorConfigurationException from either step is swallowed, so it never reaches the caller.
 */
package webtool.loadtest;

import com.ellelia.simulator.InstanceInfo;
import com.ellelia.simulator.SimulatorConfiguration;
import com.ellelia.simulator.SimulatorConfigurationException;

import webtool.loadtest.sim.view.tree.LoadTestTreeUtil;
import webtool.monkey.MachineProfileListener;

public class LtMachineProfileListener implements MachineProfileListener {

  /**
   * Package-private, so only classes in webtool.loadtest can create one.
   */
  LtMachineProfileListener() {
	  //make constructor non-public 
  }
  
  /**
   * The old host and port identify the instance to rename, and the new pair is its new address.
   */
  public void machineChanged(String oldHost, int oldPort, String newHost, int newPort) {
    try {
      SimulatorConfiguration config = LoadTestTreeUtil.getConfigFromTree();
      if (config != null) {
        config.attemptRenameInstance(new InstanceInfo(oldHost, oldPort), newHost, newPort);
      }
    } catch (SimulatorConfigurationException e) {
      return; //ignore
    }
  }

  public void machineCreated(String host, int port) {
    try {
      SimulatorConfiguration config = LoadTestTreeUtil.getConfigFromTree();
      if (config != null) {
        config.attemptAddInstance(new InstanceInfo(host, port));
      }
    } catch (SimulatorConfigurationException e) {
      return; //ignore
    }
  }

  public void machineRemoved(String host, int port) {
    try {
      SimulatorConfiguration config = LoadTestTreeUtil.getConfigFromTree();
      if (config != null) {
        config.attemptRemoveInstance(new InstanceInfo(host, port));
      }
    } catch (SimulatorConfigurationException e) {
      return; //ignore
    }
  }
}
