/*
 * Answers a monkey status query with one of three replies. It gives a Reject when the plug-in has
 * no slave manager, and Ready when that manager is done or has no local manager. Otherwise it
 * returns a MonkeyStatus built from the manager.
 */
package webtool.monkey;

import webtool.app.WebtoolApp;
import webtool.app.message.Ready;
import webtool.app.message.Reject;
import webtool.app.message.WebtoolMessage;
import webtool.app.message.WebtoolRequest;

public class RequestMonkeyStatus extends WebtoolMessage implements WebtoolRequest {

	private static final String NL_NO_ACTIVE_MONKEYS = "no active monkeys";
	
	public WebtoolMessage doRequest(WebtoolApp app) {
		MonkeyPlugIn plug = MonkeyPlugIn.getPlugIn();
		if (plug.slaveManager == null) {
			return new Reject(NL_NO_ACTIVE_MONKEYS);
		}
		MachineManager manager = plug.slaveManager;
		if (manager.isDone() || manager.localManager == null) {
			return new Ready();
		}
		return new MonkeyStatus(manager);
	}
}
