/*
 * Policy assertion for the WS-I check that cannot be removed or edited and has its artifact locked
 * when built, so only its enabled flag varies. getTestDescriptor writes that flag into a
 * descriptor under the tool name NL_WSI. createFromTestDescriptor reads such a descriptor back
 * into a Vector holding one new assertion, so the two calls form a round trip keyed by that name.
 */
package webtool.policy;

import com.ellelia.policy.TestDescriptor;
import com.ellelia.util.AppLogger;

import java.util.Vector;

import javax.swing.Icon;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;

/*
 * This class implements PolicyConfigurationAssertion for the WS-I
 * interoperability check.
 */
public class WSIAssertion extends PolicyConfigurationAssertion {
    /**
     * Used as the descriptor tool name, the icon key and the display name;
     * createFromTestDescriptor matches descriptors by exact equality with this string, so changing
     * it stops older descriptors from being read back.
     */
    private static final String NL_WSI = "WS-I";
    private static final String STR_WSI_INTEROPERABILITY =
        WebtoolConstants.get("ws.i.interop.check");
    // ~ Constructors ...................................................................................................................

    public WSIAssertion(PolicyConfiguration policyConfig) {
        super(policyConfig, 2);
        // The tree node's popup menu checks artifactLocked() before it offers an artifact submenu
        // for an assertion.
        lockArtifact(true);
    }

    // ~ Methods ........................................................................................................................

    /*
     * @return Icon for this assertion
     */
    @Override
    public Icon getIcon() {
       
        Icon icon = WebtoolApp.getWebtoolApp().getIcon(NL_WSI);
        // A missing icon is only logged and null is still returned, so the tree row for this
        // assertion shows no icon instead of failing.
        if (icon == null) { AppLogger.firewall("missing icon: " + NL_WSI); }
        return icon;
    }

    @Override
    public boolean removable() {
        // Returning false means the tree node's popup menu shows no Remove item for this
        // assertion.
        return false;
    }

    @Override
    public void edit() {
    }

    @Override
    public boolean editable() {
        // Returning false keeps the Edit item out of the popup menu, which is why edit() can stay
        // empty.
        return false;
    }

    /*
     * @return A short description of the assertion's action
     */
    @Override
    public String getBriefDescription() {
        return STR_WSI_INTEROPERABILITY;
    }

    /*
     * @return The categories this assertion belongs to
     * @see webtool.policy.PolicyConfigurationAssertion#getCategories()
     */
    @Override
    public Vector getCategories() {
        // A new Vector is built on each call, so a caller may change it without affecting later
        // calls.
        Vector cats = new Vector(1);
        cats.add("Adopted WS-*");
        return cats;
    }

    @Override
    public String getHelp() {
    	return "wsi.htm";
    }

    @Override
    public String getName() {
        return NL_WSI;
    }

    /**
     * @return The properties used to configure the WS-I test
     */
    @Override
    public TestDescriptor getTestDescriptor() {
        TestDescriptor td = new TestDescriptor();
        td.setToolName(NL_WSI);
        // The enabled state is stored as the text "true" or "false"; createFromTestDescriptor
        // restores it through td.isEnabled().
        td.putProperty("enabled", new Boolean(isEnabled()).toString());
        return td;
    }

    /**
     * @return A Vector of WS-I assertions created from a TestDescriptor
     */
    public static Vector createFromTestDescriptor(PolicyConfiguration policyConfig, TestDescriptor td) {
        Vector newAssertions = new Vector(1);
        // A descriptor for any other tool yields an empty Vector rather than null, so callers can
        // loop over the result without a check.
        if (td.getToolName().equals(NL_WSI)) {
            WSIAssertion newAssertion = new WSIAssertion(policyConfig);
            if (newAssertion != null) {
                newAssertion.setEnabled(td.isEnabled());
                newAssertions.add(newAssertion);
            }
        }
        return newAssertions;
    }
}
