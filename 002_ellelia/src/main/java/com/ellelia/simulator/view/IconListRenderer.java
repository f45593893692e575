/*
 * The default list renderer draws each item's text and colors first, then the icon the map holds
 * for that item is set on the returned label.
 */
package com.ellelia.simulator.view;

import java.awt.Component;
import java.util.Map;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;

/**
 * Renders list (combo box) items with the icon the given map holds for each.
 */
public class IconListRenderer extends DefaultListCellRenderer {

  private static final long serialVersionUID = 1L;

  private final Map<Object, Icon> icons;

  public IconListRenderer(Map<Object, Icon> icons) {
    this.icons = icons;
  }

  public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                                                boolean cellHasFocus) {
    JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
    // The item itself is the map key, so its equals and hashCode must match the keys; an item
    // missing from the map, or a null map, gets no icon.
    label.setIcon(icons == null ? null : icons.get(value));
    return label;
  }
}
