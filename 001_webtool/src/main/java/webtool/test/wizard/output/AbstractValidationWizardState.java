/*
 * Serves as the first page of tool-test validation. The constructor adds its branches: always a
 * value-assertion page, a diff page when the subclass allows it, and an XML validator page only
 * when the tool's output tree holds no XMLChecker tool under an output provider. The search for
 * that checker walks output providers and their outputs, using hasXMLValidator and
 * hasXMLValidator2 in turn.
 */
package webtool.test.wizard.output;

import com.ellelia.gui.BranchingWizardModelState;
import com.ellelia.tool.OutputProvider;
import com.ellelia.tool.OutputProviderProvider;
import com.ellelia.tool.Tool;
import com.ellelia.tool.ToolDescriptor;
import com.ellelia.util.Branch;

import java.util.Iterator;

import webtool.test.ToolTest;

public abstract class AbstractValidationWizardState extends BranchingWizardModelState {

  private static final String STR_NAME = ValidationWizardConstants.get("output.wizard.state.name");

  private static final String STR_DESCRIPTION = ValidationWizardConstants.get("output.wizard.state.description");

  private static final String NL_XML_CHECKER_CLASS = "webtool.wsdl.xml.XMLChecker";

  /** The name of the icon */
  private static final String NL_ICON_NAME = "ValidateResponse";

  public AbstractValidationWizardState(ToolTestValidationWizardContext context) {
    // The value-assertion branch is added first and without any condition.
    nextStates.add(createValidationState(context));

    ToolTest toolTest = context.getToolTest();
    if (shouldAddDiffWizardState(toolTest)) {
      nextStates.add(createDiffWizardState(context));
    }

    // The tool is passed as a plain Object because the search accepts providers of providers,
    // single providers or anything else, which counts as having no validator.
    if (!hasXMLValidator(toolTest.getTool())) {
    	nextStates.add(createValidatorWizardState(context.getToolTest()));
    }
    
    setIconName(NL_ICON_NAME);
  }

  /**
   * A "template" method for making the model generic without using any
   * Java-style templatity.
   */
  protected abstract AbstractDiffWizardState createDiffWizardState(ToolTestValidationWizardContext context);
  protected abstract AbstractValueAssertionValidationState createValidationState(ToolTestValidationWizardContext context);
  protected abstract AbstractXMLValidatorWizardState createValidatorWizardState(ToolTest toolTest);

  public String getName() {
    return STR_NAME;
  }

  public String getDescription() {
    return STR_DESCRIPTION;
  }
  
  // Controls whether the diff page is offered for the given test.
  protected  abstract boolean shouldAddDiffWizardState(ToolTest test);

  private boolean hasXMLValidator(Object tool) {
  	// Every provider is checked even after a match; the result is true if any of them has the
  	// validator.
  	boolean ret = false;
  	
  	if (tool instanceof OutputProviderProvider) {
  	OutputProviderProvider opp = (OutputProviderProvider)tool;
  	for (Iterator it = opp.getOutputProviders(); it.hasNext(); ) {
  		if (hasXMLValidator2((OutputProvider)it.next())) {
  			ret = true;
  		}
  	}
  } else if (tool instanceof OutputProvider) {
  	OutputProvider op = (OutputProvider)tool;
  	ret = hasXMLValidator2((OutputProvider)op);
 }
 	
 	return ret;
  }

  private boolean hasXMLValidator2(OutputProvider op) {
  	boolean ret = false;
  	// Iterate over the outputs as well
	for (Iterator it = op.getOutputs(); it.hasNext();) {
		Object obj = it.next();
		if (hasXMLValidator(obj)) {
			ret = true;
		}
	}
  	
	if (op instanceof Tool) {
		ToolDescriptor td = ((Tool) op).getDescriptor();

		if (td != null) {
			Class describedClass = td.getDescribedClass();

			// Matches by fully qualified class name, so the checker class itself is never loaded
			// here. The provider counts only if its parent branch is an output provider, which is
			// how a checker attached to an output is recognised.
			if (describedClass != null
					&& NL_XML_CHECKER_CLASS.equals(describedClass.getName())) {
				Branch branch = op.getParentBranch();

				if (branch instanceof OutputProvider) {
					ret = true;
				}
			}
		}
	}
  	
  	return ret;
  }

  public String getHelpContextId() {
    // A fixed help id, shared with the rest of the response validation pages.
    return "soatest_response_validation_context_id";
  }
}
