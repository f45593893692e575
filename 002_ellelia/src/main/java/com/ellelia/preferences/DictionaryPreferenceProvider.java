/*
 * Declares the dictionary settings: a string of allowable characters, the user word dictionary,
 * and extra dictionary paths that can be added or cleared.
 */
package com.ellelia.preferences;

import java.util.Iterator;

/**
 * The dictionary settings.
 */
public interface DictionaryPreferenceProvider
{
  String getAllowableChars();
  void setAllowableChars(String chars);
  Iterator getExtraDictionaries();
  WordDictionaryPreferenceProvider getUserDictionary();
  void addExtraDictionary(String dictionaryPath);
  void clearExtraDictionaries();
}
