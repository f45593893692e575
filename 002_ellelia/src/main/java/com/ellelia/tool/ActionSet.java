package com.ellelia.tool;

import com.ellelia.app.App;
import com.ellelia.gui.IconNameProvider;
import com.ellelia.swing.SwingUtil;
import com.ellelia.util.AppLogger;
import com.ellelia.util.Sorter;
import com.ellelia.util.VectorUtil;

import java.util.Iterator;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.MenuElement;

/**
 * List of actions.
 */
public class ActionSet extends Vector<Action> {

  /**
   * The name of the set.
   */
  String name;

  // Frequently done translations...
  static final String NL_UNTITLED              = "untitled";

  /**
   * Create a set without a name.
   */
  public ActionSet() {
    // An unnamed set is given the name "untitled".
    this(NL_UNTITLED);
  }

  /**
   * Create a set with an initial name.
   * @param aName The name of the set.
   */
  public ActionSet(String aName) {
    name = aName;
  }

  /**
   * Both add paths skip an action already in the set, judged by equals, so no action appears twice
   * through them.
   */
  public void addElement(Action a) {
    AppLogger.firewall("");
    if (!contains(a)) {
      super.addElement(a);
    }
  }

  public boolean add(Action a) {
    boolean ret = true;
    if (!contains(a)) {
      // If the action was already present, true is still returned and the set is left unchanged.
      ret = super.add(a);
    }
    return ret;
  }

  public boolean containsAction(String name) {
    for (Iterator it = iterator() ; it.hasNext() ; ) {
      Action a = (Action)it.next();
      // Matches on toString(), not on any Action property.
      if (a.toString().equals(name)) {
        return true;
      }
    }
    return false;
  }

  public void remove(Action a) {
    removeElement(a);
  }

  /**
   * Add menu items for all actions in this action set to the given
   * MenuElement, passing along the Usable provided.
   *
   * @param menu the MenuElement to add JMenuItems to
   */
  public void addMenuItems(MenuElement menu, Usable u) {
    // Stays null until one action passes the filter. If none passes, no menu items are added.
    Vector<Action> v = null;
    for (Action a : this)  {
      // Skip tool actions that do not accept the usable.
      if (a instanceof ToolAction) {
        Tool t = ((ToolAction)a).getTool();
        if (!t.acceptsDrop(null, u)) {
          continue;
        }
      }
      if (v == null) {
        v = new Vector<Action>();
      }
      v.add(a);
    }
    if (v != null) {
      // Only the copy is sorted, case-insensitively by toString; the set's own order is left
      // unchanged.
      VectorUtil.sort(v, new Sorter<Action>() {
        @Override
        public int compare(Action a1, Action a2) {
          return a1.toString().compareToIgnoreCase(a2.toString());
        }
      });
      for (Action a : v) {
        JMenuItem mi = SwingUtil.add(menu, new ToolUsableAction(a, u, true));
        if (a instanceof IconNameProvider) {
          String name = ((IconNameProvider)a).getIconName();
          if (name != null) {
            Icon icon = App.getAppIcon(name);
            if (icon != null) {
              mi.setIcon(icon);
            }
          }
        }
      }
    }
  }

  /**
   * Get the name of the set.
   */
  public String getName() {
    return name;
  }

  public void setName(String newName) {
    name = newName;
  }

  /**
   * Test if two ActionSets are the same.
   * This verifies that both ActionSets contain the same Action instances in the same order.
   * @return boolean
   * @param b ActionSet
   */
  public boolean isSameAs(ActionSet b) {
    // Sizes are checked first so e2.next() cannot run past the end. Elements are compared by
    // identity, not equals.
    if (size() != b.size()) {
      return false;
    }
    Iterator<Action> e1 = iterator();
    Iterator<Action> e2 = b.iterator();
    while (e1.hasNext()) {
      if (!(e1.next() == e2.next())) {
        return false;
      }
    }
    return true;
  }

}
