package com.ellelia.util;

/**
 * Expands the wild cards of a name pattern (see {@link StringUtil#fillwild}).
 */
public interface WildExpander {

  /**
   * @param index the index to expand index wild cards with, or <code>null</code>
   * @return the text that the wild card <code>letter</code> stands for, or <code>null</code> to
   * leave the wild card as it is
   */
  String expand(char letter, String index) throws FillwildException;
}
