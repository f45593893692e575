/*
 * Declares the operations for building stubs, which gather creation data from a test suite or from
 * recorded invocation traffic into a StubCreationDataSuite and then turn that data into a
 * TestSuite.
 */
package webtool.test;

import com.ellelia.net.traffic.IInvocation;
import com.ellelia.stub.WebServiceStubCreationData;

import java.io.File;
import java.util.List;
import java.util.Vector;

import webtool.test.wizard.StubDeploymentWizardModelState;

public interface IStubCreator {

  /**
   * Providers go into the caller's providerCollector vector rather than being returned.
   */
  public void collectStubCreationDataProviders(TestSuite topTestSuite, Vector<StubCreationDataProvider> providerCollector);

  public boolean isStubbableTest(Test test);

  public StubCreationDataSuite createStubFromTestSuite(TestSuite testSuite, File projectLocation, SelectedRequestParameters reqParams, StubDeploymentWizardModelState wizardModel);

  /**
   * Each inner list in regions holds the recorded invocations for one region of traffic.
   */
  public StubCreationDataSuite createStubFromTraffic(String switchText, File projectDir, List<List<IInvocation>> regions, StubDeploymentWizardModelState wizardModel);

  public void parseTestSuite(TestSuite suite, StubCreationDataSuite dataSuite, boolean isDynamic, SelectedRequestParameters reqParams);

  public Vector<WebServiceStubCreationData> getWebServiceStubCreationData(TestSuite testSuite);

  public TestSuite createStub(StubCreationDataSuite dataSuite, StubDeploymentWizardModelState wizardModel);
  
}
