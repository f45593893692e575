/*
 * Keeps test suite trees consistent: it reassigns duplicate test identifiers, renames children to
 * unique names, copies environment variables into the top suite and flattens a suite into its leaf
 * tests. The identifier pass walks the whole tree first and only then changes anything, so tests
 * that already hold a distinct identifier are never touched. Environment merging always targets
 * the top suite's configuration, whichever suite in the tree the reference is added to.
 */
package webtool.test;

import com.ellelia.util.CopyFailedException;
import com.ellelia.util.CopyUtil;
import com.ellelia.util.RelativeLocation;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UniqueNameProvider;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import webtool.environment.Environment;
import webtool.environment.EnvironmentConfiguration;
import webtool.environment.EnvironmentVariable;

/**
 * Test utility class.
 */
public class TestSuiteUtil {

    public static void reconcileTestIdentifiers(TestSuite testSuite) {
        HashSet<Integer> set = new HashSet<Integer>();
        Vector<Test> testsWithNonUniqueTestIDs = new Vector<Test>();
        // The walk fills the set with identifiers and collects every later test whose identifier
        // is already in it, so the first test visited keeps its identifier.
        reconcileTestIdentifiers(testSuite, set, testsWithNonUniqueTestIDs);
        int max = testSuite.getNextIdentifier();
        for (Iterator<Integer> it = set.iterator(); it.hasNext();) {
            Integer i = it.next();
            if (i.intValue() > max) {
                max = i.intValue();
            }
        }
        // The counter is raised above the largest identifier in use before duplicates are
        // reassigned. Example: next identifier 5 and identifiers {1, 2, 7, 2} give max 7, so the
        // counter becomes 8 and the second test holding 2 asks for a new one.
        max++;
        testSuite.setNextIdentifier(max);
        for (Iterator<Test> it = testsWithNonUniqueTestIDs.iterator(); it.hasNext();) {
            Test test = it.next();
            test.setNewIdentifier(testSuite, false);
        }
    }

    /**
     * Depth-first order matters: the suite itself is checked before its tests, then setup tests,
     * then teardown tests, and that order decides which of two equal identifiers counts as the
     * duplicate.
     */
    private static void reconcileTestIdentifiers(Test test, HashSet<Integer> set, Vector<Test> testsWithNonUniqueTestIds) {
        Integer i = test.getTestIdentifierData().getIntegerIdentifierUniqueWithinBaseLocation();
        if (set.contains(i)) {
            testsWithNonUniqueTestIds.add(test);
        } else {
            set.add(i);
        }
        if (test instanceof TestSuite) {
            for (Iterator<Test> it = ((TestSuite) test).getTests().iterator(); it.hasNext();) {
                Test t = it.next();
                reconcileTestIdentifiers(t, set, testsWithNonUniqueTestIds);
            }
            for (Iterator<Test> it = ((TestSuite) test).getSetUpTests(); it.hasNext();) {
                Test t = it.next();
                reconcileTestIdentifiers(t, set, testsWithNonUniqueTestIds);
            }
            for (Iterator<Test> it = ((TestSuite) test).getTearDownTests(); it.hasNext();) {
                Test t = it.next();
                reconcileTestIdentifiers(t, set, testsWithNonUniqueTestIds);
            }
        }
    }
    public static void ensureUniqueName(TestSuite parent, Test child) {
        UniqueNameProvider unp = parent.getUniqueNameProvider();
        String uniqueName;
        String desiredName = child.getName();
        uniqueName = unp.getUniqueName(desiredName, child);
        // The name is set only when the provider returned a different one.
        if (!StringUtil.equals(desiredName, uniqueName)) {
            child.setName(uniqueName);
        }
    }

    /**
     * Does nothing when the config or parent is null, there is no active environment, or it has no
     * variables.
     */
    public static void addEnvironment(EnvironmentConfiguration config, TestSuite parent) {
        if (config != null && parent != null) {
            Environment activeEnvironment = config.getActiveEnvironment();
            if (activeEnvironment != null) {
                Vector<EnvironmentVariable> variables = activeEnvironment.getVariables();
                if (variables != null && !variables.isEmpty()) {
                    TestSuite topTestSuite = parent.getTopTestSuite();
                    EnvironmentConfiguration topConfig = topTestSuite.getEnvironmentConfig();
                    if (topConfig == null) {
                        // The top suite gets a configuration on demand so the variables have
                        // somewhere to go.
                        topConfig = topTestSuite.createEnvironmentConfig();
                    }
                    Environment topActiveEnvironment = topConfig.getActiveEnvironment();
                    if (topActiveEnvironment != null) {
                        Vector<String> existingNames = topActiveEnvironment.getVariableNames();
                        boolean existingNamesNull = existingNames == null;
                        for (EnvironmentVariable variable : variables) {
                            // Variables whose names already exist in the top environment are
                            // skipped, so existing values win over incoming ones.
                            if (existingNamesNull || !existingNames.contains(variable.getName())) {
                                try {
                                    EnvironmentVariable copy = (EnvironmentVariable) CopyUtil.copy(variable);
                                    topActiveEnvironment.addVariable(copy);
                                } catch (CopyFailedException e) {
                                    // this should not happen
                                    e.printStackTrace();
                                    // On a failed copy the same variable object is shared with the
                                    // source environment.
                                    topActiveEnvironment.addVariable(variable);
                                }
                            }
                        }
                    } else {
                        // With no active environment at the top, the whole source environment is
                        // copied in instead of single variables.
                        try {
                            Environment copy = (Environment) CopyUtil.copy(activeEnvironment);
                            topConfig.add(copy);
                        } catch (CopyFailedException e) {
                            Logger.getLogger().error(e.getMessage());
                            topConfig.add(activeEnvironment);
                        }
                    }
                }
            }
        }
    }

    public static TestSuiteReference createTestSuiteReferenceWithEnvironment(String fileName, TestSuite reference, TestSuite parent) {
        TestSuiteReference rts = null;
        if (reference != null && parent != null) {
            // The configuration is read before the reference is built, then merged into the
            // parent's top suite. Returns null when the reference or parent is null.
            EnvironmentConfiguration config = reference.getEnvironmentConfig();
            rts = new TestSuiteReference(new File(fileName), reference, parent);
            addEnvironment(config, parent);
        }
        return rts;
    }

    public static TestSuiteReference createTestSuiteReferenceWithEnvironment(RelativeLocation location, TestSuite reference, TestSuite parent) {
        TestSuiteReference rts = null;
        if (reference != null && parent != null) {
            EnvironmentConfiguration config = reference.getEnvironmentConfig();
            rts = new TestSuiteReference(location, reference, parent);
            addEnvironment(config, parent);
        }
        return rts;
    }

    /**
     * Only getTests() is walked, so setup and teardown tests are left out; nested suites
     * contribute their leaf tests but never appear themselves.
     */
    public static List<Test> getAllTestsFlattened(TestSuite suite) {
        List<Test> ret = new Vector<Test>();
        List<Test> tests = suite.getTests();
        for (Test test : tests) {
            if (test instanceof TestSuite) {
                ret.addAll(getAllTestsFlattened((TestSuite) test));
            } else {
                ret.add(test);
            }
        }
        return ret;
    }
}
