package com.ellelia.tool;

import com.ellelia.app.App;
import com.ellelia.util.Util;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.Action;

/**
 * Keeps one ActionSet per ActionKey. A single action can be filed under several keys.
 */
public class ActionSetManager {

  /**
   * Key for main action sets.
   */
  private static final String NL_KEYS = "Keys";
  public static final String KEYS = NL_KEYS;

  Hashtable<ActionKey, ActionSet> actions = new Hashtable<ActionKey, ActionSet>();

  public ActionSetManager() {
  }

  /**
   * Add all the actions of <code>manager</code>.
   */
  public void addAllActions(ActionSetManager manager) {
    for (Iterator e = manager.actions.values().iterator() ; e.hasNext() ; ) {
      addAllActions((ActionSet)e.next());
    }
  }

  /**
   * Add all the actions of <code>actionSet</code>.
   */
  public void addAllActions(ActionSet actionSet) {
    for (Iterator<Action> e = actionSet.iterator() ; e.hasNext() ; ) {
      addAction((Action)e.next());
    }
  }

  /**
   * Add <code>action</code> to the categories defined by the actionkeys
   * accessible with the Keys <code>KEYS</code> property.
   */
  public void addAction(Action action) {
    // ToolActions take their keys from the tool. Other actions read the KEYS value, which is
    // either a String[] (converted through StringKey) or an ActionKey[]. A null value files the
    // action nowhere.
    ActionKey[] keys = null;
    if (action instanceof ToolAction) {
      Tool tool = ((ToolAction)action).getTool();
      keys = tool.getManagerKeys();
    }
    else {
      Object o = action.getValue(KEYS);
      if (o instanceof String[]) {
        keys = StringKey.toStringKeys((String[])action.getValue(KEYS));
      }
      else {
        keys = (ActionKey[])action.getValue(KEYS);
      }
    }
    if (keys != null) {
      for (int i = 0 ; i < keys.length ; i++) {
        addAction(keys[i], action);
      }
    }
  }

  /**
   * Remove every ToolAction named <code>name</code> from all the stored ActionSets.
   */
  public void removeToolAction(String name) {
    // Removal goes through the iterator so that each set can be changed while it is being walked.
    // Only ToolActions whose toString equals name are removed.
    for (Iterator<ActionSet> i = getActionSets() ; i.hasNext() ; ) {
      ActionSet aSet = (ActionSet)i.next();
      for (Iterator<Action> aSetIter = aSet.iterator() ; aSetIter.hasNext() ; ) {
        Action action = (Action)aSetIter.next();
        if (action instanceof ToolAction) {
          if (action.toString().equals(name)) {
            aSetIter.remove();
          }
        }
      }
    }
  }

  /**
   * Remove <code>action</code> from the categories defined by the actionkeys
   * accessible with the Keys <code>KEYS</code> property.
   */
  public void removeAction(Action action) {
    ActionKey[] keys = null;
    if (action instanceof ToolAction) {
      Tool tool = ((ToolAction)action).getTool();
      keys = tool.getManagerKeys();
    }
    else {
      Object o = action.getValue(KEYS);
      if (o instanceof String[]) {
        keys = StringKey.toStringKeys((String[])action.getValue(KEYS));
      }
      else {
        keys = (ActionKey[])action.getValue(KEYS);
      }
    }
    if (keys != null) {
      for (int i = 0 ; i < keys.length ; i++) {
        removeAction(keys[i], action);
      }
    }
  }

  /**
   * Add <code>action</code> to the given <code>key</code>.
   */
  public void addAction(ActionKey key, Action action) {
    // Null key or null action is ignored.
    if (key == null || action == null) {
      return;
    }
    // The lookup returns a set whose key accepts this key, which is not necessarily the same key.
    // When several accept it, Hashtable order decides which one is used.
    ActionSet actionSet = getActionSet(key);
    if (actionSet == null) {
      actionSet = new ActionSet(key.getName());
      addActionSet(key, actionSet);
    }

    // Groups actions by tool descriptor: the new action goes right after the first run of
    // same-descriptor actions, or at the end if there is none. Example: with [A1, B1, A2], adding
    // A3 gives [A1, A3, B1, A2].
    if (App.groupRelatedTools() && action instanceof ToolAction) {
      Tool tool1 = ((ToolAction)action).getTool();
      ToolDescriptor d1 = tool1.getDescriptor();
      if (d1 == null) {
        // Just add it -- we don't have an owning tool.
        actionSet.add(action);
        return;
      }
      // Find where to insert the Action, based on Tool identity...
      int x = 0;
      boolean stopOnMismatch = false;
      for ( ; x < actionSet.size() ; x++) {
        Action a = (Action)actionSet.elementAt(x);
        if (a instanceof ToolAction) {
          Tool tool2 = ((ToolAction)a).getTool();
          ToolDescriptor d2 = tool2.getDescriptor();
          if (d2 == null) {
            if (stopOnMismatch) {
              break;
            }
          } else if (d1.equals(d2)) {
            // Keep going...
            stopOnMismatch = true;
          } else {
            if (stopOnMismatch) {
              break;
            }
          }
        } else {
          if (stopOnMismatch) {
            break;
          }
        }
      }
      // ActionSet does not override insertElementAt, so this path does not skip an action that is
      // already present.
      actionSet.insertElementAt(action, x);
    }
    else {
      actionSet.add(action);
    }
  }

  /**
   * Remove <code>action</code> from the given <code>key</code>.
   */
  public void removeAction(ActionKey key, Action action) {
    ActionSet actionSet;
    // Removes the action from every set whose key accepts key. A null key yields a null iterator
    // and nothing is removed.
    Iterator<ActionSet> it = getActionSets(key);
    if (it != null) {
      while (it.hasNext()) {
        actionSet = it.next();
        actionSet.remove(action);
      }
    }
  }

  /**
   * Place <code>actionSet</code> at <code>key</code>.
   */
  public void addActionSet(ActionKey key, ActionSet actionSet) {
    if (key != null) {
      // A null key is ignored. Storing under an existing key replaces that key's set.
      actions.put(key, actionSet);
    }
  }

  /**
   * Empty all the stored ActionSets.
   */
  public void emptyAllSets() {
    for (Iterator e = actions.values().iterator() ; e.hasNext() ; ) {
      ActionSet set = (ActionSet)e.next();
      // Keys remain mapped; only the contents of each set are cleared.
      set.clear();
    }
  }

  /**
   * Return the ActionSet that accepts <code>target</code> or NULL if none match.
   */
  public ActionSet getActionSet(Object target) {
    if (target == null) {
      return null;
    }
    for (Iterator e = actions.entrySet().iterator() ; e.hasNext() ; ) {
      Map.Entry entry = (Map.Entry)e.next();
      ActionKey key = (ActionKey)entry.getKey();
      if (key.accepts(target)) {
        return (ActionSet)entry.getValue();
      }
    }
    return null;
  }

  /**
   * Returns null for a null target but an empty iterator when nothing matches, unlike
   * getMatchingActionSets, which returns null in that case.
   */
  public Iterator<ActionSet> getActionSets(Object target) {
    Vector<ActionSet> ret = new Vector<ActionSet>();
    if (target == null) {
      return null;
    }
    for (Iterator<Map.Entry<ActionKey,ActionSet>> e = actions.entrySet().iterator() ; e.hasNext() ;) {
      Map.Entry<ActionKey,ActionSet> entry = e.next();
      ActionKey key = entry.getKey();
      if (key.accepts(target)) {
        ret.add(entry.getValue());
      }
    }
    return ret.iterator();
  }

  /**
   * Retrieve the collection of matching ActionSets, if any. NOT recursive!!
   * @return the Vector of ActionSets, or null if no matches
   */
  public Vector<ActionSet> getMatchingActionSets(Object target) {
    Vector<ActionSet> results = null;
    if (target == null) {
      return null;
    }
    for (Iterator<Map.Entry<ActionKey,ActionSet>> e = actions.entrySet().iterator() ; e.hasNext() ;) {
      Map.Entry<ActionKey,ActionSet> entry = e.next();
      ActionKey key = entry.getKey();
      if (key.accepts(target)) {
        if (results == null) {
          results = new Vector<ActionSet>();
        }
        results.add(entry.getValue());
      }
    }
    return results;
  }

  /**
   * Remove the ActionSet at <code>key</code>.
   */
  public void removeActionSet(ActionKey key) {
    actions.remove(key);
  }

  /**
   * Get all the contained ActionSets.
   */
  public Iterator<ActionSet> getActionSets() {
    // The iterator walks the live table values; changing the table during iteration is not
    // supported.
    return actions.values().iterator();
  }

  /**
   * Print out the actions.
   */
  public void dump() {
    final String NL_ACTION_SET_MANAGER = "[ActionSetManager]";
    final String NL_KEY = "Key: ";
    System.out.println(NL_ACTION_SET_MANAGER);
    Iterator<Map.Entry<ActionKey, ActionSet>> elem = actions.entrySet().iterator();
    while (elem.hasNext()) {
      Map.Entry<ActionKey, ActionSet> entry = elem.next();
      ActionKey key = entry.getKey();
      ActionSet set = entry.getValue();
      System.out.println(NL_KEY + Util.debugString(key) +  " - " + set.getName());
      for (int i = 0 ; i < set.size() ; i++) {
        System.out.println("    - " + Util.debugString(set.elementAt(i)));
      }
    }
    System.out.println("");
  }

}
