/*
 * Lets callers obtain an AssertionManager for a given assertion placed under a parent branch.
 */
package webtool.assertion.gui;

import com.ellelia.util.Branch;

import webtool.assertion.Assertion;

public interface AssertionConfigurationHelper {
	AssertionManager createAssertionManager(Assertion assertion, Branch parentBranch);
}
