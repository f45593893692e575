/*
 * Provides dictionary settings that hold no state: the setters discard their input and the getters
 * build fresh empty or default objects on every call.
 */
package com.ellelia.preferences;

import java.util.Iterator;
import java.util.Vector;

/**
 * Default implementation of the dictionary preferences.
 * 
 */
public class DefaultDictionaryPreferenceProvider implements DictionaryPreferenceProvider {

  /**
   * A new empty Vector is made on each call, so the iterator never yields anything, even after
   * addExtraDictionary.
   */
  @Override
  public Iterator getExtraDictionaries() {
    return new Vector().iterator();
  }

  @Override
  public void addExtraDictionary(final String dictionaryPath) {
  }

  @Override
  public void clearExtraDictionaries() {
  }

  @Override
  public String getAllowableChars() {
    return "";
  }

  @Override
  public void setAllowableChars(final String chars) {
  }

  /**
   * Returns a new instance on each call, so changes made through one result are not seen through
   * the next.
   */
  @Override
  public WordDictionaryPreferenceProvider getUserDictionary() {
    return new DefaultWordDictionaryPreferenceProvider();
  }

}
