package com.ellelia.spellcheck;

import javax.swing.DefaultListModel;

/**
 * A dictionary that words are checked against (a word list or an ispell
 * dictionary).
 */
public interface MasterDictionary {

  /**
   * Returns true if the word is spelled correctly.
   */
  public boolean checkWord(StringBuffer word);

  /**
   * Returns suggested spellings for a misspelled word.
   */
  public DefaultListModel getAlternatives(String word);

  /**
   * Returns true if the dictionary holds no words.
   */
  public boolean isEmpty();

  /**
   * Sets whether case is ignored when checking.
   */
  public void setIgnoreCase(boolean ignoreCase);
}
