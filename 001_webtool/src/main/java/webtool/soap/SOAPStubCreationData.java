package webtool.soap;

import com.ellelia.util.StringUtil;
import com.ellelia.ws.wsdl.WsdlWrapper;

import webtool.test.StubCreationDataInstance;
import webtool.test.TestSuite;
import webtool.test.ToolTest;
import webtool.test.wizard.StubDeploymentWizardModelState;
import webtool.tool.MessageStubTool;

/**
 * The data of one stub made from recorded SOAP traffic: the stub it creates answers requests for
 * the recorded operation with the first recorded response.
 */
public class SOAPStubCreationData extends StubCreationDataInstance {

  public SOAPStubCreationData(String name) {
    super(name);
  }

  public boolean isReady() {
    return hasRequestMessageTraffic() && hasResponseMessageTraffic();
  }

  /**
   * A message stub named after this data: its correlation is this data's, checking the recorded
   * operation when the request names one, and it answers with the recorded response.
   */
  public ToolTest createStubTest(TestSuite testSuite, StubDeploymentWizardModelState wizModelState) {
    String xpath = trafficData == null ? null : trafficData.getOperationXPath();
    if (StringUtil.hasContent(xpath)) {
      setCorrelationConditionSet(xpath);
    }
    MessageStubTool tool = new MessageStubTool();
    tool.setCorrelationConditionSet(correlationConditionSet);
    tool.setResponse(trafficData == null ? null : trafficData.getResponse(0));
    ToolTest test = new ToolTest(tool, testSuite);
    test.setName(getName());
    return test;
  }

  /**
   * Makes the correlation check the request message with the given XPath.
   */
  public void setCorrelationConditionSet(String correlationConditionSetID) {
    correlationConditionSet.setMessageCorrelation(correlationConditionSetID);
    correlationConditionSet.getMessageCorrelationCondition().setEnableCorrelation(true);
  }

  public String getWsdlURL() {
    return getDescriptionUrl();
  }

  /**
   * Traffic names no WSDL.
   */
  public WsdlWrapper getWsdlWrapper() {
    return null;
  }
}
