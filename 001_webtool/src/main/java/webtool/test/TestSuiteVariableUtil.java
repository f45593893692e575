/*
 * Gathers test logic variables from a suite and from each ancestor suite in turn, nearest suite
 * first, skipping null or empty lists.
 */
package webtool.test;

import java.util.ArrayList;
import java.util.List;

import webtool.test.logic.TestLogicVariable;

public final class TestSuiteVariableUtil {

    public static List<TestLogicVariable> getAllTestSuiteVariables(final TestSuite testSuite) {
        final List<TestLogicVariable> variables = new ArrayList<TestLogicVariable>();
        TestSuite parent = testSuite;
        while (parent != null) {
            List<TestLogicVariable> v = parent.getTestLogicVariables();
            if ((v != null) && !v.isEmpty()) {
                variables.addAll(v);
            }
            parent = parent.getParentTestSuite();
        }

        return variables;
    }
}
