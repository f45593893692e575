/*
 * Walks a test suite's object graph recursively to either prepare its tools for a load test or
 * restore them afterwards, depending on the prepare flag fixed at construction. visit dispatches
 * on several interfaces and recurses into suites, outputs, output providers and referenced tools,
 * then hands each tool to workOnTool. workOnTool routes to prepareTool or restoreTool. The shared
 * LoadTestRunnable is registered or removed as a suite observer and collects non-concurrent tools
 * in its syncObjects. The TestWrapper's concurrencyMode is forced to 0 during preparation.
 */
package webtool.loadtest;

import com.ellelia.tool.OutputProvider;
import com.ellelia.tool.OutputProviderProvider;
import com.ellelia.tool.Tool;
import com.ellelia.tool.ToolReference;

import java.util.Iterator;

import webtool.socket.Transmitter;
import webtool.test.Test;
import webtool.test.TestSuite;
import webtool.test.TestSuiteObserverProvider;
import webtool.test.ToolTest;
import webtool.tool.LoadTestPreparable;

/**
 * Simple visitor class that implements the visitor design pattern.
 *
 * Allows recursive preparing and restoring of tools across a test suite.
 */

class TestVisitor {

	/**
	 * Decides the mode for the whole walk: observers are added or removed, and tools are prepared
	 * or restored.
	 */
	boolean prepare;
	LoadTestRunnable ltRunnable;
	TestWrapper testWrapper;

	TestVisitor(boolean prepare, LoadTestRunnable ltRunnable,
				TestWrapper testWrapper) {
		this.prepare = prepare;
		this.ltRunnable = ltRunnable;
		this.testWrapper = testWrapper;
	}

	/**
	 * General visitor method.
	 */

	public void visit(Object obj) {
		// These checks are separate ifs, not else-ifs, so an object implementing several
		// interfaces is handled by every matching branch, in this order.
		if (obj instanceof TestSuiteObserverProvider) {
			TestSuiteObserverProvider observerProvider = (TestSuiteObserverProvider) obj;
			// Any existing LoadTestRunnable observer, not only ltRunnable, blocks the add, so
			// repeated prepare passes never register a duplicate.
			if(prepare) {//add a loadTestRunnable observer if not exists
				boolean addObserver = true;
				for(Iterator iter = observerProvider.getObservers().iterator(); iter.hasNext(); ) {
					Object o = iter.next();
					if(o instanceof LoadTestRunnable)
						addObserver = false;
				}
				if(addObserver)
					observerProvider.addObserver(ltRunnable);
			}else //!prepare
				observerProvider.removeObserver(ltRunnable);
			// Nested inside the observer check, so a suite's tests are only visited if the suite
			// is also an observer provider.
			if (obj instanceof TestSuite) {
				TestSuite suite = (TestSuite) obj;
				for (Iterator iter = suite.getTests().iterator();
							  iter.hasNext(); ) {
					visit( (Test) iter.next() );
				}
			}
		}
		if (obj instanceof OutputProvider) {
			Iterator iter = ( (OutputProvider) obj).getOutputs();
			while (iter.hasNext()) {
				visit(iter.next());
			}
		}
		if (obj instanceof OutputProviderProvider) {
			Iterator iter = ( (OutputProviderProvider) obj).
							  getOutputProviders();
			while (iter.hasNext()) {
				OutputProvider next = (OutputProvider) iter.next();
				// Skipping obj itself stops endless recursion when a provider lists itself among
				// its own output providers.
				if (next != obj) {
					visit(next);
				}
			}
		}
		// The referenced tool is visited before it is worked on, so anything beneath it is handled
		// first; the syncObjects add below runs in both prepare and restore modes.
		if (obj instanceof ToolReference) {
			Tool tool = ( (Tool) obj).getTool();
			visit(tool);
			workOnTool(tool);
			//add to sync objects
			if(!ltRunnable.isConcurrent(tool))
				ltRunnable.syncObjects.add(tool);
		}
		if (obj instanceof ToolTest) {
		    Tool toolTest = ((ToolTest)obj).getTool();
		    // Unwraps twice: the test's tool, then that tool's own getTool result.
		    toolTest = toolTest.getTool();
			visit(toolTest);
			workOnTool(toolTest);
		}
		if (obj instanceof Tool) {
			workOnTool((Tool) obj);
		}
	}

	void workOnTool(Tool tool) {
		if (prepare)
			prepareTool(tool);
		else
			restoreTool(tool);
	}

	/**
	 * Prepare the tool for any special settings needed for load testing.
	 */

	void prepareTool(Tool tool) {
		// A tool that is both LoadTestPreparable and Transmitter only gets setUpdated, because of
		// the else.
		if(tool instanceof LoadTestPreparable) {
		    ((LoadTestPreparable)tool).setUpdated(true);
		} else if (tool instanceof Transmitter) {
			((Transmitter) tool).prepareForLoadTesting();
		}
		// One non-concurrent tool is enough to force the whole wrapper to mode 0; nothing in this
		// class sets it back.
		if(!ltRunnable.isConcurrent(tool)) //set test concurrencyMode to synchronous
			testWrapper.concurrencyMode = 0;
	}

	/**
	 * Restore the tool specific settings after load testing.
	 */

	void restoreTool(Tool tool) {
		// Only Transmitters have a restore step; the updated flag set in prepareTool is not
		// cleared here.
		if (tool instanceof Transmitter) {
			( (Transmitter) tool).restoreAfterLoadTesting();
		}
	}
}
