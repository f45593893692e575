package com.ellelia.util;

/**
 * Expands the wild cards of a name pattern (see {@link StringUtil#fillwild}).
 */
public interface WildExpander {

  /**
   * @return the text that the wild card <code>letter</code> stands for
   */
  String expand(char letter) throws FillwildException;

  /**
   * @return the text that the wild card <code>letter</code> stands for, given an index
   */
  String expand(char letter, String index) throws FillwildException;
}
