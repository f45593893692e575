package com.ellelia.preferences;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The 'WordDictionary' default impl. You are not expected to extend this class.
 * 
 * (Implementation note: Add new lines to the file in alphabetical order by
 * method name, please.)
 */

public class DefaultWordDictionaryPreferenceProvider implements WordDictionaryPreferenceProvider
{
  public Enumeration getWords() 
      {
        // A new empty enumeration each call, because add and setWords store nothing.
        return (new Vector()).elements();
      } // getWords
  
  /**
   * No effect.
   */
  
  public void setWords(Enumeration enumr, String allowableChars)
  {
  }
  
  /**
   * No effect.
   */
  
  public void add(String word, String allowableChars)
      {
      } // add
  
  /**
   * false is returned.
   */
  
  public boolean lookup(String word, boolean ignoreCase)
  {
    // Always false, even for a word just passed to add.
    return false;
  }

}
