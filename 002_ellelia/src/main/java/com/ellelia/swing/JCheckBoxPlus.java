/*
 * A checkbox with a third, unknown state, shown by swapping in the icon named by NL_CBPEMPTY. The
 * field old keeps the regular icon so that the unknown state can be undone. Any selection change,
 * whether from the user or from setSelected, ends the unknown state.
 */
package com.ellelia.swing;

import com.ellelia.app.App;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.Icon;
import javax.swing.JCheckBox;

public class JCheckBoxPlus extends JCheckBox {
  /**
   * One value shared by every instance. It is the initial selection for the one-argument
   * constructor and the selection that setUnknownSelected applies.
   */
  public static boolean DefaultValue = false;
  Icon old;
  boolean unknown, locked = false;
  final static String NL_CBPEMPTY = "cbpEmpty";

  public JCheckBoxPlus(String s, boolean sel, boolean unk) {
    super(s, sel);
    old = getIcon();
    unknown = unk;
    if (unk) {
      setIcon(App.getApp().getIcon(NL_CBPEMPTY));
    }
    addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        if (unknown && !locked) {
          unknown = false;
          setIcon(old);
        }
      }
    });
  }

  public JCheckBoxPlus(String s, boolean sel) {
    this(s, sel, false);
  }

  public JCheckBoxPlus(String s) {
    this(s, DefaultValue, true);
  }

  public boolean isUnknownSelected() {
    return unknown;
  }

  public void setSelected(boolean b) {
    if (unknown) {
      unknown = false;
      setIcon(old);
    }
    super.setSelected(b);
  }

  public void setUnknownSelected() {
    if (!unknown) {
      unknown = true;
      setIcon(App.getApp().getIcon(NL_CBPEMPTY));
      // locked stops the item listener from clearing the unknown state that the following
      // setSelected call would otherwise trigger.
      locked = true;
      super.setSelected(DefaultValue);
      locked = false;
    }
  }
}
