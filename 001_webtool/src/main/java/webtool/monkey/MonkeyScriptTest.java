package webtool.monkey;

import FESI.Exceptions.EcmaScriptException;

import com.ellelia.data.DataSourceException;
import com.ellelia.file.FileUtil;
import com.ellelia.util.AppLogger;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

import webtool.ecmascript.interpret.ECMAForm;
import webtool.form.Form;
import webtool.form.FormDescriptor;
import webtool.form.FormErrorCollector;
import webtool.form.FormSignature;
import webtool.form.FormTest;
import webtool.form.FormTestDataProvider;
import webtool.form.Input;

/**
 * Event test keyed by an input key and an event name, carrying that event's script text.
 */
public class MonkeyScriptTest extends MonkeyTest {
	private static final int VERSION = 2;
	private static final String JAVASCRIPT_PREFIX = "javascript:"; //$NON-NLS$

	int inputID;
	String event;
	String script;

	protected MonkeyScriptTest () {
	}

	public MonkeyScriptTest (Input input, String event, String script, Vector dataInit) {
		super (dataInit);
		this.inputID = FormTest.getKey(input);
		this.event = event;
		this.script = script;
	}

	protected MonkeyScriptTest (FormTest source, Vector sigList) {
		super (sigList);
		this.inputID = source.getInputID();
		this.event = source.getEvent();
		this.script = source.getScript();
	}

	/**
	 * Order is version byte, superclass data, script, inputID, event; readExternal must read in
	 * the same order.
	 */
	public void writeExternal(SerializationOutput out) throws IOException {
		out.writeByteVersion(VERSION);
		super.writeExternal(out);
		FileUtil.writeUTF(out, script, "script"); //$NON-NLS$
		out.writeInt(inputID, "inputID"); //$NON-NLS$
		FileUtil.writeUTF(out, event, "event"); //$NON-NLS$
	}

	public void readExternal(SerializationInput in, FormDescriptor source) throws IOException, ClassNotFoundException {
		int version = in.readByteVersion();
		// Accepts versions 1 through VERSION; any other value throws UnsupportedVersion.
		if ((version < 1) || (version > VERSION))
			throw new UnsupportedVersion(version);
		super.readExternal(in, source);
		// Version 1 stored no script, so script keeps whatever value it had.
		switch (version) {
		case 1:
			break;
		case 2:
			script = FileUtil.readUTF (in, "script"); //$NON-NLS$
			break;
		default:;
		}
		if (version == 1) {
			// version 1 has an extra field here that is skipped
			FileUtil.readUTF (in, ""); //$NON-NLS$
		}
		inputID = in.readInt ("inputID"); //$NON-NLS$
		event = FileUtil.readUTF (in, "event"); //$NON-NLS$
	}

	public int getID() {
		return 1;
	}

	public boolean isSelected(Input input, String aevent) {
		if (inputID == FormTest.getKey(input) && StringUtil.equals(aevent, event))
			return true;
		return false;
	}

	/**
	 * Refreshes script from the input's current handler for event, cutting a leading "javascript:"
	 * in any letter case, so "JavaScript:go()" becomes "go()". If the input or handler is missing
	 * it logs and keeps the old script; the superclass is applied either way.
	 */
	public boolean applyValues(Form e2form, ECMAForm form, FormTestDataProvider provider) throws EcmaScriptException, DataSourceException {
		Input input = getEventInput(e2form);
		if (input == null)
			AppLogger.firewall(""); //$NON-NLS$
		else {
			String nscript = input.getTokenValue(event);
			if (nscript == null)
				AppLogger.firewall(""); //$NON-NLS$
			else { // extract script
				if (nscript.toLowerCase().startsWith(JAVASCRIPT_PREFIX))
					nscript = nscript.substring(JAVASCRIPT_PREFIX.length());
				script = nscript;
			}
		}
		return super.applyValues(e2form, form, provider);
	}

	public boolean isScripted() {
		return true;
	}

	public String getEvent() {
		return event;
	}

	public String getScript() {
		return script;
	}
	
	/**
	 * Exact match on the full key; returns the first such input, or null.
	 */
	public Input getEventInput(FormDescriptor form) {
		for (Iterator it = form.getElements().iterator(); it.hasNext();) {
			Input input = (Input) it.next();
			int key = FormTest.getKey(input);
			if (inputID != key)
				continue;
			return input;
		}
		return null;
	}

	/**
	 * Finds the input that this event test most closely matches.  The inputID for
	 * the test may not correspond exactly to the corresponding one in the
	 * destination.  This method tries to find the corresponding one, if it exists.
	 * @param	form	The form to be searched for the input.
	 * @param	name	Probable name of the desired input.
	 * @return			The input that matches this event test, or null if none is found.
	 */
	public Input getMatchingEventInput(FormDescriptor form, String name) {
		// Only the low 8 bits of the keys are compared, so 0x1203 and 0x0503 both give 3 and
		// match.
		int key1 = (inputID & 255);
		Input likely = null;
		for (Iterator it = form.getElements().iterator(); it.hasNext();) {
			Input input = (Input) it.next();
			int key2 = FormTest.getKey(input);
			if ((key1 != (key2 & 255)) || ((name != null) && !StringUtil.equals(input.getName(), name)))
				continue;
			String script = input.getTokenValue(event);
			if (script == null)
				continue;
			// The first candidate that has a handler is kept as a fallback; one whose script
			// equals this test's script is returned at once.
			if (likely == null)
				likely = input;
			if (!StringUtil.equals(script, this.script))
				continue;
			return input;
		}
		if (likely != null)
			return likely;
		// Nothing matches with the given name.  Look for something that has the
		// same key and event type, ignoring the name.
		if (name != null) {
			for (Iterator it = form.getElements().iterator(); it.hasNext();) {
				Input input = (Input) it.next();
				int key2 = FormTest.getKey(input);
				if (key1 != (key2 & 255))
					continue;
				String script = input.getTokenValue(event);
				if (script == null)
					continue;
				return input;
			}
		}
		return null;
	}
	
	/**
	 * Possible only if the superclass agrees and the input exists and has a handler for event.
	 */
	public boolean matchPossible (FormSignature i_sig, Form form, boolean mapsAreValid, FormErrorCollector collector) {
		if (! super.matchPossible(i_sig, form, mapsAreValid, collector))
			return false;
		Input input = getEventInput(form);
		if (input == null)
			return false;
		String nscript = input.getTokenValue(event);
		if (nscript == null)
			return false;
		return true;
	}
}
