/*
 * A JUnit rule that runs each test up to retryCount times. It stops at the first run that passes,
 * and if every run fails it rethrows the last failure.
 */
package com.ellelia.test;

import org.junit.rules.TestRule;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;

public class RetryTestRule implements TestRule {
	private int retryCount;

	public RetryTestRule(int retryCount) {
		this.retryCount = retryCount;
	}

	@Override
	public Statement apply(Statement base, Description description) {
		return statement(base, description);
	}

	private Statement statement(final Statement base, final Description description) {
		return new Statement() {
			@Override
			public void evaluate() throws Throwable {
				Throwable caughtThrowable = null;
				// With retryCount 3, a test that fails twice and then passes prints two "failed"
				// lines and returns normally.
				for (int i = 0; i < retryCount; i++) {
					try {
						base.evaluate();
						return;
					} catch (Throwable t) {
						caughtThrowable = t;
						System.err.println(description.getDisplayName() + ": run " + (i + 1) + " failed");
					}
				}
				System.err.println(description.getDisplayName() + ": giving up after " + retryCount
						+ " failures");
				throw caughtThrowable;
			}
		};
	}
}
