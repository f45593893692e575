/*
 * Builds the "other source" branch of the test-suite wizard, which leads on to nine source states.
 * The constructor creates each child state with the shared wizard model and this state as its
 * previous state, then registers all nine as possible next states. One RegistryErrorObservable is
 * shared by the SoftwareAG URL state, its query state and the AquaLogic URL state, so all three
 * use the same set of error listeners. This state is only a branching point: it always reports a
 * next step and never allows finishing. The getters hand out the child states built here.
 */
package webtool.test.wizard;

import com.ellelia.gui.BranchingWizardModelState;

import java.util.Arrays;
import java.util.List;

import webtool.test.TestConstants;
import webtool.test.wizard.amberpoint.AmberpointSourceState;
import webtool.test.wizard.bea.AquaLogicSourceURLState;
import webtool.test.wizard.jms.JMSSourceState;
import webtool.test.wizard.jms.SonicESBSourceState;
import webtool.test.wizard.jms.TibcoEmsSourceState;
import webtool.test.wizard.softwareag.SoftwareAGQueryState;
import webtool.test.wizard.softwareag.SoftwareAGSourceURLState;

public class OtherSourceState extends BranchingWizardModelState
{
  private static final String NL_ICON_NAME = "Other";
  private static final String NL_NAME = "Other";
  private static final String STR_DESCRIPTION =
    TestConstants.get( "from.another.source" );

  //Data members
  private final UDDISourceState uddiSourceState;
  private final BPELSourceState bpelSourceState;
  private final WSILSourceState wsilSourceState;
  private final SoftwareAGSourceURLState sagSourceState;
  private final AquaLogicSourceURLState alSourceState;
  private final AmberpointSourceState apState;
  private final TibcoEmsSourceState tibcoEmsState;
  private final SonicESBSourceState sonicEsbState;
  private final JMSSourceState jmsState;

  public OtherSourceState( TestSuiteWizardModel model,
                           SourceOptionsState previousState )
  {
    super( previousState );
    this.uddiSourceState = new UDDISourceState( model, this );
    this.bpelSourceState = new BPELSourceState( model, this );
    this.wsilSourceState = new WSILSourceState( model, this );

    // A single observable is passed to all three registry-backed states, so an errorAlert raised
    // through it reaches every listener that any of them has added.
    RegistryErrorObservable reo = new RegistryErrorObservable();
    this.sagSourceState = new SoftwareAGSourceURLState( model, this, reo );
    this.apState = new AmberpointSourceState( model, this );

    // Must come after the SoftwareAG URL state is built, because the query state reuses that
    // state's connection object instead of opening its own.
    SoftwareAGQueryState queryState = new SoftwareAGQueryState( model, this,
      sagSourceState.getConnection(), reo );
    // The query state is chained behind the SoftwareAG URL state rather than added to this state's
    // branches, so it can only be reached through that URL state.
    sagSourceState.setNextState( queryState );

    this.alSourceState = new AquaLogicSourceURLState( model, this, reo );
    this.tibcoEmsState = new TibcoEmsSourceState( model, this );
    this.sonicEsbState = new SonicESBSourceState( model, this );

    this.jmsState = new JMSSourceState( model, this );
    
    // Branches are appended in this fixed order, and this state keeps all nine as alternatives.
    this.nextStates.add(uddiSourceState);
    this.nextStates.add(bpelSourceState);
    this.nextStates.add(wsilSourceState);
    this.nextStates.add(sagSourceState);
    this.nextStates.add(alSourceState);
    this.nextStates.add(apState);
    this.nextStates.add(tibcoEmsState);
    this.nextStates.add(sonicEsbState);
    this.nextStates.add(jmsState);
    
    setIconName(NL_ICON_NAME);
  }

  /**
   * Get the name of this state
   * @return The name
   */
  @Override
  public String getName()
  {
    return NL_NAME;
  }

  /**
   * Get the description for this state.
   * @return The description or <code>null</code> if none.
   */
  public String getDescription()
  {
    return STR_DESCRIPTION;
  }

  /**
   * Whether has next state
   * @return True
   */
  @Override
  public boolean hasNext()
  {
    // Always true because this page only chooses a branch; canFinish below is false for the same
    // reason.
    return true;
  }

  /**
   * Get whether the wizard can finish at this step.
   * @return <code>false</code> since this state has a next state.
   */
  @Override
  public boolean canFinish()
  {
    return false;
  }

  public UDDISourceState getUDDISourceState()
  {
    return this.uddiSourceState;
  }

  public BPELSourceState getBPELSourceState()
  {
    return this.bpelSourceState;
  }

  public WSILSourceState getWSILSourceState()
  {
    return this.wsilSourceState;
  }

  public SoftwareAGSourceURLState getSoftwareAGSourceState()
  {
    return this.sagSourceState;
  }
  
  public AquaLogicSourceURLState getAquaLogicSourceState()
  {
    return this.alSourceState;
  }
  public AmberpointSourceState getAmberPointSourceState()
  {
    return this.apState;
  }

  public TibcoEmsSourceState getTibcoEmsSourceState()
  {
    return this.tibcoEmsState;
  }

  public SonicESBSourceState getSonicESBSourceState()
  {
    return this.sonicEsbState;
  }

  public JMSSourceState getJMSSourceState()
  {
    return this.jmsState;
  }

  public List<String> getFeatureSet() {
    // Builds a new fixed-size one-element list on each call.
    return Arrays.asList(new String[]{"soa"});
  }

}
