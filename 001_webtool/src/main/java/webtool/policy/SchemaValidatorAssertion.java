/*
 * Supplies a fixed schema-validity assertion for a policy configuration; it can be switched on or
 * off but never edited or removed. Its name and description come from string resources. It
 * converts to and from a TestDescriptor named "XML Validator": getTestDescriptor records only the
 * enabled flag, and createFromTestDescriptor rebuilds one assertion when that name matches
 * exactly.
 */
package webtool.policy;

import com.ellelia.policy.TestDescriptor;
import com.ellelia.util.AppLogger;

import java.util.Vector;

import javax.swing.Icon;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;

public class SchemaValidatorAssertion extends PolicyConfigurationAssertion {

    // icons

    private static final String NL_ICON_VALIDATE = "ValidateXML";

    // strings

    private static final String STR_SCEHMA_VALIDITY = WebtoolConstants
            .get("validate.wsdl");

    private static final String STR_SCEHMA_VALIDITY_DESCRIPTION = WebtoolConstants
            .get("wsdl.must.be.well.formed");

    public SchemaValidatorAssertion(PolicyConfiguration policyConfig) {
        // Asset type 2 and the artifact lock are set here, not read from a descriptor. Each
        // rebuilt assertion gets them back only through this constructor.
        super(policyConfig, 2);
        lockArtifact(true);
    }

    // overrides

    public Icon getIcon() {
        Icon icon = WebtoolApp.getWebtoolApp().getIcon(NL_ICON_VALIDATE);
        if (icon == null)
            AppLogger.firewall("missing icon: " + NL_ICON_VALIDATE);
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
        return STR_SCEHMA_VALIDITY + " - " + STR_SCEHMA_VALIDITY_DESCRIPTION;
    }

    public Vector getCategories() {
        Vector cats = new Vector(1);
        cats.add("Adopted WS-*");
        return cats;
    }

    public String getHelp() {
        return "valxml.htm";
    }

    public String getName() {
        return STR_SCEHMA_VALIDITY;
    }

    //
    // for configuration packager
    //

    public TestDescriptor getTestDescriptor() {
        TestDescriptor td = new TestDescriptor();
        td.setToolName("XML Validator");
        td.putProperty("enabled", new Boolean(isEnabled()).toString());
        return td;
    }

    public static Vector createFromTestDescriptor(
            PolicyConfiguration policyConfig, TestDescriptor td) {
        Vector newAssertions = new Vector(1);
        // Any other tool name gives an empty vector, not null. This literal must match the one in
        // getTestDescriptor, or saved settings are not restored.
        if (td.getToolName().equals("XML Validator")) {
            SchemaValidatorAssertion newAssertion = null;
            newAssertion = new SchemaValidatorAssertion(policyConfig);
            if (newAssertion != null) {
                newAssertion.setEnabled(td.isEnabled());
                newAssertions.add(newAssertion);
            }
        }
        return newAssertions;
    }

}
