/*
 * Collects, while a suite tree is walked, which report creators start at each suite's first test
 * and how many suites end at each last test, then hands both maps to an event sequence. Calls must
 * nest: enteredTestSuite, then addingTest for that suite's tests, then exitedTestSuite, so the
 * stack mirrors the suites that are still open.
 */
package webtool.loadtest.sim.component.soatest;

import com.ellelia.simulator.api.Engine;
import com.ellelia.simulator.api.path.Path;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import webtool.report.loadtest.TestSuiteReportCreator;
import webtool.test.Test;
import webtool.test.TestSuite;
import webtool.test.execution.TestSuiteLoadTestHelper;

public class SoatestTestSuiteEventSequenceBuilder {
	
	/**
	 * Keyed by the first test of each finished suite, with outer suites ahead of inner ones in the
	 * list.
	 */
	private Map<Test, List<TestSuiteReportCreator>> iterationStarters = new HashMap();
	/**
	 * Number of finished suites whose last test is the key.
	 */
	private Map<Test, Integer> iterationEnders = new HashMap();
	
	private Stack<TestSuiteNode> currentSuiteList = new Stack();

	public SoatestTestSuiteEventSequenceBuilder() {
		
	}

	public SoatestTestSuiteEventSequence createEventSequence(Engine engine) {
		return new SoatestTestSuiteEventSequence(this.iterationStarters, this.iterationEnders, engine);
	}
	
	public void enteredTestSuite(TestSuite suite) {
		if(!suite.isDataSourceIterator()) {
			TestSuiteNode node = new TestSuiteNode(createTestSuiteReportCreator(suite));
			currentSuiteList.push(node);
		}
	}
	
	public void exitedTestSuite(boolean isScenario) {
		if(!isScenario && !currentSuiteList.isEmpty()) {
			TestSuiteNode node = currentSuiteList.pop();
			Test t = node.getFirstTest();
			// A suite that saw no tests is popped but leaves no start or end entry.
			if(t != null) {
				List<TestSuiteReportCreator> creators = iterationStarters.get(t);
				if(creators == null) {
					creators = new LinkedList();
					iterationStarters.put(t, creators);
				}
				// Inner suites exit first, so prepending puts the outermost creator in front: for
				// suite A holding suite B with tests t1 and t2, B gives [B] for t1 and A then
				// gives [A, B], while t2 ends with a count of 2.
				creators.add(0, node.getTestSuiteReportCreator());
				t = node.getLastTest();
				int finishes = 1;
				Integer count = iterationEnders.get(t);
				if(count != null) {
					finishes += count;
				}
				iterationEnders.put(t, finishes);
			}
		}
	}
	
	public void addingTest(Test test) {
		// Every open suite, not just the innermost, covers the new test; the first test seen stays
		// first while the last one keeps moving.
		for (TestSuiteNode node : currentSuiteList) {
			if(node.getFirstTest() == null) {
				node.setFirstTest(test);
			}
			node.setLastTest(test);
		}
	}
	
	
	private TestSuiteReportCreator createTestSuiteReportCreator(TestSuite suite) {
		Path path = TestSuiteLoadTestHelper.getPath(suite);
		
		TestSuite parent = suite.getParentTestSuite();
		String parentSuiteName = null;
		int priority = 0;
		
		// Priority is the suite's position in its parent; a top-level suite keeps 0 and uses its
		// own suffix as the parent name.
		if (parent != null) {
			parentSuiteName = parent.getDisplaySuffix();
			priority = parent.indexOf(suite);
		} else {
			parentSuiteName = suite.getDisplaySuffix();
		}
		
		String suiteName = suite.getDisplayName();
		
		return new TestSuiteReportCreator(parentSuiteName, priority, suiteName, null, path);
	}
	
	
	private static final class TestSuiteNode {
		
		
		private TestSuiteReportCreator creator = null;
		private Test lastTest = null;
		private Test firstTest = null;
		
		public TestSuiteNode(TestSuiteReportCreator creator) {
			this.creator = creator;
		}
		
		public void setFirstTest(Test first) {
			this.firstTest = first;
		}
		
		public Test getFirstTest() {
			return this.firstTest;
		}
		
		public void setLastTest(Test last) {
			this.lastTest = last;
		}
		
		public Test getLastTest() {
			return this.lastTest;
		}
		
		public TestSuiteReportCreator getTestSuiteReportCreator() {
			return this.creator;
		}
		
	}

}
