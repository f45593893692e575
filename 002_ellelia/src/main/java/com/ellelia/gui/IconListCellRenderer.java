package com.ellelia.gui;

import com.ellelia.app.App;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JList;

/**
 * Renders list items with their icons: that of an IconProvider, or the application's icon of
 * an IconNameProvider's icon name.
 */
public class IconListCellRenderer extends DefaultListCellRenderer {
  public Component getListCellRendererComponent(JList list, Object value, int index,
      boolean isSelected, boolean cellHasFocus) {
    super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
    Icon icon = null;
    if (value instanceof IconProvider) {
      icon = ((IconProvider)value).getIcon();
    } else if (value instanceof IconNameProvider && App.getApp() != null) {
      icon = App.getApp().getIcon(((IconNameProvider)value).getIconName());
    } else if (value instanceof Icon) {
      icon = (Icon)value;
      setText("");
    }
    setIcon(icon);
    return this;
  }
}
