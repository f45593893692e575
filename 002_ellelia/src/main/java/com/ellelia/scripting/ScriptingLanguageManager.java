package com.ellelia.scripting;

import com.ellelia.file.BaseFile;
import com.ellelia.scripting.java.JavaLanguage;
import com.ellelia.scripting.javascript.JavaScriptLanguage;
import com.ellelia.scripting.jsr223.ScriptEngineIdentifier;
import com.ellelia.scripting.jsr223.ScriptLanguage;
import com.ellelia.scripting.jython.JythonLanguage;
import com.ellelia.util.AppLogger;

import java.util.List;
import java.util.Locale;
import java.util.Vector;

import javax.script.ScriptEngineFactory;
import javax.script.ScriptEngineManager;

/**
 * The application feature that knows the scripting languages: it starts with Java, Jython and
 * JavaScript, adds the languages that the configuration names and the JSR 223 engines found on
 * the class path, and keeps the default language for new user code.
 */
public class ScriptingLanguageManager
{
	private static final String NL_OLD_PREFIX = "webtool.scripting.";
	private static final String NL_NEW_PREFIX = "com.ellelia.scripting.";
	private static final String NL_CLASS_SUFFIX = ".class";

	private final Vector<UserLanguage> languages = new Vector<UserLanguage>();
	private UserLanguage defaultLanguage = null;
	private final java.util.Set<String> loadedFactories = new java.util.HashSet<String>();

	public ScriptingLanguageManager()
	{
		getLanguage(JythonLanguage.class);
		getLanguage(JavaScriptLanguage.class);
		getLanguage(JavaLanguage.class);
	}


	/**
	 * Class names saved by older versions named the scripting classes in the webtool packages;
	 * this gives the current name of such a class, and any other name unchanged.
	 */
	public static String convertClassName(String className)
	{
		if (className == null || !className.startsWith(NL_OLD_PREFIX))
			return className;
		String converted = NL_NEW_PREFIX + className.substring(NL_OLD_PREFIX.length());
		String resource = converted.replace('.', '/') + NL_CLASS_SUFFIX;
		ClassLoader loader = ScriptingLanguageManager.class.getClassLoader();
		if (loader != null && loader.getResource(resource) == null && loader.getResource(className.replace('.', '/') + NL_CLASS_SUFFIX) != null)
			return className;
		return converted;
	}


	/**
	 * @return the registered language of that class; a language not yet registered is created
	 *         and registered; null when it cannot be created
	 */
	public synchronized UserLanguage getLanguage(Class langClass)
	{
		if (langClass == null)
			return null;
		for (UserLanguage lang : languages)
			if (lang.getClass() == langClass)
				return lang;
		if (!UserLanguage.class.isAssignableFrom(langClass))
			return null;
		try
		{
			UserLanguage lang = (UserLanguage) langClass.getDeclaredConstructor().newInstance();
			addLanguage(lang);
			return lang;
		}
		catch (Exception e)
		{
			AppLogger.logException(e);
			return null;
		}
		catch (LinkageError e)
		{
			// the language's library is missing
			AppLogger.logException(e);
			return null;
		}
	}


	/**
	 * Registers a language; a language of the same class that is already there stays.
	 */
	public synchronized void addLanguage(UserLanguage lang)
	{
		for (UserLanguage known : languages)
			if (known.getClass() == lang.getClass() && !(lang instanceof ScriptLanguage))
				return;
		languages.add(lang);
	}


	/**
	 * @return the languages, in the order they were registered
	 */
	public synchronized UserLanguage[] getLanguages()
	{
		return languages.toArray(new UserLanguage[languages.size()]);
	}


	/**
	 * @return the languages that the filter accepts; all of them for a null filter
	 */
	public synchronized UserLanguage[] getLanguages(LanguageFilter filter)
	{
		if (filter == null)
			return getLanguages();
		Vector<UserLanguage> accepted = new Vector<UserLanguage>();
		for (UserLanguage lang : languages)
			if (filter.accepts(lang))
				accepted.add(lang);
		return accepted.toArray(new UserLanguage[accepted.size()]);
	}


	public synchronized Vector<UserLanguage> getLanguageVector()
	{
		return new Vector<UserLanguage>(languages);
	}


	/**
	 * @return the default language: the one set last, else the first registered
	 */
	public synchronized UserLanguage getDefaultLanguage()
	{
		if (defaultLanguage != null)
			return defaultLanguage;
		return languages.isEmpty() ? null : languages.get(0);
	}


	public synchronized void setDefaultLanguage(UserLanguage lang)
	{
		if (lang != null)
			addLanguage(lang);
		defaultLanguage = lang;
	}


	public void setDefaultLanguage(Class langClass)
	{
		setDefaultLanguage(getLanguage(langClass));
	}


	/**
	 * @param className - the class name of a language, as saved in the preferences
	 */
	public void setDefaultLanguage(String className)
	{
		try
		{
			setDefaultLanguage(Class.forName(convertClassName(className)));
		}
		catch (ClassNotFoundException e)
		{
			AppLogger.logException(e);
		}
	}


	/**
	 * @return new user code of the default language
	 */
	public UserCode createDefaultUserCode()
	{
		UserLanguage lang = getDefaultLanguage();
		return (lang != null) ? lang.createUserCode() : null;
	}


	/**
	 * @return an Invocable for a function object of one of the languages (a Jython or JavaScript
	 *         function, for example), or null when no language knows the object
	 */
	public Invocable createInvocable(Object function)
	{
		if (function instanceof Invocable)
			return (Invocable) function;
		for (UserLanguage lang : getLanguages())
		{
			Invocable invocable = lang.createInvocable(function);
			if (invocable != null)
				return invocable;
		}
		return null;
	}


	/**
	 * @return the language whose file extension the file has, or null
	 */
	public UserLanguage detectLanguage(BaseFile file)
	{
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		if (dot < 0)
			return null;
		String ext = name.substring(dot + 1);
		for (UserLanguage lang : getLanguages())
			if (lang.matchesExtension(ext))
				return lang;
		return null;
	}


	/**
	 * Registers a language for each JSR 223 script engine on the class path whose language is
	 * not one of the built-in ones.
	 *
	 * @param skipStartup - true when the application starts without its extensions; then no
	 *        engine is loaded
	 */
	public void loadExtensions(boolean skipStartup)
	{
		if (skipStartup)
			return;
		List<ScriptEngineFactory> factories;
		try
		{
			factories = new ScriptEngineManager().getEngineFactories();
		}
		catch (Throwable e)
		{
			AppLogger.logException(e);
			return;
		}
		for (ScriptEngineFactory factory : factories)
		{
			String language = factory.getLanguageName();
			if (language == null || isBuiltIn(language))
				continue;
			if (loadedFactories.add(factory.getClass().getName()))
				addLanguage(new ScriptLanguage(new ScriptEngineIdentifier(factory.getClass().getName(),
					factory.getEngineName(), language)));
		}
	}


	private static boolean isBuiltIn(String language)
	{
		String l = language.toLowerCase(Locale.ENGLISH);
		return l.equals("python") || l.equals("ecmascript") || l.equals("javascript") || l.equals("java");
	}
}
