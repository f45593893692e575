/*
 * Wizard step that lists the web-service assets of an AquaLogic repository and lets the user pick
 * some of them. The source-URL step fills it with the repository and the available assets. The
 * view passes the chosen assets to setSelectedAssetDescriptios, and any selection enables hasNext.
 * On preNext it asks the repository for the policies of the selected assets and hands both the
 * policies and the repository to the policies step built in the constructor. It never allows
 * finishing directly.
 */
package webtool.test.wizard.bea;

import com.ellelia.app.App;
import com.ellelia.gui.WizardModelState;
import com.ellelia.util.AppLogger;

import java.rmi.RemoteException;
import java.util.Vector;

import javax.swing.JOptionPane;

import webtool.app.WebtoolConstants;
import webtool.bea.repository.AquaLogicRepository;
import webtool.bea.repository.AssetDescription;
import webtool.test.wizard.RegistryState;
import webtool.test.wizard.TestSuiteWizardModel;

public class AquaLogicAssetsState extends WizardModelState implements
    RegistryState
{
  private static final String NL_ICON_NAME = "BEA"; //$NON-NLS-1$

  private static final String STR_DESCRIPTION = WebtoolConstants
      .get( "available.web.service.assets" ); //$NON-NLS-1$

  private AquaLogicRepository repository;
  private AquaLogicPoliciesState nextState;
  private AssetDescription selectedAssets[];
  private Vector availAssets;

  public AquaLogicAssetsState() {
  }

  public AquaLogicAssetsState( TestSuiteWizardModel model, AquaLogicSourceURLState previousState ) {

    super( previousState );
    // The policies step is created once and registered in nextStates, so each preNext fills the
    // same instance.
    nextState = new AquaLogicPoliciesState( model, this );
    nextStates.add( nextState );
    setIconName( NL_ICON_NAME );
  }

  @Override
  public String getName() {

    return NL_ICON_NAME + " AquaLogic\u2122 Enterprise Repository"; //$NON-NLS-1$
  }

  public String getDescription() {

    return STR_DESCRIPTION;
  }

  @Override
  public boolean canFinish() {

    return false;
  }

  @Override
  public boolean preNext() {

    if( !super.preNext() ) {

      return false;
    }

    // The repository arrives only through setRepository from the previous step; without it no
    // policy lookup is possible, so the wizard stays here.
    if( repository == null ) {

      AppLogger.firewall( "No repository instance available!" ); //$NON-NLS-1$

      return false;
    }

    try {

      // A RemoteException from this query shows an error dialog, is logged, and keeps the wizard
      // on this step by returning false.
      Vector policies = repository
          .getPoliciesForAssets( selectedAssets );

      nextState.setAssetDescriptios( policies );
      nextState.setRepository( repository );

    } catch( RemoteException e ) {

      Object args[] = { e.getClass().getName(), e.getMessage() };

      String STR_MSG = WebtoolConstants.get(
          "failed.to.retrieve.policies.for.asset.compound", //$NON-NLS-1$
          args );

      String STR_ERROR = WebtoolConstants.get( "error" ); //$NON-NLS-1$

      JOptionPane.showMessageDialog( App.getAppConsole(), STR_MSG, STR_ERROR,
          JOptionPane.ERROR_MESSAGE );

      AppLogger.logException( e );

      return false;
    }

    return true;
  }

  @Override
  public WizardModelState getNext() {

    return nextState;
  }

  @Override
  public boolean hasNext() {

    if( selectedAssets != null
        && selectedAssets.length > 0 ) {

      return true;
    }

    return false;
  }

  public void setRepository( AquaLogicRepository repository ) {

    this.repository = repository;
  }

  @Override
  public Vector getAssetDescriptios() {

    return availAssets;
  }

  @Override
  public void setAssetDescriptios( Vector descriptions ) {

    availAssets = descriptions;
  }

  @Override
  public void setSelectedAssetDescriptios( Object[] descriptions ) {

    // Copies into a typed array: System.arraycopy throws ArrayStoreException if any element is not
    // an AssetDescription, and a null argument throws NullPointerException. An empty selection
    // gives a zero-length array, so hasNext returns false.
    AssetDescription ret[] = new AssetDescription[ descriptions.length ];

    System.arraycopy( descriptions, 0, ret, 0, ret.length );

    selectedAssets = ret;
  }

  public String getHelpContextId() {

    return "soatest_aqualogic_context_id"; //$NON-NLS-1$
  }
}
