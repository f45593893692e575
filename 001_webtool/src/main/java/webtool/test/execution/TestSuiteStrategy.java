package webtool.test.execution;

import webtool.test.TestSuite;

/**
 * This is the default type of behavior that will be used unless
 * overriden for different behavior such as TestCaseStrategy.
 * This contains the basic logic used for determining if an 
 * IndividuallyRunnableLoop or a DataSourceSuiteLoop needs to be created.
 *
 */
public abstract class TestSuiteStrategy extends TestExecutionStrategy implements TestLoopFactory {
	
	@Override
	public abstract ExecutionLoop createTestLoop(ExecutionData data);
	
	protected TestSuiteStrategy(TestSuite testSuite){
		super(testSuite);
	}
	
	@Override
	public ExecutionLoop createExecutionLoop(ExecutionData data) {
		ExecutionLoop loop = null;
		
		// This is the default behavior.
		// If MaxConcurrentIterations > 1, then we can just use a "for" loop, as we are only running the tests n times
		// MaxConcurrentIterations can be ignored if a DataSource is used OR if we have to "wait" on another test to finish.
		// Else, we have to check if we are currently waiting on a test, or determining how to run the suite.
		if (testSuite.isDataSourceIterator() || testSuite.getRunConcurrently() || !TestExecutionUtil.checkIterationOption(testSuite)) {
			// If waiting, must respect flags in case test.dependOn() is set.
			loop = new DataSourceSuiteLoop(data, this);
		}
		else {
			loop = new IndividuallyRunnableLoop(data, this);
		}
		return loop;
	}
}
