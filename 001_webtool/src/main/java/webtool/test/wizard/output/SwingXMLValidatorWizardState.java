/*
 * Adds an XML checker output to the tool test. It scans the ToolManager's registered tool
 * descriptors for the one whose described class has the fully qualified name in
 * NL_XML_CHECKER_CLASS, then creates a new tool from it.
 */
package webtool.test.wizard.output;

import com.ellelia.gui.WizardModelState;
import com.ellelia.tool.OutputProvider;
import com.ellelia.tool.ToolDescriptor;
import com.ellelia.tool.ToolManager;
import com.ellelia.util.AppFeatureProvider;

import java.util.Iterator;

import webtool.test.TestTreeNode;
import webtool.test.ToolTest;

public class SwingXMLValidatorWizardState extends AbstractXMLValidatorWizardState {
    private static final String NL_XML_CHECKER_CLASS = "webtool.wsdl.xml.XMLChecker";

    public SwingXMLValidatorWizardState(WizardModelState previousState, ToolTest toolTest) {
        super(previousState, toolTest);
    }

    /**
     * Every matching descriptor adds an output. Nothing is added when no descriptor matches or
     * when the tool is not an OutputProvider.
     */
    protected void doExecute() {
        ToolManager toolManager = (ToolManager) AppFeatureProvider.getAppFeature(ToolManager.class);
        for (Iterator it = toolManager.getToolDescriptors(); it.hasNext(); ) {
            ToolDescriptor descriptor = (ToolDescriptor) it.next();
            String name = descriptor.getDescribedClass().getName();
            if (name.equals(NL_XML_CHECKER_CLASS)){
                TestTreeNode node = toolTest.getNode();
                if (toolTest.getTool() instanceof OutputProvider){
                    node.addNewOutput((OutputProvider) toolTest.getTool(), descriptor.createTool());
                }
            }
        }
    }
}
