package webtool.test;

import com.ellelia.util.DetailedMessageException;
import com.ellelia.util.ProgressMonitor;

import java.io.IOException;
import java.util.List;

import javax.swing.event.ChangeListener;

import webtool.test.wizard.CreateFromBpelOptions;
import webtool.test.wizard.CreateFromRegistryOptions;
import webtool.test.wizard.CreateFromSchemaOptions;
import webtool.test.wizard.CreateFromUDDIOptions;
import webtool.test.wizard.CreateFromWadlOptions;
import webtool.test.wizard.CreateFromWsdlOptions;
import webtool.test.wizard.ImportTrafficOptions;

/**
 * Builds test suites from service descriptions, schemas and captured traffic, and edits existing
 * suites in bulk. Also receives Swing change events as a ChangeListener.
 */
public interface TestSoapInterface extends ChangeListener {

    public TestSuite createSuite(final CreateFromWsdlOptions options) throws InterruptedException, IOException;

    public TestSuite createSuite(final CreateFromWsdlOptions options, final ProgressMonitor monitor)
            throws InterruptedException, IOException;

    public void updateTestProjectActions();

    public void replaceAll(final TestSuite suite, final String from, final String to, final boolean matchCase);

    public void emptyGlobalCookies();

    /**
     * Traffic import can also fail with UnsupportedTrafficException or with a
     * DetailedMessageException.
     */
    public TestSuite createSuite(final ImportTrafficOptions options) throws InterruptedException,
            DetailedMessageException, UnsupportedTrafficException;

    public TestSuite createSuite(CreateFromUDDIOptions options) throws InterruptedException, IOException;

    public TestSuite createSuite(CreateFromBpelOptions options) throws InterruptedException, IOException;

    public TestSuite createSuite(CreateFromRegistryOptions options) throws InterruptedException, IOException;

    public TestSuite createSuite(CreateFromSchemaOptions options) throws InterruptedException, IOException;

    public TestSuite createSuite(CreateFromWadlOptions options) throws InterruptedException, IOException;

    /**
     * Creates a test suite of static tests.
     * 
     * @param operation  the operation to test
     * @param nTests     the number of tests to create
     * 
     * @return test suite
     */
    public TestSuite createStaticTests(final String operation, final int nTests);

    /**
     * Creates a test suite of static tests.
     * 
     * @param operation  the operation to test
     * @param nTests     the number of tests to create
     * @param lines      lines used for the created tests
     * 
     * @return test suite
     */
    public TestSuite createStaticTests(final String operation, final int nTests, final List<String> lines);

    /**
     * The options are typed as Object, so the compiler does not check their kind.
     */
    public void applyOptionsToAll(TestSuite suite, Object options);
}
