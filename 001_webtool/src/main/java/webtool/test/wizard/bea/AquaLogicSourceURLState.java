/*
 * First AquaLogic wizard step, which collects the repository URL and credentials through inherited
 * fields. On preNext it connects, authenticates, loads the service assets, resolves each asset's
 * WSDL URL, and passes the repository and the assets to the assets step. The fields can be
 * prefilled from the SOA registry preferences and written back to them. Connection or query
 * failures show a message, are logged, and keep the wizard on this step.
 */
package webtool.test.wizard.bea;

import com.ellelia.gui.WizardModelState;
import com.ellelia.preferences.AppPreferenceProvider;
import com.ellelia.preferences.SOARegistryPreferenceProvider;
import com.ellelia.util.AppLogger;

import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.xml.rpc.ServiceException;

import webtool.app.WebtoolConstants;
import webtool.bea.repository.AlerExceptionUtil;
import webtool.bea.repository.AquaLogicRepository;
import webtool.bea.repository.AssetDescription;
import webtool.gui.URLWithAuthenticationPanel;
import webtool.test.wizard.RegistryErrorObservable;
import webtool.test.wizard.RegistrySourceURLState;
import webtool.test.wizard.TestSuiteWizardModel;

/**
 * State for AquaLogic Enterprise Repository source location in the
 * wizard.
 */
public class AquaLogicSourceURLState extends RegistrySourceURLState {

  private static final String NL_ICON_NAME = "BEA"; //$NON-NLS-1$

  private static final String STR_DESCRIPTION = WebtoolConstants.get( "enforce.applied.policies" ); //$NON-NLS-1$

  final String STR_ERROR = WebtoolConstants.get( "error" ); //$NON-NLS-1$

  private AquaLogicAssetsState nextState;

  public AquaLogicSourceURLState() {
  }

  public AquaLogicSourceURLState( TestSuiteWizardModel model, WizardModelState previousState,
      RegistryErrorObservable errorObservable ) {

    super( model, previousState, errorObservable );
    // Each step builds its successor, so this constructor creates the whole AquaLogic chain of
    // source URL, assets and policies.
    nextState = new AquaLogicAssetsState( model, this );
    nextStates.add( nextState );
    setIconName( NL_ICON_NAME );
  }

  @Override
  public String getName() {

    return NL_ICON_NAME + " AquaLogic\u2122 Enterprise Repository"; //$NON-NLS-1$
  }

  @Override
  public String getDescription() {

    return STR_DESCRIPTION;
  }

  @Override
  public boolean preNext() {

    if( !super.preNext() ) {

      return false;
    }

    try {

      // The auth token is created before any query. The repository is handed over before the asset
      // list, so if a later call fails the assets step still holds it, but preNext returns false.
      AquaLogicRepository repository = AquaLogicRepositoryFactory.createInstance( url, username, password );

      repository.authTokenCreate();

      nextState.setRepository( repository );

      // Only assets of type "service" are requested.
      Vector assets = repository.getAssets( "service" ); //$NON-NLS-1$

      // WSDL URLs are resolved before the list is passed on, so the assets step receives
      // descriptions that already carry them.
      initAssetWsdlUrls( repository, assets );

      nextState.setAssetDescriptios( assets );

      return true;

    } catch( ServiceException e ) {

      AppLogger.showMessage( WebtoolConstants.get( "failed.to.access.avail.assets", //$NON-NLS-1$
          AlerExceptionUtil.getMessage( e ) ), JOptionPane.ERROR_MESSAGE );

      AppLogger.logException( e );

    } catch( RemoteException e ) {

      AppLogger.showMessage( WebtoolConstants.get( "failed.to.access.avail.assets", //$NON-NLS-1$
          AlerExceptionUtil.getMessage( e ) ), JOptionPane.ERROR_MESSAGE );

      AppLogger.logException( e );
    }

    // Reached only after one of the caught exceptions.
    return false;
  }

  @Override
  public WizardModelState getNext() {

    return nextState;
  }

  @Override
  public boolean hasNext() {

    // Only the URL and the user name must be non-empty; an empty or null password still allows the
    // next step.
    if( url != null
        && url.length() > 0
        && username != null
        && username.length() > 0 ) {

      return true;
    }

    return false;
  }

  private void initAssetWsdlUrls( AquaLogicRepository repository, Vector assets ) {

    Iterator itr = assets.iterator();

    while( itr.hasNext() ) {

      AssetDescription assetDesc = (AssetDescription)itr.next();

      try {

        // A failure for one asset shows its own message and the loop goes on, so that asset keeps
        // whatever WSDL URL it had before.
        String wsdl = repository.getWsdlUrl( assetDesc, -1L );

        assetDesc.setWsdlUrl( wsdl );

      } catch( RemoteException e ) {

        AppLogger.showMessage( WebtoolConstants.get(
            "failed.to.determine.web.service.asset.url", //$NON-NLS-1$
            e.getClass().getName(), e.getMessage(), assetDesc.getName() ), JOptionPane.ERROR_MESSAGE );

        AppLogger.logException( e );
      }
    }
  }

  @Override
  public URLWithAuthenticationPanel getPreferencesBasedPanel() {

    // Prefills the URL, user name and password from the stored SOA registry preferences.
    SOARegistryPreferenceProvider prefs = AppPreferenceProvider
        .getSOARegistryPreferenceProvider();

    return new URLWithAuthenticationPanel( prefs.getALERUrl(),
        prefs.getALERUsername(), prefs.getALERPassword() );
  }

  @Override
  public void setIntoPreferences() {

    SOARegistryPreferenceProvider prefs = AppPreferenceProvider
        .getSOARegistryPreferenceProvider();

    // Writes the current field values, including the password, back into the preferences.
    prefs.setALERUrl( url );
    prefs.setALERUsername( username );
    prefs.setALERPassword( password );
  }

  public String getHelpContextId() {

    return "soatest_aqualogic_context_id"; //$NON-NLS-1$
  }
}
