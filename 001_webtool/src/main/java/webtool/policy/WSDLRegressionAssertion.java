/*
 * Supplies a fixed WSDL regression assertion for a policy configuration; it can be enabled or
 * disabled but never edited or removed. It shows the Diff icon, is listed under "Maintainability &
 * Reusability" and has an empty help string. It converts to and from a TestDescriptor named "WSDL
 * Regression" that carries only the enabled flag.
 */
package webtool.policy;

import com.ellelia.policy.TestDescriptor;
import com.ellelia.util.AppLogger;

import java.util.Vector;

import javax.swing.Icon;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;

public class WSDLRegressionAssertion extends PolicyConfigurationAssertion {

    // icons

    private static final String NL_ICON_WSDL_REGRESSION = "Diff";

    // strings

    private static final String STR_WSDL_REGRESSION = WebtoolConstants
            .get("get.wsdl.and.diff");

    private static final String STR_WSDL_REGRESSION_DESCRIPTION = WebtoolConstants
            .get("wsdl.must.be.tested.for.regressions");

    public WSDLRegressionAssertion(PolicyConfiguration policyConfig) {
        // The descriptor holds only the enabled flag, so asset type 2 and the artifact lock come
        // from this constructor on every rebuild.
        super(policyConfig, 2);
        lockArtifact(true);
    }

    // overrides

    public Icon getIcon() {
        Icon icon = WebtoolApp.getWebtoolApp().getIcon(NL_ICON_WSDL_REGRESSION);
        // A missing icon is logged, and null is still returned to the caller.
        if (icon == null)
            AppLogger.firewall("missing icon: " + NL_ICON_WSDL_REGRESSION);
        return icon;
    }

    public boolean removable() {
        return false;
    }

    public void edit() {
    }

    public boolean editable() {
        return false;
    }

    public String getBriefDescription() {
        return STR_WSDL_REGRESSION + " - " + STR_WSDL_REGRESSION_DESCRIPTION;
    }

    public Vector getCategories() {
        Vector cats = new Vector(1);
        cats.add("Maintainability & Reusability");
        return cats;
    }

    public String getHelp() {
        return "";
    }

    public String getName() {
        return STR_WSDL_REGRESSION;
    }

    //
    // for configuration packager
    //

    public TestDescriptor getTestDescriptor() {
        TestDescriptor td = new TestDescriptor();
        td.setToolName("WSDL Regression");
        td.putProperty("enabled", new Boolean(isEnabled()).toString());
        return td;
    }

    public static Vector createFromTestDescriptor(
            PolicyConfiguration policyConfig, TestDescriptor td) {
        Vector newAssertions = new Vector(1);
        // The tool name must match exactly, case included. A mismatch yields an empty vector
        // rather than null, so the literal must stay equal to the one in getTestDescriptor.
        if (td.getToolName().equals("WSDL Regression")) {
            WSDLRegressionAssertion newAssertion = null;
            newAssertion = new WSDLRegressionAssertion(policyConfig);
            if (newAssertion != null) {
                newAssertion.setEnabled(td.isEnabled());
                newAssertions.add(newAssertion);
            }
        }
        return newAssertions;
    }

}
