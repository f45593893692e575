package com.ellelia.scripting;

/**
 * Chooses the scripting languages that are offered in a place.
 */
public interface LanguageFilter
{
	public boolean accepts(UserLanguage language);
}
