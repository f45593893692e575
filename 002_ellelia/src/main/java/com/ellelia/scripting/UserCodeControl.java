package com.ellelia.scripting;

import com.ellelia.gui.Applyable;
import com.ellelia.util.AppFeatureProvider;

import java.util.Iterator;

import javax.swing.JPanel;

/** UserCodeControl is the abstract superclass for various control
    panels whose goal is to provide the user with a way to input code
    in a particular language and test it. The user can then retrieve
    the code using the getUserCode() method. Apply() sets the default
    language in the containing application. <p>

    A UserCodeControl should be able to be stopped "in the middle"
    without reporting an error. It should keep a possibly persistent
    reference to its current UserCode at all times which can be
    presented to clients. */

public abstract class UserCodeControl extends JPanel implements Applyable {

	/**
	 * The argument is ignored here. Subclasses have to keep their own reference to the code.
	 */
	public UserCodeControl(UserCode code) {
	}

	/** Returns an enumeration of the UserMethodIdentifiers valid for
	    execution. */

	public abstract Iterator<UserMethodIdentifier> getMethods();

	/** Returns the current UserCode or null if none exists. Should be
	    called only from the dispatch thread. */

	public abstract UserCode getUserCode();

	/** Copies the current contents of this control into a new UserCode
	    of the appropriate class and returns it. Should be called only
	    from the dispatch thread. */

	public abstract UserCode createUserCode();

	/** Performs an "evaluation" of the current UserCode. What this
	    means is UserCode- and language-dependent. Examples include
	    running the UserCode, parsing for syntax, etc. Returns true if
	    the evaluation went off without problems, otherwise returns
	    false. Usually this method is part of the control, and does
	    its own parsing. Thus, typically callers of this method should
	    not call UserCode's isTrue method.

	    */

	public abstract boolean evaluateInput();

	/** Remembers the language of the current UserCode as the default */

	public void apply() {
		// Remember the last selected language
		ScriptingLanguageManager slm = AppFeatureProvider.getAppFeature(ScriptingLanguageManager.class);
		// Requires getUserCode to be non-null, even though its contract allows null. Subclasses
		// that can lack code should override apply.
		slm.setDefaultLanguage(getUserCode().getLanguageClass());
	}

}
