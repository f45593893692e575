/*
 * Renders each locale table cell with the table's font, switching to a bold variant when the cell
 * holds a WebLocale that the manager reports as its default locale.
 */
package webtool.locale.gui;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import webtool.locale.WebLocale;
import webtool.locale.WebLocaleManager;

/**
 * Renders the cells of the locale table: the default locale is shown in bold.
 */
class LocaleCellRenderer extends DefaultTableCellRenderer {

  private final WebLocaleManager manager;

  LocaleCellRenderer(WebLocaleManager manager) {
    this.manager = manager;
  }

  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
      boolean hasFocus, int row, int column) {
    Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    Font font = table.getFont();
    if (value instanceof WebLocale && manager.isDefaultLocale((WebLocale) value)) {
      font = font.deriveFont(Font.BOLD);
    }
    // The font is set on every call, not only for the default locale, because the base renderer
    // hands back the same component for every cell; otherwise bold would carry over to later
    // cells.
    c.setFont(font);
    return c;
  }
}
