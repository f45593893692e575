/*
 * Wizard profile state for one deployed component archive. The constructor keeps the deployment
 * output and sets the state's name, a localized description built from that name, and an icon.
 * finish builds a component factory from the output, installs it in the configuration, and then
 * runs the generic profile finish.
 */
package webtool.loadtest.wizard;

import com.ellelia.gui.WizardModel;
import com.ellelia.simulator.SimulatorConfiguration;
import com.ellelia.simulator.api.SimRunnableProperties;
import com.ellelia.simulator.component.archive.ComponentArchiveException;
import com.ellelia.simulator.component.archive.ComponentArchiveLocation;
import com.ellelia.simulator.component.archive.ComponentDeployment;
import com.ellelia.simulator.component.archive.ComponentDeploymentOutput;
import com.ellelia.simulator.component.archive.ComponentFactory;
import com.ellelia.simulator.view.ResourceBundleManager;
import com.ellelia.util.AppLogger;

/**
 * Generic Profile State for component archives.
 */
public class ComponentProfileState extends GenericProfileState {
  private static final String NL_ICON_NAME = "component"; //$NON-NLS-1$
  /**
   * May be null, in which case finishing clears the configuration's component factory.
   */
  private ComponentDeploymentOutput output;

  public ComponentProfileState(SimulatorConfiguration config, String name, ComponentDeploymentOutput output, WizardModel wizModel ) {
    super(config, wizModel);
    this.output = output;
    setName(name);
    setDescription( ResourceBundleManager.getString( "use.component.compound", new Object[] { name } ) );
    setIconName(NL_ICON_NAME);
  }

  public void finish() {
    // Init component factory      
    initComponentFactory();
    super.finish();
  }
  
  private void initComponentFactory() {
    ComponentFactory newFactory = null;
    if ( output != null ) {
      SimRunnableProperties prototypeProps = null;
      // Saveable prototype properties of an existing factory are carried into the new one.
      ComponentFactory oldFactory = config.getComponentFactory();
      if ( oldFactory != null ) {
        prototypeProps = oldFactory.getSaveablePrototypeProps();
      }
      ComponentArchiveLocation caLoc = output.getLocation();
      ComponentDeployment deployment = output.getDeployment();
      // If the archive cannot be loaded, the exception is logged and newFactory stays null.
      try {
        newFactory = new ComponentFactory(caLoc, deployment, config, prototypeProps); 
      } catch ( ComponentArchiveException e ) {
        AppLogger.logException(e);
      }
    } 
    // Set unconditionally, so a null output or a failed build leaves the configuration with no
    // factory.
    config.setComponentFactory(newFactory);
  }
  
}
