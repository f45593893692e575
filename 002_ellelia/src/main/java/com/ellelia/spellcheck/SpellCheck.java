package com.ellelia.spellcheck;

import com.ellelia.preferences.WordDictionaryPreferenceProvider;

import java.util.Vector;

/**
 * Checks words against a master dictionary and the user's dictionary.
 */
public class SpellCheck {

  /** The dictionary words are checked against; null accepts every word. */
  protected MasterDictionary master;

  /** Words the user added; may be null. */
  protected WordDictionaryPreferenceProvider userDict;

  protected boolean ignoreCase = true;

  /** Words of the project being checked; may be null. */
  protected WordDictionaryPreferenceProvider projectDict;

  /** Words of the page being checked; may be null. */
  protected WordDictionaryPreferenceProvider pageDict;

  /** Further dictionaries (configured files, inherited user words). */
  protected Vector<WordDictionaryPreferenceProvider> extraDicts = new Vector<WordDictionaryPreferenceProvider>();

  /** When set, a word ending in 's is correct if the word before it is. */
  protected boolean ignoreApostropheS = false;

  private static final String APOSTROPHE_S = "'s";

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

  public void setProjectDict(WordDictionaryPreferenceProvider projectDict) {
    this.projectDict = projectDict;
  }

  public void setPageDict(WordDictionaryPreferenceProvider pageDict) {
    this.pageDict = pageDict;
  }

  public void addExtraDict(WordDictionaryPreferenceProvider dict) {
    if (dict != null && !extraDicts.contains(dict)) {
      extraDicts.add(dict);
    }
  }

  public void setIgnoreApostropheS(boolean ignoreApostropheS) {
    this.ignoreApostropheS = ignoreApostropheS;
  }

  public void setIgnoreCase(boolean ignoreCase) {
    this.ignoreCase = ignoreCase;
  }

  /**
   * Returns true if the word is correct: empty, in the user's, page's, project's or an extra
   * dictionary, or accepted by the master dictionary. With ignoreApostropheS, a word ending in
   * 's is also correct when the word without it is.
   */
  public boolean checkWord(StringBuffer word) {
    if (word == null || word.length() == 0) {
      return true;
    }
    if (_checkWord(word)) {
      return true;
    }
    int len = word.length();
    if (ignoreApostropheS && len > APOSTROPHE_S.length()
        && word.substring(len - APOSTROPHE_S.length()).equalsIgnoreCase(APOSTROPHE_S)) {
      return _checkWord(new StringBuffer(word.substring(0, len - APOSTROPHE_S.length())));
    }
    return false;
  }

  private boolean _checkWord(StringBuffer word) {
    String w = word.toString();
    if (lookup(userDict, w) || lookup(pageDict, w) || lookup(projectDict, w)) {
      return true;
    }
    for (WordDictionaryPreferenceProvider dict : extraDicts) {
      if (lookup(dict, w)) {
        return true;
      }
    }
    if (master == null) {
      return true;
    }
    return master.checkWord(word);
  }

  private boolean lookup(WordDictionaryPreferenceProvider dict, String word) {
    return dict != null && dict.lookup(word, ignoreCase);
  }
}
