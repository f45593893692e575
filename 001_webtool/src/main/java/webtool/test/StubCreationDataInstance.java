/*
 * Adds web service details to stub creation data: operation name, raw and processed description
 * URLs, correlation and assign condition sets, and optional recorded traffic. The traffic checks
 * look only at the first request or response, and count it as present when it is non-empty after
 * trimming. Subclasses create the test and choose the correlation set by ID.
 */
package webtool.test;

import com.ellelia.stub.AssignConditionSet;
import com.ellelia.stub.CorrelationConditionSet;
import com.ellelia.stub.WebServiceStubCreationData;
import com.ellelia.xtest.common.text.UString;

import webtool.test.wizard.StubDeploymentWizardModelState;
import webtool.traffic.TrafficViewerStubCreationData;

/**
 * Contains the raw information needed to create a web service stub.
 *
 */
public abstract class StubCreationDataInstance  extends StubCreationData implements WebServiceStubCreationData
{
  protected CorrelationConditionSet correlationConditionSet;

  /**
   * Not initialized here, so getAssignConditionSet returns null until a subclass assigns it.
   */
  protected AssignConditionSet assignConditionSet;

  protected TrafficViewerStubCreationData trafficData;

  private String _operationName;

  private String _rawDescriptionUrl;

  private String _descriptionUrl;

  protected StubCreationDataInstance( String name )
  {
    super( name );
    // The correlation set starts empty rather than null; setCorrelationConditionSet lets
    // subclasses replace it by ID.
    correlationConditionSet = new CorrelationConditionSet();
  }

  public abstract ToolTest createStubTest( TestSuite testSuite, StubDeploymentWizardModelState wizModelState );
    
  public TrafficViewerStubCreationData getTrafficData()
  {
    return trafficData;
  }
  
  public void setTrafficData( TrafficViewerStubCreationData trafficData )
  {
    this.trafficData = trafficData;
  }
  
  public AssignConditionSet getAssignConditionSet()
  {
    return assignConditionSet;
  }

  public CorrelationConditionSet getCorrelationConditionSet()
  {
    return correlationConditionSet;
  }

  public abstract void setCorrelationConditionSet( String correlationConditionSetID );

  public String getRawDescriptionUrl()
  {
    return _rawDescriptionUrl;
  }

  public String getDescriptionUrl()
  {
    return _descriptionUrl;
  }

  public void setRawDescriptionUrl( String rawDescriptionUrl )
  {
    _rawDescriptionUrl = rawDescriptionUrl;
  }

  public void setDescriptionUrl( String descriptionUrl )
  {
    _descriptionUrl = descriptionUrl;
  }

  public String getOperationName()
  {
    return _operationName;
  }

  public void setOperationName( String operationName )
  {
    _operationName = operationName;
  }
 
  /**
   * Without traffic data the result is false. Otherwise only the first recorded request counts,
   * and a whitespace-only request reads as absent.
   */
  public boolean hasRequestMessageTraffic()
  {
    boolean result = false;
    
    if ( trafficData != null ) {
      String request0 = trafficData.getRequest( 0 );
      result = UString.isNonEmptyStringTrimmed( request0 );
    }
    
    return result;
  }
  
  public boolean hasResponseMessageTraffic()
  {
    return trafficData != null && UString.isNonEmptyStringTrimmed( trafficData.getResponse( 0 ) );
  }
}
