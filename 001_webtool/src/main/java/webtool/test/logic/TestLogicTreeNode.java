/*
 * Builds the whole tree for a suite's test logics when the root is created. The root holds the
 * TestSuiteLogic; below it come an optional set-up group node, an optional tear-down group node,
 * each listing its TestLogics, and then the suite's main logics as direct children of the root.
 * Only the root is given a suite; group and leaf nodes are built with null and so get no children
 * from init.
 */
package webtool.test.logic;

import java.util.Iterator;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

import webtool.app.WebtoolConstants;
import webtool.test.TestSuite;

public class TestLogicTreeNode
    extends DefaultMutableTreeNode
{
    private static final String STR_SETUP_TESTS =
        WebtoolConstants.get("set.up.tests");
    private static final String STR_TEAR_DOWN_TESTS =
        WebtoolConstants.get("tear.down.tests");

    public static TestLogicTreeNode createRootNode(TestSuite testSuite,
                                                   TestSuiteLogic testSuiteLogic)
    {
        return new TestLogicTreeNode(testSuite, testSuiteLogic);
    }

    /**
     * Private, so nodes are made only by createRootNode and addTestLogics.
     */
    private TestLogicTreeNode(TestSuite testSuite, Object value) {
        super(value);
        init(testSuite);
    }

    private void init(TestSuite testSuite) {
        // Existing children are cleared first, so init rebuilds the node's subtree.
        removeAllChildren();
        if(testSuite != null) {
            List<TestLogic> setupTests = testSuite.getSetupTestLogics();
            // A group node is added only for a non-null, non-empty list; an empty set-up list
            // produces no set-up node.
            if(setupTests != null && setupTests.size() > 0) {
                TestLogicTreeNode setupNode = new TestLogicTreeNode(null,
                    STR_SETUP_TESTS);
                addTestLogics(setupNode, setupTests);
                add(setupNode);
            }
            List<TestLogic> tearDownTests = testSuite.getTearDownTestLogics();
            if(tearDownTests != null && tearDownTests.size() > 0) {
                TestLogicTreeNode tearDownNode = new TestLogicTreeNode(null,
                    STR_TEAR_DOWN_TESTS);
                addTestLogics(tearDownNode, tearDownTests);
                add(tearDownNode);
            }
            // The main logics follow the group nodes, so they appear after them; a null list adds
            // nothing.
            addTestLogics(this, testSuite.getTestLogics());
        }
    }

    private void addTestLogics(TestLogicTreeNode parent, List<TestLogic> tests)
    {
        if(tests != null) {
            Iterator<TestLogic> it = tests.iterator();
            while(it.hasNext()) {
                TestLogic tl = it.next();
                parent.add(new TestLogicTreeNode(null, tl));
            }
        }
    }
}
