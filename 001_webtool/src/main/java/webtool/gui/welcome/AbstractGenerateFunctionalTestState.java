/*
 * A wizard step that keeps one AjaxTestConfiguration and can put a JUnit generation step at the
 * front of its next states. It builds its container once and caches it. Next and Finish are
 * enabled only while a functional-test state is current and the cached container reports ready.
 * Subclasses supply finish() to act on the collected configuration.
 */
package webtool.gui.welcome;

import com.ellelia.gui.WizardModel;
import com.ellelia.gui.WizardModelState;
import com.ellelia.gui.wizard.ReadyProvidingContainer;
import com.ellelia.gui.wizard.WizardContainer;
import com.ellelia.gui.wizard.WizardContainerFactory;
import com.ellelia.util.AppLogger;

import java.util.Arrays;
import java.util.List;

import webtool.app.WebtoolConstants;

public abstract class AbstractGenerateFunctionalTestState extends WizardModelState {

  private static final String NL_ICON_NAME = "AjaxTool";
  
  private static final String STR_NAME = WebtoolConstants.get("create.functional.tests.with.ajax");
  
  private static final String STR_DESCRIPTION = WebtoolConstants.get("create.functional.tests.with.ajax.description");


  /**
   * Cached by createContainer and reused on later calls. It stays null when the factory result is
   * not a ReadyProvidingContainer, and canFinish and hasNext then return false.
   */
  private ReadyProvidingContainer panel;

  private final AjaxTestConfiguration config;

  public AbstractGenerateFunctionalTestState(final WizardModel aModel, 
      boolean includeJUnitStep, AjaxTestConfiguration config) {
    setWizardModel(aModel);
    setIconName(NL_ICON_NAME);
    this.config = config;
    if (includeJUnitStep) {
      // Inserted at index 0 so that getNext returns the JUnit step ahead of any states already
      // queued. It shares the same config object, so both steps read and write one set of values.
      this.nextStates.add(0, new JunitGenerationWizardState(config));
    }
  }

  public abstract void finish();

  public boolean canFinish() {
    // Uses the same rule as hasNext, so Next and Finish are always enabled together.
    if (((this.wizardModel.getCurrentState() instanceof AbstractGenerateFunctionalTestState)) 
        && (this.panel != null)) {
      return this.panel.isReady();
    }
    return false;
  }

  public WizardContainer createContainer(final WizardContainerFactory aWizardContainerFactory) {
    if (this.panel == null) {
      WizardContainer container = super.createContainer(aWizardContainerFactory);
      if (container instanceof ReadyProvidingContainer) {
        this.panel = (ReadyProvidingContainer)container;
      } else {
        // The panel stays null here and null is returned, so the next call tries to create the
        // container again.
        AppLogger.firewall("Expected ReadyProvidingContainer but got " + container.getClass()); 
      }
    }
    return this.panel;
  }

  public String getName() {
    return STR_NAME;
  }

  public String getDescription() {
    return STR_DESCRIPTION;
  }

  public WizardModelState getNext() {
    // Only the first queued state is ever offered as the next step; null when none is queued.
    if (this.nextStates.size() > 0) {
      return (WizardModelState)this.nextStates.get(0);
    }
    return null;
  }

  public boolean hasNext() {
    if (((this.wizardModel.getCurrentState() instanceof AbstractGenerateFunctionalTestState)) 
        && (this.panel != null)) {
      return this.panel.isReady();
    }
    return false;
  }

  public AjaxTestConfiguration getConfig() {
    return config;
  }
  
  public String getHelpContextId() {
    return "soatest_record_web_context_id";
  }
  
  public List<String> getFeatureSet() {

    // A new list is built on each call, so callers get a fresh list every time.
    return Arrays.asList(new String[] {"web", "virt"});
  }
}
