/*
 * A choice tied to one browser item and to the script list stored on that item under the
 * PATHSCRIPT key.
 */
package webtool.monkey;

import webtool.path.BrowserItem;
import webtool.site.AuxDataVector;

public class MonkeyScriptedChoice implements MonkeyChoice {
	BrowserItem bi;
	AuxDataVector scripts;
	
	MonkeyScriptedChoice (BrowserItem bi) {
		this.bi = bi;
		scripts = (AuxDataVector) bi.getData("PATHSCRIPT"); //$NON-NLS$
	}
	
	/**
	 * Two choices match only when they hold the very same BrowserItem instance, not merely an
	 * equal one.
	 */
	public boolean matches (MonkeyChoice choice) {
		if (!(choice instanceof MonkeyScriptedChoice))
			return false;
		MonkeyScriptedChoice c = (MonkeyScriptedChoice) choice;
		if (c.bi == bi)
			return true;
		return false;
	}
	
	public String toString () {
		if (scripts.size() == 1)
			return (String) scripts.elementAt(0).toString();
		return scripts.elementAt(0) + "..."; //$NON-NLS$
	}

	public BrowserItem getBrowserItem () {
		return bi;
	}
}
