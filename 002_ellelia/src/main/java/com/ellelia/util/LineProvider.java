package com.ellelia.util;

/**
 * An object that knows the line of the text it came from.
 */
public interface LineProvider {

  int getLine();
}
