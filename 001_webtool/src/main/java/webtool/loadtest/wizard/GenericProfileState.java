/*
 * Wizard state for virtual user profiles. A caller supplies the profile vector, and execute runs
 * the parent's execute and then writes those profiles into the configuration, logging any
 * rejection. finish runs execute and, if a wizard model is set, finishes it. The Swing view is
 * created on first request and reused. makeAgentGroup creates a profile with a localized default
 * name and renames it to a unique one from the configuration's name provider.
 */
package webtool.loadtest.wizard;

import com.ellelia.gui.WizardModel;
import com.ellelia.gui.wizard.WizardContainer;
import com.ellelia.gui.wizard.WizardContainerFactory;
import com.ellelia.simulator.AgentGroup;
import com.ellelia.simulator.AgentGroupFactory;
import com.ellelia.simulator.SimulatorConfiguration;
import com.ellelia.simulator.SimulatorConfigurationException;
import com.ellelia.simulator.view.ResourceBundleManager;
import com.ellelia.util.AppLogger;
import com.ellelia.util.UniqueNameProvider;

import java.util.Vector;

import webtool.loadtest.wizard.view.GenericProfileStateView;

/**
 * Generic Profile State.
 */
public class GenericProfileState extends ProfileState
{
  private static final String  NL_PROFILE_ICON                      = "NewLTProfile";                                           //$NON-NLS-1$

  private static final String  STR_NEW_USER                         = ResourceBundleManager.getString( "new.user" );            //$NON-NLS-1$
  private static final String  STR_PROFILE_STATE_DESCRIPTION        = ResourceBundleManager.getString( "add.vu.profiles" );         //$NON-NLS-1$

  /**
   * Null until setProfiles is called; execute passes it on as it is.
   */
  protected Vector             profiles;
  protected GenericProfileStateView view;

  public GenericProfileState( SimulatorConfiguration config )
  {
    // No wizard model is set here, so finish only executes.
    this( config, null );
  }

  public GenericProfileState( SimulatorConfiguration config, WizardModel wizModel )
  {
    super( config );
    setWizardModel( wizModel );
    setDescription( STR_PROFILE_STATE_DESCRIPTION );
    setIconName( NL_PROFILE_ICON );
  }

  public void setProfiles( Vector profiles )
  {
    this.profiles = profiles;
  }

  public boolean canFinish()
  {
    return true;
  }

  public void execute()
  {
    super.execute();
    try
    {
      // A rejection by the configuration is logged and not rethrown, so finish still goes on to
      // finish the model.
      config.setProfiles( profiles );
    }
    catch( SimulatorConfigurationException e )
    {
      AppLogger.logException( e );
    }
  }

  public void finish()
  {
    execute();
    if( getWizardModel() != null )
    {
      getWizardModel().finish();
    }
  }

  public WizardContainer createContainer( WizardContainerFactory factory )
  {
    // The factory argument is not used; one view is built per state and reused.
    if( view == null )
    {
      view = new GenericProfileStateView( this );
    }
    return view;
  }

  protected AgentGroup makeAgentGroup()
  {
    String nameCandidate = STR_NEW_USER;
    // The group is first created under the candidate name, then renamed below to the provider's
    // unique variant so it does not clash with existing profile names.
    AgentGroup group = AgentGroupFactory.createNamedProfile( nameCandidate, config );
    UniqueNameProvider nameProvider = config.getProfileNameProvider();
    String name = nameProvider.getUniqueName( nameCandidate, group );
    group.setName( name );
    return group;
  }

}
