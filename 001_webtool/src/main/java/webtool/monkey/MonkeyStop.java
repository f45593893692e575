/*
 * Stops the active load-test run held by the plug-in, or rejects when there is none. After
 * stopping the run, it clears the manager so that a later MonkeyStart can proceed, and sets the
 * slave-pending flag.
 */
package webtool.monkey;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.app.message.Ready;
import webtool.app.message.Reject;
import webtool.app.message.WebtoolMessage;
import webtool.app.message.WebtoolRequest;

public class MonkeyStop extends WebtoolMessage implements WebtoolRequest {
	private static final String STOP_LOAD_TESTING_TEXT = WebtoolConstants.get("stop.load.testing"); //$NON-NLS$
	private static final String NO_ACTIVE_MONKEYS_REASON = "no active monkeys";

	public MonkeyStop () {
	}

	public String toString () {
		return STOP_LOAD_TESTING_TEXT;
	}

	public WebtoolMessage doRequest (WebtoolApp application) {
		MonkeyPlugIn plugIn = MonkeyPlugIn.getPlugIn();
		if (plugIn.slaveManager == null)
			return new Reject(NO_ACTIVE_MONKEYS_REASON);
		// Stop is called before the reference is cleared, because clearing it first would lose the
		// running manager.
		plugIn.slaveManager.stop();
		plugIn.slaveManager = null;
		plugIn.slavePending = true;
		return new Ready();
	}
}
