/*
 * Supplies a new line-based XML conversion strategy from a static factory method.
 */
package com.ellelia.xml.convert.line;

import com.ellelia.xml.convert.XmlConversionStrategy;

public final class Activator {
  private Activator() {}

  public static XmlConversionStrategy initialize() {
    return new LineConversionStrategy();
  }
}
