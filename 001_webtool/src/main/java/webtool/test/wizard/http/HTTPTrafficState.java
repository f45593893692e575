/*
 * The wizard step that saves the recorded HTTP messages to the traffic file named in the options.
 * It overwrites that file through HTTPTrafficSerializer before running the inherited behaviour.
 */
package webtool.test.wizard.http;

import com.ellelia.gui.WizardModelState;

import webtool.test.TestConstants;
import webtool.test.wizard.AbstractTrafficState;
import webtool.test.wizard.TestSuiteWizardModel;

public class HTTPTrafficState extends AbstractTrafficState {

	private static final String STR_SAVE_HTTP_TRAFFIC_TO_FILE = TestConstants.get("save.http.traffic.to.file");

	public HTTPTrafficState(TestSuiteWizardModel model, WizardModelState previousState, ImportFromHTTPOptions options) {
		super(model, previousState, options);
	}

	public String getDescription() {
		return STR_SAVE_HTTP_TRAFFIC_TO_FILE;
	}

    public void execute() {
        HTTPTrafficSerializer serializer = new HTTPTrafficSerializer();
        // append is false, so any earlier contents of the traffic file are replaced.
        serializer.writeWithSetup(options.getTrafficFile(), false, options.getMessages());
	    super.execute();
	}

    public String getHelpContextId() {
        return "soatest_http_tests_context_id";
    }
}
