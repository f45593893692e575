package webtool.test;

import com.ellelia.stub.AssignConditionSet;
import com.ellelia.stub.WebServiceStubCreationData;
import com.ellelia.util.AppLogger;

import java.io.IOException;
import java.util.Vector;

/**
 * Singleton that writes Java stub sources for a test suite.
 */
public class JavaStubCreator extends StubCreationUtil {

  private static final String STR_PROBLEM_CREATING_STUB = TestConstants.get("problem.creating.stub");
  private static JavaStubCreator _instance;

  private JavaStubCreator() {
    
  }
  
  public static JavaStubCreator getJavaStubCreator() {
    if (_instance == null) {
      _instance = new JavaStubCreator();
    }
    
    return _instance;
  }
  
  /**
   * Creates a java stub from the test plan values according to the provided
   * className.
   * 
   * @param test the test suite
   * @param className the name of the stub to be created
   * @param destinationDirectory the directory to save the files at
   */
  public void createJavaStub(TestSuite test, String className, String destinationDirectory) {
    Vector<WebServiceStubCreationData> stubData = getWebServiceStubCreationData(test);
    try {
      createJavaStub(stubData, className, destinationDirectory);
    } catch (IOException e) {
      AppLogger.showMessage(STR_PROBLEM_CREATING_STUB + e.getMessage());
    }
  }

  /**
   * Writes one responder file per operation, then one router file over all operations. The router
   * is written even when stubData is empty.
   */
  private void createJavaStub(Vector<WebServiceStubCreationData> stubData, String className, String destinationDirectory) throws IOException {
    StubGenerator gen = null;
    
    for (int i = 0; i < stubData.size(); i++) {
      WebServiceStubCreationData data = stubData.get(i);
      String opName = data.getOperationName();
      AssignConditionSet assignSet = data.getAssignConditionSet();
      gen = StubGenerator.createStubGenerator(opName, className, destinationDirectory, assignSet);
      gen.writeResponderToFile(assignSet);
    }
    gen = StubGenerator.createRouterGenerator(className, destinationDirectory);
    gen.writeRouterToFile(stubData);
  }

  public static IStubCreator getInstance() {
    return getJavaStubCreator();
  }

}
