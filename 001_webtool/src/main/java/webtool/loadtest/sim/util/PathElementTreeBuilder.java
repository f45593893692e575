/*
 * Builds a PathElementTree of paths for the selected profiles, either from a finished simulation's
 * output or from the configuration before any run. The output variant walks instance outputs, then
 * profile outputs, then runnable outputs, and recurses into containers to add the path of each
 * PathProvider. The configuration variant skips disabled profiles and populates each prototype's
 * sub-profile runnables with a PrivateContext that holds the profile. It then collects paths
 * either through getTestPaths, for SoatestRunnable, or through getRunnablePaths, for other
 * providers.
 */
package webtool.loadtest.sim.util;

import com.ellelia.simulator.AgentCreator;
import com.ellelia.simulator.AgentGroup;
import com.ellelia.simulator.SimulatorConfiguration;
import com.ellelia.simulator.api.PrivateContext;
import com.ellelia.simulator.api.ProfileRunnable;
import com.ellelia.simulator.api.SimRunnable;
import com.ellelia.simulator.api.SubProfileRunnable;
import com.ellelia.simulator.api.SubProfileRunnableProvider;
import com.ellelia.simulator.api.output.SimRunnableOutput;
import com.ellelia.simulator.api.output.SimRunnableOutputContainer;
import com.ellelia.simulator.api.path.Path;
import com.ellelia.simulator.api.path.PathElement;
import com.ellelia.simulator.api.path.PathElementTree;
import com.ellelia.simulator.api.path.PathProvider;
import com.ellelia.simulator.output.MergedInstanceOutput;
import com.ellelia.simulator.output.MergedOutput;
import com.ellelia.simulator.output.ProfileOutput;
import com.ellelia.simulator.output.SimulationOutput;
import com.ellelia.simulator.view.PathElementTreeProvider;

import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import webtool.loadtest.sim.component.soatest.SoatestRunnable;
import webtool.loadtest.sim.component.soatest.SoatestTestSuiteWrapper;
import webtool.loadtest.sim.component.soatest.SoatestTestWrapper;
import webtool.test.LoadTestReportProvider;
import webtool.test.Test;
import webtool.test.execution.TestSuiteLoadTestHelper;

public class PathElementTreeBuilder implements PathElementTreeProvider {

	@Override
	public PathElementTree getPathElementTree(SimulationOutput output, Vector<String> profileNames) {
		PathElementTree tree = new PathElementTree();
		MergedOutput mo = output.getMergedOutput();
		for (MergedInstanceOutput mio : mo.getInstanceOutputs()) {
			Enumeration<ProfileOutput> profileOutputs = mio.getOutputs();
			while(profileOutputs.hasMoreElements()) {
				ProfileOutput profileOutput = profileOutputs.nextElement();
				// Output profiles are matched by profile ID here, while the configuration variant
				// matches by getName.
				if(profileNames.contains(profileOutput.getProfileID())) {
					Enumeration<SimRunnableOutput> runnableOutputs = profileOutput.getOutputs();
					while(runnableOutputs.hasMoreElements()) {
						SimRunnableOutput sro = runnableOutputs.nextElement();
						if(sro instanceof SimRunnableOutputContainer) {
							handleOutputContainer((SimRunnableOutputContainer)sro, tree);
						} else {
							handleOutput(sro, tree);
						}
					}
				}
			}
		}
		return tree;
	}

	private void handleOutput(SimRunnableOutput output, PathElementTree tree) {
		if(output instanceof PathProvider) {
			Path path = ((PathProvider)output).getPath();
			tree.addPath(path);
		}
	}

	private void handleOutputContainer(SimRunnableOutputContainer container, PathElementTree tree) {
		if(container instanceof PathProvider) {
			Path path = ((PathProvider)container).getPath();
			tree.addPath(path);
		}
		// A container's own path is added before those of its nested outputs, and each nested
		// output is handled the same way, recursing through any depth of containers.
		Collection<SimRunnableOutput> nestedOutputs = container.getOutputs(0);
		for(SimRunnableOutput output : nestedOutputs) {
			if(output instanceof SimRunnableOutputContainer) {
				handleOutputContainer((SimRunnableOutputContainer)output, tree);
			} else {
				handleOutput(output, tree);
			}
		}
	}

	public PathElementTree getPathElementTree(SimulatorConfiguration config, Vector<String> profileNames) {
		PathElementTree tree = new PathElementTree();
		for(AgentGroup profile : config.getProfiles()) {
			// Disabled profiles contribute nothing even when their name is listed.
			if( profile.isDisabled() ) continue;
			if( profileNames.contains(profile.getName()) ) {
				AgentCreator agentCreator = profile.getAgentCreator();
				SimRunnable runnable = agentCreator.getPrototype();
				// for SOAtest runnables, collect test-level paths
				if(runnable instanceof SoatestRunnable) {
					SoatestRunnable sr = (SoatestRunnable)runnable;
					// The context must carry the profile under "agent.group" before population,
					// because getSubProfileRunnables is read only afterwards.
					PrivateContext pc = new PrivateContext();
					pc.put("agent.group", profile);
					sr.populateSubProfileRunnables(pc);
					for(Path p : getTestPaths(sr.getSubProfileRunnables(), profile))
						tree.addPath(p);
				} else if(runnable instanceof SubProfileRunnableProvider) {
					SubProfileRunnableProvider provider = (SubProfileRunnableProvider)runnable;
					PrivateContext pc = new PrivateContext();
					pc.put("agent.group", profile);
					provider.populateSubProfileRunnables(pc);
					Vector<Path> paths = new Vector<Path>();
					for(SubProfileRunnable spr : provider.getSubProfileRunnables()) {
						getRunnablePaths(paths, spr);
					}
					for( Path p : paths ) {
						tree.addPath( p );
					}
				}
			}
		}
		return tree;
	}

	/**
	 * Walks the tree pre-order: each runnable's path precedes its children's, and the caller's
	 * vector is filled and returned.
	 */
	private Vector<Path> getRunnablePaths(Vector<Path> paths, SubProfileRunnable spr) {
		paths.add(spr.getPath());
		if(spr instanceof ProfileRunnable) {
			for(ProfileRunnable pr : ((ProfileRunnable)spr).getProfileRunnables()) {
				getRunnablePaths(paths, pr);
			}
			return paths;
		}
		return paths;
	}

	private Vector<Path> getTestPaths(Vector subProfileRunnables, AgentGroup profile) {
		Vector<Path> ret = new Vector<Path>();
		for( int i = 0; i < subProfileRunnables.size(); i++ ) {
			// Every element must be a SoatestTestWrapper; any other element raises
			// ClassCastException.
			SoatestTestWrapper spr = (SoatestTestWrapper)subProfileRunnables.get(i);
			if(spr instanceof SoatestTestSuiteWrapper) {
				SoatestTestSuiteWrapper testSuiteWrapper = (SoatestTestSuiteWrapper)spr;
				// Suites add no path of their own; only their tests do. A data-source-iterator
				// suite first gets temporary runnables built into a fresh vector, and these are
				// walked instead of its stored children.
				if(testSuiteWrapper.getTestSuite().isDataSourceIterator()) {
					Vector sprs = new Vector();
					SoatestRunnable.addTempSubProfileRunnables(testSuiteWrapper, sprs);
					ret.addAll(getTestPaths(sprs, profile));
				} else {
					ret.addAll(getTestPaths(((ProfileRunnable)spr).getProfileRunnables(), profile));
				}
			} else {
				// Leaf tests add their own path, followed by one path per report name.
				Test test = spr.getTest();
				Path testPath = TestSuiteLoadTestHelper.getPath(test);
				ret.add(testPath);
				// load test report
				if(test instanceof LoadTestReportProvider) {
					LoadTestReportProvider reportProvider = (LoadTestReportProvider)test;
					// report names become child paths of the test
					List<String> list = reportProvider.getLoadTestReportNames();
					for(String l : list) {
						// Each report path copies the test path and appends the report name, so
						// reports "a" and "b" add two paths one level below the test.
						Path requestPath = new Path(testPath);
						requestPath.addPathElement(new PathElement(l));
						ret.add(requestPath);
					}
				}
			}
		}
		return ret;
	}

}
