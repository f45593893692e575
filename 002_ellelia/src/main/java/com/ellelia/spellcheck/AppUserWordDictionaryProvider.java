package com.ellelia.spellcheck;

import com.ellelia.preferences.WordDictionaryPreferenceProvider;

/**
 * Holds the application's user dictionary: the words the user added, which
 * count as correct in every spelling check.
 */
public final class AppUserWordDictionaryProvider {

  private static WordDictionaryPreferenceProvider userDictionary;

  private AppUserWordDictionaryProvider() {
  }

  public static synchronized WordDictionaryPreferenceProvider getUserDictionary() {
    return userDictionary;
  }

  public static synchronized void setUserDictionary(WordDictionaryPreferenceProvider dictionary) {
    userDictionary = dictionary;
  }
}
