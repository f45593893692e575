package webtool.test;

/**
 * Picks the creator that makes the regression controls of a test: the executor's own creator
 * when the run was given one, otherwise a {@link DefaultRegressionControlCreator}.
 */
public final class RegressionControlCreatorFactory {

	private RegressionControlCreatorFactory() {
	}

	public static AbstractRegressionControlCreator getRegressionControlCreator(TestExecutor executor, ToolTest toolTest) {
		if (executor != null && executor.getRegressionControlCreator() != null) {
			return executor.getRegressionControlCreator();
		}
		return new DefaultRegressionControlCreator();
	}
}
