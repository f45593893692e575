package com.ellelia.regex;

/**
 * A regular expression, behind which one of several regular expression engines works. Create
 * one with {@link #create()}, give it a pattern with {@link #setPattern(String, boolean)}, then
 * either test a whole text ({@link #matches(String)}), search a text once
 * ({@link #search(String)} with {@link #getMatch(int)}), or walk all matches
 * ({@link #initializeMatch(String)}, then {@link #find()} with {@link #group()} and
 * {@link #start()}).
 */
public abstract class RegularExpression {

  private String _pattern;
  private boolean _ignoreCase;

  /**
   * @return a new regular expression of the engine the program uses (java.util.regex)
   */
  public static RegularExpression create() {
    return new JRERegex();
  }

  /**
   * Compiles the pattern used by the later matches. Engines compile first and then call this.
   * @throws BadRegExException if the pattern is not a valid expression
   */
  public void setPattern(String expression, boolean ignoreCase) throws BadRegExException {
    _pattern = expression;
    _ignoreCase = ignoreCase;
  }

  /**
   * @return the pattern last set
   */
  public String getPattern() {
    return _pattern;
  }

  /**
   * @return whether the pattern last set ignores case
   */
  public boolean getIgnoreCase() {
    return _ignoreCase;
  }

  /**
   * @return whether the whole text matches the pattern
   */
  public abstract boolean matches(String text);

  /**
   * Searches the text for the first match; its groups are then read with {@link #getMatch(int)}.
   * @return whether a match was found
   */
  public abstract boolean search(String text);

  /**
   * @return the number of groups of the last match
   */
  public abstract int getNumMatches();

  /**
   * @return the text of group <code>index</code> (1-based) of the last match
   */
  public abstract String getMatch(int index);

  /**
   * Prepares to walk the matches in <code>text</code> with {@link #find()}.
   * @return whether it succeeded
   */
  public abstract boolean initializeMatch(String text);

  /**
   * Finds the next match after the previous one.
   * @return whether there is one
   */
  public abstract boolean find();

  /**
   * @return the text of the match last found by {@link #find()}
   */
  public abstract String group();

  /**
   * @return the index where the match last found by {@link #find()} starts
   */
  public abstract int start();

  @Override
  public String toString() {
    return _pattern;
  }
}
