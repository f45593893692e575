package webtool.test;

import com.ellelia.app.App;
import com.ellelia.util.AppFeatureProvider;

import javax.swing.JOptionPane;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.security.test.SecurityOptions;
import webtool.security.test.SecurityTestCreator;

/**
 * Utility for the GUI side of creating security (penetration) tests from the tests of a test
 * suite in the test tree. The work is done by the application's SecurityTestCreator feature;
 * without that feature the option is not offered.
 */
public class SecurityTestCreationUtil
{
    private static final String STR_CREATE_SECURITY_TESTS = WebtoolConstants.get("create.security.tests"); //$NON-NLS-1$

    private SecurityTestCreationUtil()
    {
    }

    /**
     * @return the security test creator of the application, or null if there is none
     */
    private static SecurityTestCreator getCreator()
    {
        return AppFeatureProvider.getAppFeature(SecurityTestCreator.class);
    }

    /**
     * @return true if security tests can be created for the node's test: a security test
     *   creator is available and the test allows it
     */
    public static boolean hasCreateSecurityTestsOption(TestTreeNode node)
    {
        if (node == null || getCreator() == null) {
            return false;
        }
        Object userObject = node.getUserObject();
        return userObject instanceof TestSuite && ((TestSuite) userObject).canCreateSecurityTests();
    }

    /**
     * Asks the user to confirm, then creates security tests for the node's test suite, with
     * all attacks selected (as for a page of a site).
     */
    public static void showCreateSecurityTestsDialog(TestTreeNode node)
    {
        if (!hasCreateSecurityTestsOption(node) || App.isAppLocked()) {
            return;
        }
        TestSuite suite = (TestSuite) node.getUserObject();
        WebtoolApp app = WebtoolApp.getWebtoolApp();
        int choice = JOptionPane.showConfirmDialog(app != null ? app.getWebtoolConsole() : null,
            suite.getName(), STR_CREATE_SECURITY_TESTS, JOptionPane.OK_CANCEL_OPTION,
            JOptionPane.QUESTION_MESSAGE);
        if (choice != JOptionPane.OK_OPTION) {
            return;
        }
        SecurityOptions options = new SecurityOptions(true, true);
        options.setAllMelriRixTests(true);
        getCreator().createPenTests(suite, options);
    }
}
