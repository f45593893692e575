/*
 * Static helpers that walk a tree of tests, where a TestSuite holds set-ups, tests and tear-downs,
 * and a ToolTest wraps one Tool. The browser-tool walk (getBrowserTools) feeds the checks that
 * decide whether a suite contains browser tests, whether it qualifies as a rooting candidate, and
 * which suite is the root, always by climbing parent links. Other helpers build hierarchical ids,
 * find the first leaf test, join iteration descriptions, copy recorded data between matching
 * suites, and flatten nested parameter sets. All state lives in the tests passed in; the class
 * keeps none of its own.
 */
package webtool.test;

import com.ellelia.tool.BatchContext;
import com.ellelia.tool.Tool;
import com.ellelia.tool.ToolReference;
import com.ellelia.util.AppLogger;
import com.ellelia.util.Branch;
import com.ellelia.util.BranchUtil;
import com.ellelia.util.StringUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import webtool.data.pentest.IterableParameter;
import webtool.data.pentest.IterableParameterSet;
import webtool.data.pentest.SingleIterableParameter;
import webtool.test.logic.TestLogicVariable;
import webtool.tool.BrowserFunctionalTestingTool;
import webtool.tool.TestPathTool;

public class TestUtil
{

    /**
     * A tool that is itself a TestFactory builds its own Test under the parent; any other tool is
     * wrapped in a plain ToolTest.
     */
    public static Test createTest(Tool tool, TestSuite parent)
    {
        if (tool instanceof TestFactory)
        {
            return ((TestFactory) tool).createTest(parent);
        }
        else
        {
            return new ToolTest(tool, parent);
        }
    }

    /**
     * Builds the id root-first by recursing on the parent and joining levels with '#'. For
     * example, a test with identifier 7 under a parent with identifier 12 that has no parent gives
     * "0000000012#0000000007".
     */
    public static String getInternalId(Test test)
    {
        TestSuite parent = null;
        String id = "0000000000"; //$NON-NLS-1$
        if (test != null)
        {
            parent = test.getParentTestSuite();

            if (test instanceof SetupTeardownSuite)
            {
                SetupTeardownSuite setupTeardownSuite = (SetupTeardownSuite) test;
                if (setupTeardownSuite.isSetup())
                {
                    // Set-up and tear-down suites use fixed marker strings instead of a number, so
                    // they never read an integer identifier.
                    id = "$$SetupIndex&&"; //$NON-NLS-1$
                }
                else
                {
                    id = "$$TeardownIndex&&"; //$NON-NLS-1$
                }
            }
            else
            {
                // The pattern pads to at least ten digits, so 42 becomes "0000000042"; larger
                // values keep all their digits and are not cut.
                id = new DecimalFormat("0000000000").format(test.getTestIdentifierData().getIntegerIdentifierUniqueWithinBaseLocation()); //$NON-NLS-1$
            }
        }
        else
        {
            // A null test is logged and still returns the default ten zeros, with no prefix,
            // because parent stays null.
            Logger.getLogger().error("Unexpected null test!"); //$NON-NLS-1$
        }
        if (parent != null)
        {
            id = getInternalId(parent) + '#' + id;
        }
        return id;
    }

    /**
     * Only the suite's direct getTests() children are checked, not set-ups, tear-downs or nested
     * suites. Only a ToolTest whose tool is a BrowserFunctionalTestingTool counts. The loop stops
     * at the first match, and a null suite gives false.
     */
    public static boolean isBrowserTestTestSuite(TestSuite testSuite)
    {

        boolean result = false;

        if (testSuite != null)
        {

            // get all the tests in the testsuite
            List<Test> childrenTests = testSuite.getTests();
            Iterator<Test> it = childrenTests.iterator();

            // loop through tests and look for a tooltest with the
            // browserfunctionaltestingtool
            // if a valid browserfunctionaltestingtool was found, set result to true
            // and exit the loop
            while (!result && it.hasNext())
            {
                Test test = it.next();
                if (test instanceof ToolTest)
                {
                    Tool tool = ((ToolTest) test).getTool();
                    if (tool instanceof BrowserFunctionalTestingTool)
                    {
                        // we have found a valid browserfunctionaltestingtool
                        result = true;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Determine if a TestSuite has an immediate
     * child TestSuite containing only navigate=false
     * browser functional testing tools.
     * 
     * @param suite The test suite.
     * @return Should this TestSuite be rooted.
     */
    private static boolean isParentOfSuiteWithNoNavigateBrowserTests(TestSuite suite)
    {
        boolean isParentOfSuiteWithNoNavigate = false;
        if (suite != null)
        {
            List<Test> tests = suite.getTests();
            Iterator<Test> it = tests.iterator();
            // Only direct child suites in getTests() are examined, and the loop ends at the first
            // child that qualifies.
            while (!isParentOfSuiteWithNoNavigate && it.hasNext())
            {
                Test test = it.next();
                if (test instanceof TestSuite)
                {
                    isParentOfSuiteWithNoNavigate = isSuiteWithOnlyNonNavigateBrowserTests((TestSuite) test);
                }
            }
        }
        return isParentOfSuiteWithNoNavigate;
    }

    /**
     * Determine if a TestSuite only has navigate=false
     * browser functional testing tools.
     * 
     * @param suite The test suite.
     * @return Does the TestSuite only have navigate=false tools.
     */
    private static boolean isSuiteWithOnlyNonNavigateBrowserTests(TestSuite suite)
    {
        boolean isTestSuiteWithOnlyNonNavigate = false;
        if (suite != null)
        {
            // Browser tools are gathered from the whole subtree, including set-ups and tear-downs.
            // An empty list leaves the result false, so a suite without browser tools never
            // qualifies.
            List<BrowserFunctionalTestingTool> browserTools = getBrowserTools(suite);
            if (!browserTools.isEmpty())
            {
                boolean sawNavigate = false;
                Iterator<BrowserFunctionalTestingTool> it = browserTools.iterator();
                while (!sawNavigate && it.hasNext())
                {
                    BrowserFunctionalTestingTool tool = it.next();
                    // Once a navigating tool is seen the loop exits. Tools with navigate flags
                    // false, false give true; false, true give false.
                    sawNavigate |= tool.isNavigate();
                }
                isTestSuiteWithOnlyNonNavigate = !sawNavigate;
            }
        }
        return isTestSuiteWithOnlyNonNavigate;
    }

    public static boolean isRootBrowserTestTestSuite(TestSuite ts)
    {

        if (ts != null)
        {
            // Unlike the candidate check, a browser tool anywhere in the subtree counts here. The
            // parent is passed so that this suite itself is not tested against the ancestor
            // condition.
            if (TestUtil.containsBrowserTest(ts) && !ancestorIsSelectable(ts.getParentTestSuite()))
            {
                return true;
            }
            return false;
        }
        else
        {
            return false;
        }
    }

    public static TestSuite getRootBrowserTestTestSuite(Branch branch)
    {
        if (branch != null)
        {
            // Looks up the TestSuite that owns the branch through BranchUtil.
            TestSuite owner = (TestSuite) BranchUtil.getBranch(branch, TestSuite.class);
            if (owner != null)
            {
                if (isRootBrowserTestTestSuite(owner))
                {
                    return owner;
                }
                else
                {
                    // Climbs one suite at a time until a root is found; climbing past the top
                    // suite gives null.
                    return getRootBrowserTestTestSuite(owner.getParentTestSuite());
                }
            }
        }
        return null;
    }

    /**
     * Does the test contain any browser functional testing tools.
     * 
     * @param test The test to search.
     * @return Whether at least one browser tool was found.
     */
    public static boolean containsBrowserTest(Test test)
    {
        // Builds the full recursive list even though only its non-emptiness is used.
        List<BrowserFunctionalTestingTool> browserTools = getBrowserTools(test);
        if (browserTools.size() > 0)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * The order is depth-first: set-ups, then tests, then tear-downs.
     * updateBrowserToolsAfterRecording pairs tools by this order. A null test or any other Test
     * type yields an empty list.
     */
    public static List<BrowserFunctionalTestingTool> getBrowserTools(Test test)
    {
        List<BrowserFunctionalTestingTool> browserTools = new ArrayList<BrowserFunctionalTestingTool>();
        if (test instanceof ToolTest)
        {
            Tool tool = ((ToolTest) test).getTool();
            if (tool instanceof BrowserFunctionalTestingTool)
            {
                browserTools.add((BrowserFunctionalTestingTool) tool);
            }
        }
        else if (test instanceof TestSuite)
        {
            TestSuite suite = (TestSuite) test;
            browserTools.addAll(getBrowserTools(suite.getSetUps()));
            browserTools.addAll(getBrowserTools(suite.getTests()));
            browserTools.addAll(getBrowserTools(suite.getTearDowns()));
        }

        return browserTools;
    }

    /**
     * The list must not be null, since the for-each dereferences it.
     */
    private static List<BrowserFunctionalTestingTool> getBrowserTools(List<Test> tests)
    {
        List<BrowserFunctionalTestingTool> browserTools = new ArrayList<BrowserFunctionalTestingTool>();
        for (Test test : tests)
        {
            browserTools.addAll(TestUtil.getBrowserTools(test));
        }
        return browserTools;
    }

    public static List<ToolTest> getBrowserTests(Test test)
    {
        List<ToolTest> browserTests = new ArrayList<ToolTest>();

        List<BrowserFunctionalTestingTool> browserTools = getBrowserTools(test);

        for (BrowserFunctionalTestingTool tool : browserTools)
        {
            // get the toolTest
            ToolTest toolTest = null;
            if (tool instanceof Branch)
            {
                // Maps each tool back to its enclosing ToolTest through BranchUtil. A tool that is
                // not a Branch, or that has no such ancestor, is reported through
                // AppLogger.firewall and left out of the result.
                toolTest = (ToolTest) BranchUtil.getBranch((Branch) tool, ToolTest.class);
            }
            if (toolTest != null)
            {
                browserTests.add(toolTest);
            }
            else
            {
                AppLogger.firewall("Tool should have a parent ToolTest");
            }
        }

        return browserTests;
    }

    /**
     * Return whether this TestSuite should be rooted or not. To determine this we 
     * check whether any ancestor is a rooting candidate. If one is, then this 
     * should not be rooted. Otherwise we check
     * whether this suite should be rooted.
     * </p>
     * Any TestSuite containing a browser in it or TestSuite contains a child TestSuite
     * which contains only navigate=false browsers should be rooted.
     * 
     * @param suite The TestSuite being rooted
     * @return Should this TestSuite be rooted.
     */
    public static boolean isImmediateRootBrowserTestSuite(TestSuite suite)
    {
        // The suite must not be null, because its parent is read without a check. This method uses
        // the candidate test, which looks at direct children only, not containsBrowserTest.
        boolean isImmediateRootBrowserTestSuite = isImmediateRootBrowserTestSuiteCandidate(suite);

        TestSuite parent = suite.getParentTestSuite();
        while (parent != null && isImmediateRootBrowserTestSuite)
        {
            // Any ancestor that is a candidate disqualifies this suite, and the loop stops as soon
            // as the result turns false.
            isImmediateRootBrowserTestSuite &= !isImmediateRootBrowserTestSuiteCandidate(parent);
            parent = parent.getParentTestSuite();
        }
        return isImmediateRootBrowserTestSuite;
    }

    /**
     * @param suite The TestSuite being rooted
     * @return Should this TestSuite be rooted.
     */
    private static boolean isImmediateRootBrowserTestSuiteCandidate(TestSuite suite)
    {
        if (isBrowserTestTestSuite(suite) || isParentOfSuiteWithNoNavigateBrowserTests(suite))
        {
            return true;
        }
        return false;
    }

    /**
     * The suite passed in is checked before its ancestors, so callers pass the parent to exclude
     * the suite itself. The condition matches isImmediateRootBrowserTestSuiteCandidate, and
     * reaching a null parent ends the recursion with false.
     */
    public static boolean ancestorIsSelectable(TestSuite ts)
    {
        if (ts == null)
        {
            return false;
        }
        if (TestUtil.isBrowserTestTestSuite(ts) || TestUtil.isParentOfSuiteWithNoNavigateBrowserTests(ts))
        {
            return true;
        }
        boolean ret = ancestorIsSelectable(ts.getParentTestSuite());
        return ret;
    }

    public static boolean containsOldPathTest(Test test)
    {
        boolean ret = false;

        // Only getTests() is searched, not set-ups or tear-downs, and the search stops at the
        // first match.
        if (test instanceof TestSuite)
        {
            List<Test> tests = ((TestSuite) test).getTests();
            Iterator<Test> it = tests.iterator();
            while (it.hasNext() && !ret)
            {
                ret |= TestUtil.containsOldPathTest(it.next());
            }
        }
        else if (test instanceof ToolTest)
        {
            Tool tool = ((ToolTest) test).getTool();
            if (tool instanceof ToolReference)
            {
                // Exactly one level of ToolReference is unwrapped before the TestPathTool check.
                tool = ((ToolReference) tool).getTool();
            }
            ret = (tool instanceof TestPathTool);
        }

        return ret;
    }

    public static void stripBrowserTypeTestLogicVariable(Test test)
    {
        // The match ignores case, so "browsertype" is removed too. Only the given suite's own
        // variables are touched, never those of child suites.
        final String NL_BROWSER_TYPE = "BrowserType"; //$NON-NLS-1$
        if (test instanceof TestSuite)
        {
            List<TestLogicVariable> vars = ((TestSuite) test).getTestLogicVariables();
            for (Iterator<TestLogicVariable> it = vars.iterator(); it.hasNext();)
            {
                TestLogicVariable variable = it.next();
                if (variable.getName().equalsIgnoreCase(NL_BROWSER_TYPE))
                {
                    // Removal goes through Iterator.remove on the list from getTestLogicVariables,
                    // so that list must support removal. Removing inside a for-each would throw
                    // ConcurrentModificationException instead.
                    it.remove();
                }
            }
        }
    }

    /**
     * Joins, in fixed order, the parts that StringUtil.hasContent accepts, separated by "; ". It
     * returns null when none qualify. For example, ("rows 1-3", null, "login") gives "rows 1-3;
     * login".
     */
    public static String createIterationDescription(String dataSourceDescription, String browserName, String testLogicDescription)
    {
        String ret = null;
        if (StringUtil.hasContent(dataSourceDescription))
        {
            ret = dataSourceDescription;
        }
        if (StringUtil.hasContent(browserName))
        {
            if (ret != null)
            {
                ret += "; "; //$NON-NLS-1$
                ret += browserName;
            }
            else
            {
                ret = browserName;
            }
        }
        if (StringUtil.hasContent(testLogicDescription))
        {
            if (ret != null)
            {
                ret += "; "; //$NON-NLS-1$
                ret += testLogicDescription;
            }
            else
            {
                ret = testLogicDescription;
            }
        }

        return ret;
    }

    public static String getBrowserName(Branch branch, BatchContext batchContext)
    {
        String browserName = null;
        // Uses the BrowserNameProvider that BranchUtil finds for the branch; if none is found the
        // result is null.
        BrowserNameProvider provider = (BrowserNameProvider) BranchUtil.getBranch(branch, BrowserNameProvider.class);
        if (provider != null)
        {
            browserName = provider.getBrowserName(batchContext);
        }
        return browserName;
    }

    /**
     * Searches depth-first through set-ups, then tests, then tear-downs, and returns the first
     * non-suite found. A suite whose subtree holds only empty suites gives null, and a non-suite,
     * including null, is returned as it is.
     */
    public static Test attemptFindFirstTest(Test theTest)
    {
        if (theTest instanceof TestSuite)
        {
            TestSuite theSuite = (TestSuite) theTest;
            Test foundTest;
            foundTest = attemptFindFirstTestChildren(theSuite.getSetUps());
            if (foundTest != null)
            {
                return foundTest;
            }
            foundTest = attemptFindFirstTestChildren(theSuite.getTests());
            if (foundTest != null)
            {
                return foundTest;
            }
            foundTest = attemptFindFirstTestChildren(theSuite.getTearDowns());
            if (foundTest != null)
            {
                return foundTest;
            }
            return null;
        }
        else
        {
            return theTest;
        }
    }

    private static Test attemptFindFirstTestChildren(List<Test> tests)
    {
        // A null list is treated as empty.
        if (tests != null)
        {
            for (Iterator iterator = tests.iterator(); iterator.hasNext();)
            {
                Test childTest = (Test) iterator.next();
                Test firstTestForChild = TestUtil.attemptFindFirstTest(childTest);
                if (firstTestForChild != null)
                {
                    return firstTestForChild;
                }
            }
        }
        return null;
    }

    public static void updateBrowserToolsAfterRecording(TestSuite dataAcceptor, TestSuite dataProvider)
    {
        List<BrowserFunctionalTestingTool> oldBrowserTools = getBrowserTools(dataProvider);
        List<BrowserFunctionalTestingTool> newBrowserTools = getBrowserTools(dataAcceptor);

        // Pairs tools by position in getBrowserTools order. Provider tools [A, B] and acceptor
        // tools [X, Y] give X A's recorded data and Y B's. If the counts differ, nothing is copied
        // at all.
        if (oldBrowserTools.size() == newBrowserTools.size())
        {
            //just go through in order and reset the newTool to the old one.
            //as the order is provided by the tests list, which should be based on the 
            //order in the testlogic, we need to loop through them in the order we find them.

            for (int i = 0; i < oldBrowserTools.size(); i++)
            {
                BrowserFunctionalTestingTool oldTool = oldBrowserTools.get(i);
                BrowserFunctionalTestingTool newTool = newBrowserTools.get(i);
                newTool.copyRecordedData(oldTool);
            }
        }
    }

    public static List<SingleIterableParameter> getSingleIterableParameters(IterableParameterSet provider)
    {
        List<SingleIterableParameter> ret = new ArrayList<SingleIterableParameter>();
        // Flattens nested parameter sets depth-first into one list that keeps their order.
        TestUtil.getSingleIterableParameters(provider, ret);
        return ret;
    }

    /**
     * Appends into the caller's list rather than returning new lists at each level. Parameters
     * that are neither single nor sets are ignored.
     */
    private static void getSingleIterableParameters(IterableParameterSet set, List<SingleIterableParameter> collection)
    {
        List<IterableParameter> params = set.getIterableParameters();
        for (IterableParameter param : params)
        {
            if (param instanceof SingleIterableParameter)
            {
                collection.add((SingleIterableParameter) param);
            }
            else if (param instanceof IterableParameterSet)
            {
                TestUtil.getSingleIterableParameters((IterableParameterSet) param, collection);
            }
        }
    }
}
