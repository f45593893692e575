/*
 * Shows table cells right-aligned, writing Number values through the default locale's number
 * format and leaving any other value to the standard text rendering.
 */
package com.ellelia.gui;

import java.text.NumberFormat;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders numbers in table cells right-aligned, with grouping separators.
 */
public class NumberCellRenderer extends DefaultTableCellRenderer {
  private final NumberFormat format = NumberFormat.getNumberInstance();

  public NumberCellRenderer() {
    setHorizontalAlignment(SwingConstants.RIGHT);
  }

  protected void setValue(Object value) {
    if (value instanceof Number) {
      // In an English locale, 1234567.891 shows as "1,234,567.891", and more fraction digits are
      // rounded to three.
      setText(format.format(value));
    } else {
      super.setValue(value);
    }
  }
}
