/*
 * Checks the structure strings of a suite that holds a plain test, a reference to another suite
 * and a nested suite. Each level adds "Test Suite: name", "Test Suite Reference: name" or "Test N:
 * name" with a one-based position. Tests reached through the reference carry the referring suite's
 * path, even though the target suite was built with no parent.
 */
package webtool.test;

import com.ellelia.api.Context;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.RedirectionConsumer;
import com.ellelia.tool.Redirector;
import com.ellelia.tool.ToolUsable;
import com.ellelia.util.RelativeLocation;

import org.junit.Assert;

public final class TestStructureTest {

    @org.junit.Test
    public void testGetTestStructureForTestSuiteReference() {
        final TestSuite root = new TestSuite("root", null);
        root.addTest(createToolTest("rootTest", root));

        final TestSuite targetScenario = new TestSuite("target", null);
        targetScenario.addTest(createToolTest("targetTest", targetScenario));

        // Added second, so it is index 1 below; it is cast to TestSuite to reach the target's
        // tests.
        final TestSuiteReference ref = new TestSuiteReference((RelativeLocation) null, targetScenario, root);
        root.addTest(ref);

        final TestSuite sub = new TestSuite("sub", root);
        sub.addTest(createToolTest("subTest", sub));
        root.addTest(sub);

        Assert.assertEquals("Test Suite: root", root.getTestStructure());
        Assert.assertEquals("Test Suite: root, Test 1: rootTest", root.getTest(0).getTestStructure());
        Assert.assertEquals("Test Suite: root, Test Suite Reference: target", root.getTest(1).getTestStructure());
        Assert.assertEquals("Test Suite: root, Test Suite Reference: target, Test 1: targetTest", ((Test) ((TestSuite) root.getTest(1))
                .getTests().get(0)).getTestStructure());
        Assert.assertEquals("Test Suite: root, Test Suite: sub", root.getTest(2).getTestStructure());
        Assert.assertEquals("Test Suite: root, Test Suite: sub, Test 1: subTest", 
                ((TestSuite) root.getTest(2)).getTest(0).getTestStructure());
    }

    /**
     * Builds a minimal ToolTest whose redirected tool returns null and reports success, which is
     * all the naming checks need.
     */
    private static ToolTest createToolTest(final String name, final TestSuite parent) {
        final RedirectionConsumer consumer = new RedirectionConsumer() {
            @Override
            public Object redirected(final ToolUsable input, final BatchContext batchContext, final Context context)
                    throws InterruptedException {
                return null;
            }

            public boolean isSuccessIndicator() {
                return true;
            }

        };

        return new ToolTest(Redirector.createTool(name, consumer), parent);
    }
}
