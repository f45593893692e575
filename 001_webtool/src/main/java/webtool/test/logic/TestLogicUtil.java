/*
 * Collects the test logic variables visible from a branch. It finds the nearest enclosing
 * TestSuite and walks up through parent suites, appending each suite's variables, so the nearest
 * suite's variables come first. It also adds to a batch context every data source named by a
 * DataSource-type variable that the nearest suite can resolve.
 */
package webtool.test.logic;

import com.ellelia.data.DataSource;
import com.ellelia.tool.TopBatchContext;
import com.ellelia.util.Branch;
import com.ellelia.util.BranchUtil;

import java.util.Vector;

import webtool.test.TestSuite;

/**
 * Utility class.
 *
 */
public class TestLogicUtil
{
    public static Vector<TestLogicVariable> getTestLogicVariables(Branch branch) {
	Vector<TestLogicVariable> variables = new Vector<TestLogicVariable>();
	TestSuite ts = (TestSuite) BranchUtil.getBranch(branch, TestSuite.class);
	// The walk ends when a suite has no parent. For example, a child suite with [a] under a parent
	// with [b] yields [a, b]; duplicate names are kept.
	while(ts != null) {
	    addTestLogicVariables(variables, ts);
	    ts = ts.getParentTestSuite();
	}
	return variables;
    }

    private static void addTestLogicVariables(Vector<TestLogicVariable> variables,
                                              TestSuite ts)
    {
	if (ts != null) {
	    variables.addAll(ts.getTestLogicVariables());
	}
    }

    public static void addTestLogicVariableDataSources(Branch branch,
                                                       TopBatchContext tbc)
    {
        Vector<TestLogicVariable> variables = getTestLogicVariables(branch);
        // Names are resolved through the nearest suite only, even for variables defined in an
        // ancestor suite.
        TestSuite ts = (TestSuite) BranchUtil.getBranch(branch, TestSuite.class);
        if (variables != null && ts != null) {
            for (TestLogicVariable var : variables) {
                if (var instanceof TestLogicDataSource) {
                    TestLogicVariableDataSource tlvds = (TestLogicVariableDataSource)
                        ((TestLogicDataSource) var).getVariableValue();
                    String dsName = tlvds.getDataSourceName();
                    DataSource ds = ts.resolveDataSource(dsName);
                    // A name the suite cannot resolve is skipped without any message.
                    if (ds != null) {
                        tbc.addPossibleDataSource(ds);
                    }
                }
            }
        }
    }
}
