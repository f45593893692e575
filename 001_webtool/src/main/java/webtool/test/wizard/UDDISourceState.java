/*
 * Represents the UDDI choice in the test suite wizard. It owns a fresh UDDIProperties for the
 * setup panel to fill, and on execute it hands the model a CreateFromUDDIOptions built from it. It
 * can move on to the governance options state, or finish, once an endpoint is set and the result
 * limit is within range.
 */
package webtool.test.wizard;

import com.ellelia.gui.WizardModelState;
import com.ellelia.util.StringUtil;

import java.util.Arrays;
import java.util.List;

import webtool.test.TestConstants;

/**
 * Represent the testing case source from UDDI.
 *
 */
public class UDDISourceState extends WizardModelState {
  
  //
  // Constants
  //
  private static final String NL_ICON_NAME = "UDDI";
  private static final String NL_NAME = "UDDI";

  private static final String STR_DESCRIPTION = TestConstants.get("from.uddi");
  
  //
  // Members
  //
  private TestSuiteWizardModel model;
  private UDDIProperties uddiProperties;

  
  //
  // Implementation
  //
  
  /** Constructs a default state. */
  public UDDISourceState() {
  }

  
  /** Constructs the state. */
  public UDDISourceState(TestSuiteWizardModel model, WizardModelState previousState) {
    super(previousState);

    this.model = model;
    setIconName(NL_ICON_NAME);
    
    uddiProperties = new UDDIProperties();
  }


  public String getName() {
    return NL_NAME;
  }


  public String getDescription() {
    return STR_DESCRIPTION;
  }


  public boolean canFinish() {
    // Finishing has the same condition as moving next.
    return this.hasNext();
  }


  public void execute() {
    super.execute();
    // The options are built from the properties as they are at execute time, so edits must be
    // applied before this runs.
    model.setSourceOptions(new CreateFromUDDIOptions(uddiProperties));
  }


  public void finish() {
    model.finish();
  }


  public WizardModelState getNext() {
    return model.getGovernanceOptionsState();
  }


  public boolean hasNext() {
   // Needs a non-empty registry endpoint and a max results value from 1 to 100 inclusive; for
   // example, 100 passes, while 0 and 101 fail.
   if (StringUtil.hasContent(uddiProperties.getEndpointProperties().getRegistryEndpoint()) 
       && uddiProperties.getMaxResults() > 0 && uddiProperties.getMaxResults() < 101) {
     return true;
   }
   else {
     return false;
   }
  }


  public UDDIProperties getUddiProperties() {
    return uddiProperties;
  }


  public List<String> getFeatureSet() {
    return Arrays.asList(new String[] { "soa" });
  }

  public String getHelpContextId() {
    return "soatest_uddi_context_id";
  }
}
