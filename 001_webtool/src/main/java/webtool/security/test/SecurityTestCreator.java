package webtool.security.test;

import webtool.path.BrowserItem;
import webtool.project.WebProject;
import webtool.test.TestSuite;

/**
 * An application feature (looked up through
 * {@link com.ellelia.util.AppFeatureProvider#getAppFeature(Class)}) that creates security
 * (penetration) tests from the paths of a site and from test suites. Where no such feature is
 * installed, the options to create these tests are not offered.
 */
public interface SecurityTestCreator
{
  /**
   * Creates penetration tests for the path that ends at the given item.
   *
   * @param item the last item of the path
   * @param options the security options, such as which attacks are used
   */
  public void createPenTests(BrowserItem item, SecurityOptions options);

  /**
   * Creates penetration tests for the tests of the given test suite.
   *
   * @param suite the test suite whose tests are attacked
   * @param options the security options, such as which attacks are used
   */
  public void createPenTests(TestSuite suite, SecurityOptions options);

  /**
   * Adds an HTTP client test for the path that ends at the given item.
   *
   * @param item the last item of the path
   */
  public void addPathHttpClientTest(BrowserItem item);

  /**
   * Finishes the penetration tests being created for the project, once its pages have been
   * loaded.
   *
   * @param project the project whose pages were loaded
   */
  public void endPenTests(WebProject project);
}
