package com.ellelia.spellcheck;

import com.ellelia.preferences.WordDictionaryPreferenceProvider;

/**
 * Checks words against a master dictionary and the user's dictionary.
 */
public class SpellCheck {

  /** The dictionary words are checked against; null accepts every word. */
  protected MasterDictionary master;

  /** Words the user added; may be null. */
  protected WordDictionaryPreferenceProvider userDict;

  protected boolean ignoreCase = true;

  public SpellCheck(MasterDictionary master) {
    this.master = master;
  }

  public MasterDictionary getMasterDictionary() {
    return master;
  }

  public void setMasterDictionary(MasterDictionary master) {
    this.master = master;
  }

  public void setUserDict(WordDictionaryPreferenceProvider userDict) {
    this.userDict = userDict;
  }

  public void setIgnoreCase(boolean ignoreCase) {
    this.ignoreCase = ignoreCase;
  }

  /**
   * Returns true if the word is correct: empty, in the user's dictionary, or
   * accepted by the master dictionary.
   */
  public boolean checkWord(StringBuffer word) {
    if (word == null || word.length() == 0) {
      return true;
    }
    if (userDict != null && userDict.lookup(word.toString(), ignoreCase)) {
      return true;
    }
    if (master == null) {
      return true;
    }
    return master.checkWord(word);
  }
}
