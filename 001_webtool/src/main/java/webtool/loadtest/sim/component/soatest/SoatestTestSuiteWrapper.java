/*
 * Mirrors the suite tree as nested wrappers that the load-test engine can run and find by path
 * string. It also keeps a report wrapper taken from the latest loop run so that reports can be
 * adjusted.
 */
package webtool.loadtest.sim.component.soatest;

import com.ellelia.loadtest.component.example.composite.ExternalTestWrapper;
import com.ellelia.simulator.api.PrivateContext;
import com.ellelia.simulator.api.ProfileRunnable;

import java.util.Iterator;
import java.util.Vector;

import webtool.report.loadtest.TestReport;
import webtool.test.Test;
import webtool.test.TestSuite;
import webtool.test.execution.TestReportHelper;
import webtool.test.execution.TestReportWrapper;

public class SoatestTestSuiteWrapper extends SoatestTestWrapper implements ProfileRunnable {
	
	/**
	 * Holds only nested suites, because wrap adds no plain tests here.
	 */
	protected Vector<SoatestTestSuiteWrapper> profileRunnables = new Vector();
	private TestReportWrapper testWrapper = null;
	
	public SoatestTestSuiteWrapper() {
	}
	
	public SoatestTestSuiteWrapper(TestSuite suite, SoatestTestSuiteWrapper parent) {
		super(suite, parent);
	}
	
	public Vector<SoatestTestSuiteWrapper> getProfileRunnables() {
		return this.profileRunnables;
	}

	/**
	 * Gives -1 when the wrapper is not a direct child.
	 */
	public int getIndex(ExternalTestWrapper testWrapper) {
		return this.profileRunnables.indexOf(testWrapper);
	}

	public void setTestSuite(TestSuite suite) {
		this.test = suite;
	}
	
	public TestSuite getTestSuite() {
		return (TestSuite) this.test;
	}

	/**
	 * Depth-first search by path string: returns this on a match, otherwise the first matching
	 * child or descendant, or null when nothing matches.
	 */
	public SoatestTestWrapper getByPath(String path) {
		SoatestTestWrapper testWrapper = null;
		
		if(!getPathString().equals(path)) {
			Iterator i = this.profileRunnables.iterator();
			
			while(i.hasNext()) {
				SoatestTestWrapper wrapper = (SoatestTestWrapper) i.next();
				
				if(wrapper.getPathString().equals(path)) {
					testWrapper = wrapper;
					break;
				} else if(wrapper instanceof SoatestTestSuiteWrapper) {
					testWrapper = ((SoatestTestSuiteWrapper) wrapper).getByPath(path);
					
					if(testWrapper != null) {
						break;
					}
				}
			}
		} else {
			testWrapper = this;
		}
		
		return testWrapper;
	}
	
	public static SoatestTestSuiteWrapper wrap(TestSuite suite, SoatestTestSuiteWrapper parent) {
		SoatestTestSuiteWrapper wrapper = new SoatestTestSuiteWrapper(suite, parent);
		// A data-source iterator suite gets no child wrappers.
		if(!suite.isDataSourceIterator()) {
			for (Test test : suite.getTests()) {
				if (test instanceof TestSuite) {
					TestSuite innerSuite = (TestSuite) test;
					SoatestTestSuiteWrapper innerWrapper = wrap(innerSuite, wrapper);
					wrapper.getProfileRunnables().addElement(innerWrapper);
				}
			}
		}
		return wrapper;
	}

	protected void doRunLoop(PrivateContext context) throws Exception {
		TestReportHelper helper = this.loop.getReportHelper();
		TestReportWrapper wrapper =  helper.getTestReportWrapper();
		// A null from the helper keeps the wrapper captured by an earlier run.
		if(wrapper != null) {
			this.testWrapper = wrapper;
		} 
		super.doRunLoop(context);
	}
	

	public TestReport wrapReportIfNecessary(TestReport report) {
		// Without a captured wrapper the report passes through unchanged.
		if(this.testWrapper != null) {
			report = this.testWrapper.wrapReportIfNecessary(report);
		}
		return report;
		
	}
}
