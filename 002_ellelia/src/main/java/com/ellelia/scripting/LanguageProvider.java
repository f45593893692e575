package com.ellelia.scripting;

/**
 * Knows the scripting language that it belongs to.
 */
public interface LanguageProvider
{
	/**
	 * @return the UserLanguage subclass of the language
	 */
	public Class getLanguageClass();

	/**
	 * @return the registered instance of the language, or null
	 */
	public UserLanguage getLanguage();
}
