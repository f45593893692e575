package com.ellelia.util;

/**
 * An object that knows the column, on its line, of the text it came from.
 */
public interface LineColumnProvider {

  int getLineColumn();
}
