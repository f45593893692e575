package webtool.test;

import com.ellelia.simulator.api.JobCounter;
import com.ellelia.simulator.api.PrivateContext;
import com.ellelia.simulator.api.path.Path;
import com.ellelia.simulator.api.path.PathElement;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.TopBatchContext;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import webtool.test.execution.TestSuiteLoadTestHelper;

/**
 * This encapsulates the JobCounter portions of the load test simulator API
 * usage.
 */
public class LoadTestJobCounter {
  
  private JobCounter counter = null;
  private Path parentPath = null;
  private Test test = null;
  private Map<Path, Boolean> jobStartMap = null;

  /**
   * The counter and jobStartMap are optional context entries. Without a counter, or without a path
   * for the test, the job methods do nothing.
   */
  @SuppressWarnings("unchecked")
  public LoadTestJobCounter(BatchContext context, Test test) {
    this.test = test;
    TopBatchContext top = context.getTopBatchContext();
    // try to get the local context counter
    Object possiblePrivateContext = top.get("load.test.context");
    if (possiblePrivateContext instanceof PrivateContext) {
      PrivateContext loadTestContext = (PrivateContext) possiblePrivateContext;
      Object possibleJobCounter = loadTestContext.get("agent.group");
      if (possibleJobCounter instanceof JobCounter) {
        this.counter = (JobCounter) possibleJobCounter;
      }
      // the jobStartMap records which suite paths have already been started
      Object possibleJobStartMap = loadTestContext.get("webtool.loadtest.sim.component.soatest.SoatestRunnable.jobStartMap");
      if (possibleJobStartMap instanceof Map<?, ?>) {
        this.jobStartMap  = (Map<Path,Boolean>)possibleJobStartMap;
      }
    }
    
    this.parentPath = TestSuiteLoadTestHelper.getPath(test);
  }
  
  /**
   * tell the counter the job is started for the current level path
   */
  public void jobStarted() {
    // Report order is the unstarted ancestor suites, outermost first, then the test's own path.
    // For example, suites A containing B containing the test give A, B, test. The test's own path
    // is reported on every call.
    if (parentPath == null || counter == null)
      return;
    
    //collect all suites in the hierarchy and then call jobStarted on paths
    List<Path> hierarchy = new LinkedList<Path>();
    hierarchy.add(parentPath);
    
    collectHierarchy(test.getParentTestSuite(), hierarchy);
    
    for(Path path : hierarchy)
      counter.jobStarted(path);
  }
  
  private void collectHierarchy(TestSuite suite, List<Path> hierarchy) {
    if (suite == null)
      return;

    Path path = TestSuiteLoadTestHelper.getPath(suite);
    
    if (jobStartMap != null) {
      
      if (jobStartMap.get(path) == null) {
        jobStartMap.put(path, Boolean.TRUE);
        // Inserting at index 0 while walking upward puts the outermost suite first.
        hierarchy.add(0, path);//paths at the highest level get added first
      }
      
      // The walk continues past already-started suites, so unstarted ones higher up are still
      // found.
      TestSuite parentSuite = suite.getParentTestSuite();
      collectHierarchy(parentSuite, hierarchy);
      
    } else {
      // Without the map no ancestors are collected, and the walk stops at the first suite.
      Logger.getLogger().error(
          "Unable to get Job Start Map when initiating job on: " + suite.getDisplayName());
    }
    
  }

  /**
   * call jobStarted for a multi-node variant of a given test
   */
  public void childJobStarted(int index, String displayName) {
    // The child path is the test path plus (index, displayName). It is not recorded in the map, so
    // each call reports it again.
    if (parentPath == null || counter == null)
      return;
    
    Path child = new Path(parentPath);
    child.addPathElement(new PathElement(index, displayName));
    counter.jobStarted(child);
  }
}
