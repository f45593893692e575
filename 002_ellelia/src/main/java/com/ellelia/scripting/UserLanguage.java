package com.ellelia.scripting;

import com.ellelia.api.UserMethodException;
import com.ellelia.util.AppFeatureProvider;
import com.ellelia.util.BaseLocation;

import java.io.IOException;

/**
 * UserLanguage is the abstract superclass which must be subclassed to
 * create an implementation of a particular scripting language.
 */

public abstract class UserLanguage {
	// nlstrip
	private static final String NL_CPYTHON = "CPython"; //$NON-NLS-1$
	/**
	 * Type tags used by UserLanguageType. "JavaLangs" is shared by Java, JavaScript and Jython, so
	 * matchesType("JavaLangs") is true for all three. CPython matches only "CPython".
	 */
	private static final String NL_JAVA = "Java"; //$NON-NLS-1$
	private static final String NL_JAVA_LANGS = "JavaLangs"; //$NON-NLS-1$
	private static final String NL_JAVASCRIPT = "JavaScript"; //$NON-NLS-1$
	private static final String NL_JYTHON = "Jython"; //$NON-NLS-1$
	private static final String NL_JSR223 = "JSR223"; //$NON-NLS-1$
	// nlunstrip

	public static enum UserLanguageType {
		CPYTHON(NL_CPYTHON),
		JAVA(NL_JAVA, NL_JAVA_LANGS),
		JAVASCRIPT(NL_JAVASCRIPT, NL_JAVA_LANGS),
		JYTHON(NL_JYTHON, NL_JAVA_LANGS),
		JSR223(NL_JSR223, NL_JSR223);

		final private String[] types;

		private UserLanguageType(String... types) {
			this.types = types;
		}

		/**
		 * @param type to match
		 * @return true if this object corresponds do the given string type
		 */
		public boolean matches(String type) {
			// Exact, case-sensitive comparison. A null type never matches.
			boolean ret = false;
			for (String t : types) {
				if (t.equals(type)) {
					ret = true;
				}
			}
			return ret;
		}
	}

	protected UserLanguage() {
		// Every language registers itself as an app feature during construction. Subclass fields
		// are not yet initialized at that point.
		AppFeatureProvider.addAppFeature(this);
	}

	/**
	 * @return true if the given extension matches the extension for this
	 * language
	 */
	public boolean matchesExtension(String ext) {
		// Comparison ignores case and expects no leading period, so "PY" matches "py".
		if (ext == null) {
			return false;
		}

		String[] extensions = getExtensions();
		for (int i = 0; i < extensions.length; i++) {
			if (ext.equalsIgnoreCase(extensions[i])) {
				return true;
			}
		}

		return false;
	}

	/**
	 * @return the human-readable name of this UserLanguage
	 */

	public abstract String getName();

	/**
	 * @return the file extension(s) for this user language (without the period,
	 * e.g., "java"
	 */

	public abstract String[] getExtensions();

	/**
	 * @return true if the implementation of this language can support multiple
	 * interpreters (instances) at the same time.
	 */

	public abstract boolean supportsMultipleInterpreters();

	/**
	 * Executes this language from a file.
	 *
	 * @param location file for execution
	 */
	public void execute(BaseLocation location) throws IOException, UserMethodException {
		// A new interpreter is created for each call.
		createInterpreter().eval(location);
	}

	/**
	 * @return a new instance of a UserInterpreter appropriate for this language
	 */
	public abstract UserInterpreter createInterpreter();

	/**
	 * @return a new instance of a UserCode for the current language
	 */
	public abstract UserCode createUserCode();

	/**
	 * @return if the given object corresponds to a "true" value (language
	 * dependent), return true
	 */
	public abstract boolean isTrue(Object result) throws UserMethodException;

	/**
	 * @param target the target object for which this Invocable should be created
	 * @return an Invocable representing the methods and fields on the target
	 * @see Invocable
	 */
	public abstract Invocable createInvocable(Object target);

	public String toString() {
		// UserClassControl uses this name both as the combo label and as the CardLayout key.
		return getName();
	}

	/** Subclasses may override to indicate whether they support the
	    newInstance() method on UserCode. */

	public abstract boolean supportsNewInstance();

	/** convenience method to determine whether a given language type
	    is similar to this one */

	public boolean matchesType(String type) {
		return getType().matches(type);
	}

	/** overridden by implementation UserLanguages to indicate their type
	 *
	 * @return this object's type */
	protected abstract UserLanguageType getType();
}
