/*
 * Runs a two-step wizard that reports one registry service. A SoftwareAG URL step is followed by
 * an assets step, and both share one registry built on the URL step's connection. The constructor
 * links the two states in both directions before handing them to initialize. finish reports only
 * when the current state is the assets step and it holds exactly one service description. It
 * closes the registry on every path.
 */
package webtool.test.wizard;

import com.ellelia.gui.WizardModel;
import com.ellelia.util.AppLogger;
import com.ellelia.util.Util;

import java.util.Vector;

import webtool.softwareag.registry.ServiceDescription;
import webtool.softwareag.registry.SoftwareAGClientException;
import webtool.softwareag.registry.SoftwareAgRegistry;
import webtool.test.TestSuiteErrorView;
import webtool.test.wizard.softwareag.CentraSiteUtil;
import webtool.test.wizard.softwareag.SoftwareAGAssetsState;
import webtool.test.wizard.softwareag.SoftwareAGSourceURLState;

public class ReportRegistryWizardModel extends WizardModel {

  private SoftwareAgRegistry registry;
  private TestSuiteErrorView errView;
  private String key;
  
  /** Creates a new instance of ReportRegistryWizardModel */
  public ReportRegistryWizardModel( String uddiKey, TestSuiteErrorView tsev ) {
    this.key = uddiKey;
    this.errView = tsev;
    
    // Create states
    Vector v = new Vector();
    RegistryErrorObservable reo = new RegistryErrorObservable();
    SoftwareAGAssetsState assetState = new SoftwareAGAssetsState( this, reo );
    // The assets state is built first so the URL state can be given it at construction; the
    // explicit previous and next links below then fix the order as URL first, assets second.
    SoftwareAGSourceURLState urlState = new SoftwareAGSourceURLState( 
      this, assetState, reo );
    assetState.setPreviousState( urlState );
       
    // The registry wraps the URL state's connection, and the assets state gets this same instance,
    // so what the user connects to on the first page is what the second page browses.
    this.registry = new SoftwareAgRegistry( urlState.getConnection() );
    assetState.setRegistry( this.registry );
    urlState.setNextState( assetState );
    
    
    // Initialize wizard model
    v.add( urlState );
    v.add( assetState );
    this.initialize( v );
  }
 
  public void finish() {
    try {
      if ( this.currentState instanceof SoftwareAGAssetsState ) {
        SoftwareAGAssetsState state = (SoftwareAGAssetsState) this.currentState;
        Vector serviceDescs = state.getAssetDescriptios();
        // A null vector, or a size other than 1, is logged and ends finish without reporting; the
        // finally block still closes the registry.
        if ( serviceDescs == null || serviceDescs.size() != 1 ) {
          AppLogger.firewall( "Unexpected service descriptros vector: " 
            + Util.debug( serviceDescs ) );
          return;
        }
        
        // The cast assumes the assets state returns ServiceDescription objects.
        ServiceDescription service = (ServiceDescription) serviceDescs.firstElement();
        CentraSiteUtil.reportToCentraSite( this.registry, service, this.errView );        
      } else {
        AppLogger.firewall( "Unexpected current state: " 
            + Util.debug( this.currentState ) );
      } 
    } finally {
      // Close failures are logged rather than rethrown, so they neither hide an exception from the
      // try block nor reach the caller.
      try {
        this.registry.close();
      } catch ( SoftwareAGClientException e ) {
        AppLogger.logException( e );
      }
    }
  }
  
  /**
   * Preferred dialog size is 485 wide by 400 high.
   */
  public int getPreferredHeight() {
    return 400;
  }
  
  public int getPreferredWidth() {
    return 485;
  }

  /**
   * @return the key
   */
  public String getUddiServiceKey() {
    return this.key;
  }
}
