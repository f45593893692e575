/*
 * A base wizard step for scan actions that builds and caches a ready-reporting container. It
 * enables Finish only while a scan state is current and its container is ready. Next additionally
 * needs a following state from getNext. Subclasses can reach the cached container through the
 * protected field.
 */
package webtool.gui.welcome;

import com.ellelia.gui.WizardModelState;
import com.ellelia.gui.wizard.ReadyProvidingContainer;
import com.ellelia.gui.wizard.WizardContainer;
import com.ellelia.gui.wizard.WizardContainerFactory;
import com.ellelia.util.AppLogger;

import webtool.app.WebtoolConstants;

public abstract class AbstractScanActionState
  extends WizardModelState
{
  private static final String NL_ICON_NAME = "TestFunctionality";
  private static final String STR_NAME = WebtoolConstants.get("scan.resource");
  
  private static final String STR_DESCRIPTION = WebtoolConstants.get("scan.resource.description");
  
  /**
   * Null until createContainer succeeds; isReady treats null as not ready.
   */
  protected ReadyProvidingContainer container;
  
  public AbstractScanActionState()
  {
    // The literal matches NL_ICON_NAME.
    setIconName("TestFunctionality");
  }
  
  public String getName()
  {
    return STR_NAME;
  }
  
  public String getDescription()
  {
    return STR_DESCRIPTION;
  }
  
  public boolean canFinish()
  {
    // Both conditions are needed, so a ready container does not enable Finish while another kind
    // of state is current.
    if (((this.wizardModel.getCurrentState() instanceof AbstractScanActionState)) && (isReady())) {
      return true;
    }
    return false;
  }
  
  public WizardContainer createContainer(WizardContainerFactory aWizardContainerFactory)
  {
    if (this.container == null)
    {
      // This local variable shadows the field. Only the cast result is stored in the field.
      WizardContainer container = super.createContainer(aWizardContainerFactory);
      if ((container instanceof ReadyProvidingContainer)) {
        this.container = ((ReadyProvidingContainer)container);
      } else {
        AppLogger.firewall("Expected ReadyProvidingContainer but got " + container.getClass());
      }
    }
    return this.container;
  }
  
  public boolean hasNext()
  {
    // Unlike canFinish, this does not check the current state, but it does need a following step.
    if ((isReady()) && (getNext() != null)) {
      return true;
    }
    return false;
  }
  
  public boolean isReady()
  {
    if ((this.container != null) && (this.container.isReady())) {
      return true;
    }
    return false;
  }
  
  public String getHelpContextId()
  {
    // No help context is given for scan steps.
    return null;
  }
}
