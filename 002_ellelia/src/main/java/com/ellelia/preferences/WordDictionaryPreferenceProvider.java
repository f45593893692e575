/*
 * Declares a word list: words are set or added together with a string of allowable characters, and
 * lookup can ignore case.
 */
package com.ellelia.preferences;

import java.util.Enumeration;

/**
 * The settings of the spelling dictionaries.
 */
public interface WordDictionaryPreferenceProvider
{
  Enumeration getWords();
  void setWords(Enumeration enumr, String allowableChars);
  void add(String word, String allowableChars);
  boolean lookup(String word, boolean ignoreCase);
}
