/*
 * Final AquaLogic wizard step, which shows the policies that apply to the chosen assets and
 * collects the assertions the user selects. The assets step supplies the available policies and
 * the repository. A non-empty selection enables canFinish. execute stores the selected assertions
 * on the model as CreateFromALEROptions, and finish delegates to the model only when something is
 * selected. There is no next state.
 */
package webtool.test.wizard.bea;

import com.ellelia.gui.WizardModelState;
import com.ellelia.policy.RegistryAsset;
import com.ellelia.util.AppLogger;
import com.ellelia.util.Util;

import java.util.Vector;

import webtool.app.WebtoolConstants;
import webtool.bea.repository.AquaLogicRepository;
import webtool.bea.repository.AssertionDescription;
import webtool.test.wizard.RegistryState;
import webtool.test.wizard.TestSuiteWizardModel;

public class AquaLogicPoliciesState extends WizardModelState implements
    RegistryState
{
  private static final String NL_ICON_NAME = "BEA"; //$NON-NLS-1$

  private static final String STR_DESCRIPTION = WebtoolConstants
      .get( "policies.applied.to.assets" ); //$NON-NLS-1$

  private TestSuiteWizardModel model;
  private AquaLogicRepository repository;
  private Vector availPolicies;
  private AssertionDescription selectedAssertions[];

  public AquaLogicPoliciesState() {
  }

  public AquaLogicPoliciesState( TestSuiteWizardModel model,
      AquaLogicAssetsState previousState ) {

    super( previousState );

    setWizardModel( model );

    // The model is also kept in a field because execute and finish call TestSuiteWizardModel
    // methods on it.
    this.model = model;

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

    if( selectedAssertions != null
        && selectedAssertions.length > 0 ) {

      return true;
    }

    return false;
  }

  @Override
  public void execute() {

    super.execute();

    // The array is cast through Object so the compiler accepts the conversion; a null selection
    // reaches CreateFromALEROptions as null, which it treats as having no service asset.
    model.setSourceOptions( new CreateFromALEROptions( (RegistryAsset[])(Object)selectedAssertions ) );
  }

  @Override
  public boolean preNext() {

    if( !super.preNext() ) {

      return false;
    }

    if( repository == null ) {

      AppLogger.firewall( "No repository instance available!" ); //$NON-NLS-1$

      return false;
    }

    return true;
  }

  @Override
  public WizardModelState getNext() {

    return null;
  }

  @Override
  public boolean hasNext() {

    return false;
  }

  @Override
  public void finish() {

    // With nothing selected, finish does nothing and the wizard stays open.
    if( canFinish() ) {

      model.finish();
    }
  }

  public void setRepository( AquaLogicRepository repository ) {

    this.repository = repository;
  }

  @Override
  public Vector getAssetDescriptios() {

    return availPolicies;
  }

  @Override
  public void setSelectedAssetDescriptios( Object[] descriptions ) {

    if( descriptions != null
        && descriptions.length > 0 ) {

      // The array keeps the input length, so an element that is not an AssertionDescription is
      // only logged and leaves a null slot at its index.
      selectedAssertions = new AssertionDescription[ descriptions.length ];

      for( int i = 0; i < descriptions.length; i++ ) {

        if( descriptions[ i ] instanceof AssertionDescription ) {

          selectedAssertions[ i ] = (AssertionDescription)descriptions[ i ];

        } else {

          AppLogger.firewall( "Expected AssertionDescription: " + Util.debug( descriptions[ i ] ) );
        }
      }

    } else {

      // A null or empty input clears the selection, which makes canFinish false.
      selectedAssertions = null;
    }
  }

  @Override
  public void setAssetDescriptios( Vector descriptions ) {

    availPolicies = descriptions;
  }

  public String getHelpContextId() {

    return "soatest_aqualogic_context_id"; //$NON-NLS-1$
  }
}
