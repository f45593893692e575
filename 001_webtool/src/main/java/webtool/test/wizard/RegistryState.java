package webtool.test.wizard;

import com.ellelia.gui.WizardChangeListener;

import java.util.Vector;

/**
 * This interface represents registry state. The state which implements this 
 * interface must be a next state of the state which must be the instance of 
 * java.util.Vector. The returned vector which represents the registry assets 
 * should be validated. This class must notify change to registry assets state 
 * if related selections are changed.
 */
public interface RegistryState extends WizardChangeListener
{
  /**
   * Get the assets from this state.
   * @return The assets from this state.
   */
  public Vector getAssetDescriptios();
  
  /**
   * Set the assets of this state.
   * @param vec The assets vector.
   */
  public void setAssetDescriptios( Vector vec);

  /**
   * Set the selected assets from this state.
   * @param selected The selected assets from this state.
   */
  public void setSelectedAssetDescriptios( Object [] selected);
}
