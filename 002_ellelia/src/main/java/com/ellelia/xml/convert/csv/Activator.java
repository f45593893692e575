/*
 * Supplies the CSV conversion strategy, returning a new instance on each call.
 */
package com.ellelia.xml.convert.csv;

import com.ellelia.xml.convert.XmlConversionStrategy;

public final class Activator
{
  private Activator()
  {
  }

  public static XmlConversionStrategy initialize()
  {
    return new CsvConversionStrategy();
  }
}
