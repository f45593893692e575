/*
 * A wizard step where the user sets up HTTP proxy options. It leads to a single monitoring step
 * that is built once in the constructor and shares this step's options. Moving forward is allowed
 * only when the proxy settings report ready. preNext then starts an HTTPMonitor and hands it to
 * the next step, and execute stores the options on the test suite wizard model.
 */
package webtool.test.wizard.http;

import com.ellelia.gui.WizardModel;
import com.ellelia.gui.WizardModelState;
import com.ellelia.net.ProxySettings;
import com.ellelia.util.AppLogger;
import com.ellelia.util.DetailedMessageException;

import webtool.test.TestConstants;
import webtool.test.wizard.TestSuiteWizardModel;

public class HTTPSourceState extends HTTPBaseSourceState {

	private static final String STR_GENERATE_HTTP = TestConstants.get("generate.resource.http", TestConstants.get("responders"));
	private final HTTPMonitoringState nextState;

	public HTTPSourceState(TestSuiteWizardModel model, WizardModelState previousState) {
		super(model, previousState);
		nextState = new HTTPMonitoringState(model, this, getHTTPOptions());
		nextState.setName(getName());
	}

	/**
	 * This step never finishes the wizard; the user must go on to monitoring.
	 */
	public boolean canFinish() {
		return false;
	}

	public String getDescription() {
		return STR_GENERATE_HTTP;
	}
	
	public WizardModelState getNext() {
		return nextState;
	}

	public boolean hasNext() {
		boolean result = false;
		ImportFromHTTPOptions options = getHTTPOptions();
		if (options != null) {
			ProxySettings proxySettings = options.getProxySettings();
			if (proxySettings != null) {
				result = proxySettings.isReady();
			}
		}
		return result;
	}

	/**
	 * The monitor is handed to the next state before it starts listening, so that state holds it
	 * even when starting fails. The result is true only if the monitor reports it is monitoring. A
	 * DetailedMessageException is shown and logged, and the result stays false.
	 */
	public boolean preNext() {
		boolean result = false;
		if (super.preNext()) {
			ImportFromHTTPOptions options = getHTTPOptions();
			if (options != null) {
				HTTPMonitor monitor = new HTTPMonitor(options.getProxySettings());
				nextState.setMonitor(monitor);
				try {
					monitor.startListening();
					result = monitor.isMonitoring();
				} catch (DetailedMessageException e) {
					String errorMessage = e.getMessage() + "\n" + e.getDetailedMessage();
					AppLogger.showMessage(errorMessage, 0);
					AppLogger.logException(e);
				}
			}
		}
		return result;
	}

	public void execute() {
		super.execute();
		WizardModel model = getWizardModel();
		if (model instanceof TestSuiteWizardModel) {
			((TestSuiteWizardModel) model).setSourceOptions(getHTTPOptions());
		}
	}
}
