/*
 * Wraps a page script as a choice that is shown as its cause followed by the script text in
 * brackets; it carries no browser item and matches no choice.
 */
package webtool.monkey;

import webtool.html.Script;
import webtool.path.BrowserItem;

public class MonkeyScriptChoice implements MonkeyChoice {
	Script script;
	
	MonkeyScriptChoice (MonkeySession session, Script script) {
		this.script = script;
	}
	
	public boolean matches (MonkeyChoice choice) {
		if (!(choice instanceof MonkeyScriptChoice))
			return false;
		return false;
	}
	
	public String toString () {
		return script.getCause() + " [" + script.getScript() + "]"; //$NON-NLS$
	}

	public BrowserItem getBrowserItem () {
		return null;
	}
}
