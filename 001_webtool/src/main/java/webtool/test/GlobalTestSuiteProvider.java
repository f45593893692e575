package webtool.test;

import com.ellelia.xtest.application.api.resource.IAppProject;

/**
 * Interface for test suite containers which will display multiple test suites
 */

public interface GlobalTestSuiteProvider {

  /**
   * Load a project based on its root test suite
   * @param project Project to load
   */
  public void loadProject(TestSuite topSuite, IAppProject project);

  /**
   * Indicate to this object that a test suite should be unloaded. To be used
   * before the test suite is told to close.
   */
  public void unloadProject(TestSuite topSuite);

  /**
   * Get the single test suite to be used globally
   */
  public TestSuite getGlobalTestSuite(TestSuite topSuite);

}
