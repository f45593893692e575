package webtool.loadtest.wizard;

import com.ellelia.gui.WizardLayout;
import com.ellelia.gui.WizardModelState;

/**
 * Implementation class for the WizardLayout interface. This class allows 
 * the WebTool Addin to specify specific layout model for the LoadTest 
 * Wizard. Specifies the layout special case(s).
 */
public class LoadTestWizardLayout implements WizardLayout {
  /**
   * Listed states lay themselves out. Because the check uses instanceof, subclasses such as
   * ComponentProfileState do too.
   */
  public boolean useDefaultLayout(WizardModelState state) {
    boolean useDefault = true;
    
    if ( state instanceof GenericProfileState ||
         state instanceof QosState ||
         state instanceof MonitorState ||
         state instanceof MachineState ||
         state instanceof OptionsState ||
         state instanceof ScenarioState ||
         state instanceof SoatestRunnableState ||
         state instanceof TestSuiteProfileState ) {
      useDefault = false;
    }
    
    return useDefault;
  }

  /**
   * Only test suite profile states get a border.
   */
  public boolean displayBorder(WizardModelState state) {
    return ( state instanceof TestSuiteProfileState );
  }
}
