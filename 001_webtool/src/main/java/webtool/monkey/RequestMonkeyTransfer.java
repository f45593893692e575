/*
 * Answers a request for load-testing results by returning a new MonkeyTransfer, and shows itself
 * through the label read from the constants.
 */
package webtool.monkey;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.app.message.WebtoolMessage;
import webtool.app.message.WebtoolRequest;

public class RequestMonkeyTransfer extends WebtoolMessage implements WebtoolRequest {

	private static final String STR_REQUEST_LOAD_TESTING = WebtoolConstants.get("request.load.testing.results");
	
	public WebtoolMessage doRequest(WebtoolApp app) {
		return new MonkeyTransfer();
	}

	public String toString() {
		return STR_REQUEST_LOAD_TESTING;
	}

}
