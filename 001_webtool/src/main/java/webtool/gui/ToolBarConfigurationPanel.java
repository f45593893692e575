/*
 * Lets the user choose and order toolbar buttons through two lists: the left shows available
 * entries, and the right shows the current toolbar in order. The constructor gathers ToolBarInfo
 * candidates into the sorted actions vector from the toolbar action set, from tools no entry
 * matches yet, and, outside the rule wizard, a location-entry item. It then rebuilds the right
 * list from the saved configuration names. The add, remove, up and down buttons edit the right
 * model, and updateAll recomputes the left list as actions minus the toolbar entries. apply writes
 * the key classes back to preferences, and the ToolChangeListener callbacks keep both lists in
 * step as tools come and go.
 */
package webtool.gui;

import com.ellelia.gui.IconListCellRenderer;
import com.ellelia.gui.PreferencesPanel;
import com.ellelia.gui.ToolChangeListener;
import com.ellelia.tool.ActionSet;
import com.ellelia.tool.Tool;
import com.ellelia.tool.ToolDescriptor;
import com.ellelia.util.AppLogger;
import com.ellelia.util.SortableVector;
import com.ellelia.util.Sorter;
import com.ellelia.util.Util;
import com.ellelia.util.VectorUtil;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;

public class ToolBarConfigurationPanel extends PreferencesPanel implements ToolChangeListener {
  private static final String STR_FILE_URL_ENTRY = WebtoolConstants.get("file.url.entry");
  private static final String STR_AVAILABLE_TOOLBAR_BUTTONS = WebtoolConstants.get("available.toolbar.buttons");
  private static final String STR_MOVE_UP = WebtoolConstants.get("move.up");
  private static final String STR_MOVE_DOWN = WebtoolConstants.get("move.down");
  private static final String STR_ADD = WebtoolConstants.get("add");
  private static final String STR_REMOVE = WebtoolConstants.get("remove2");
  private static final String STR_CURRENT_TOOLBAR_BUTTONS = WebtoolConstants.get("current.toolbar.buttons");
  private static final String NL_BAD_TOOL_BAR_ITEM = "Bad ToolBar item: ";
  private static final String NL_NORTH = "North";
  private static final String NL_CENTER = "Center";
  private static final String NL_JAVAX_SWING_JSEPARATOR = "javax.swing.JSeparator";
  private static final String NL_SEPARATOR = "separator"; //$NON-NLS-1$
  private static final String NL_MISSING_INFO = "Missing info: ";

  DefaultListModel optionsModel;
  DefaultListModel toolbarModel;
  JList options;
  JList toolbar;
  JButton add;
  JButton remove;
  JButton up;
  JButton down;
  /**
   * Master list of every candidate entry, kept sorted case-insensitively by toString; both list
   * models take their entries from it.
   */
  Vector actions;
  /**
   * Saved configuration read once at construction; its names seed the right list and its
   * multiButtons map decides removals in removedTool.
   */
  private ToolBarConfiguration oldButtons;

  public ToolBarConfigurationPanel() {
    super(new GridBagLayout());

    WebtoolApp app = WebtoolApp.getWebtoolApp();
    ActionSet other = app.getToolBarItems();
    this.oldButtons = app.getWebtoolPreferences().getToolBarConfiguration();

    // Collect all the actions.
    this.actions = new Vector();
    // Entries for which ToolBarInfo.create returns null are logged and skipped rather than shown.
    Iterator it = other.iterator();
    while (it.hasNext()) {
      Action action = (Action)it.next();
      ToolBarInfo info = ToolBarInfo.create(action);
      if (info != null) {
        actions.add(info);
      } else {
        AppLogger.firewall(NL_BAD_TOOL_BAR_ITEM + Util.debugString(action));
      }
    }
    it = app.getTools();
    while (it.hasNext()) {
      final Tool tool = (Tool)it.next();
      boolean found = false;
      // A tool is added only when no existing entry matches it, so a tool that already has a
      // toolbar action is not listed twice.
      for (int i = 0; i < actions.size(); i++) {
        ToolBarInfo tbi = (ToolBarInfo)actions.elementAt(i);
        if (tbi.matches(tool)) {
          found = true;
          break;
        }
      }
      if (!found) {
        ToolBarInfo info = ToolBarInfo.create(tool);
        if (info != null) {
          actions.add(info);
        }
      }
    }
    if (!app.isRuleWizard()) {
      ToolBarInfo info = new ToolBarInfo(LocationEntry.class, null, STR_FILE_URL_ENTRY);
      actions.add(info);
    }

    // addedTool uses this same comparator when it looks up the insertion index, so both must agree
    // for actions to stay sorted.
    VectorUtil.sort(actions, new Sorter() {
      public int compare(final Object a, final Object b) {
        return a.toString().compareToIgnoreCase(b.toString());
      }
    });

    // Create our GridBag layout.
    GridBagLayout gb = (GridBagLayout)getLayout();
    GridBagConstraints c = new GridBagConstraints();
    c.insets = new Insets(2, 2, 2, 2);
    c.gridx = 0;
    c.gridy = 0;
    c.weightx = 1.0;
    c.weighty = 1.0;
    c.fill = GridBagConstraints.BOTH;

    // Create the left panel.
    this.optionsModel = new DefaultListModel();
    options = new JList(optionsModel);
    options.setCellRenderer(new IconListCellRenderer());
    JScrollPane optionsScroll = new JScrollPane(options);

    // Listen to changes within the list.
    options.addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(final ListSelectionEvent e) {
        // Intermediate events fired during a drag selection are ignored; only the settled
        // selection updates the button.
        if (e.getValueIsAdjusting()) return;

        if (options.getSelectedIndices().length == 1) {
          add.setEnabled(true);
        } else {
          add.setEnabled(false);
        }
      }
    });
    options.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    JPanel left = new JPanel(new BorderLayout());
    left.add(NL_NORTH, new JLabel(STR_AVAILABLE_TOOLBAR_BUTTONS));
    left.add(NL_CENTER, optionsScroll);
    gb.setConstraints(left, c);
    add(left);

    // Create the up button.
    up = new JButton(STR_MOVE_UP);
    up.setMnemonic('u');
    up.addActionListener(new ActionListener() {
      public void actionPerformed(final ActionEvent e) {
        // Up is enabled only while the selected index is above 0, so x - 1 is a valid index;
        // re-selecting the moved item fires the toolbar listener, which re-evaluates the button
        // states.
        int x = toolbar.getSelectedIndex();
        Object o1 = toolbarModel.elementAt(x - 1);
        Object o2 = toolbarModel.elementAt(x);
        toolbarModel.setElementAt(o2, x - 1);
        toolbarModel.setElementAt(o1, x);
        toolbar.setSelectedIndex(x - 1);
        toolbar.ensureIndexIsVisible(x - 1);
      }
    });
    up.setEnabled(false);

    // Create the down button.
    down = new JButton(STR_MOVE_DOWN);
    down.setMnemonic('d');
    down.addActionListener(new ActionListener() {
      public void actionPerformed(final ActionEvent e) {
        // Down is enabled only while x is below size - 1, so x + 1 is valid.
        int x = toolbar.getSelectedIndex();
        Object o1 = toolbarModel.elementAt(x);
        Object o2 = toolbarModel.elementAt(x + 1);
        toolbarModel.setElementAt(o2, x);
        toolbarModel.setElementAt(o1, x + 1);
        toolbar.setSelectedIndex(x + 1);
        toolbar.ensureIndexIsVisible(x + 1);
      }
    });
    down.setEnabled(false);

    // Create the add button.
    add = new JButton(STR_ADD);
    add.setMnemonic('a');
    add.addActionListener(new ActionListener() {
      public void actionPerformed(final ActionEvent e) {
        int x = options.getSelectedIndex();
        ToolBarInfo tbi = (ToolBarInfo)optionsModel.elementAt(x);
        // With nothing selected on the right, the index is -1 and the entry is appended; otherwise
        // it goes just after the selection. Example: selection at 2 inserts at 3 and selects 3.
        int y = toolbar.getSelectedIndex();
        if (y < 0) {
          toolbarModel.addElement(tbi);
          y = toolbarModel.size() - 1;
        } else {
          toolbarModel.insertElementAt(tbi, y + 1);
          y++;
        }
        toolbar.setSelectedIndex(y);
        toolbar.ensureIndexIsVisible(y);
        // Removes the added entry from the available list; a separator stays available because
        // updateAll always appends a fresh one.
        updateAll();
      }
    });
    add.setEnabled(false);

    // Create the remove button.
    remove = new JButton(STR_REMOVE);
    remove.setMnemonic('r');
    remove.addActionListener(new ActionListener() {
      public void actionPerformed(final ActionEvent e) {
        int x = toolbar.getSelectedIndex();
        ToolBarInfo i = (ToolBarInfo)toolbarModel.getElementAt(x);
        toolbarModel.removeElementAt(x);
        // Returns the entry to the available list first, so the following indexOf can find it and
        // select it there for easy re-adding.
        updateAll();
        x = optionsModel.indexOf(i);
        if (x >= 0) {
          options.setSelectedIndex(x);
          options.ensureIndexIsVisible(x);
        }
      }
    });
    remove.setEnabled(false);

    // Create the central panel.
    JPanel bPanel = new JPanel(new GridLayout(4, 1, 0, 5));
    bPanel.add(add);
    bPanel.add(remove);
    bPanel.add(up);
    bPanel.add(down);
    // The button column keeps its natural size while the two lists take the spare space.
    c.gridx = 1;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.NONE;
    gb.setConstraints(bPanel, c);
    add(bPanel);

    // Create the right hand panel.
    c.gridx = 2;
    c.weightx = 1.0;
    c.weighty = 1.0;
    c.fill = GridBagConstraints.BOTH;
    this.toolbarModel = new DefaultListModel();
    for (it = oldButtons.iterator(); it.hasNext(); ) {
      String name = (String)it.next();
      // Each saved separator name becomes a new separator entry; any other name without a matching
      // entry in actions is silently dropped.
      if (name.equals(NL_JAVAX_SWING_JSEPARATOR)) {
        toolbarModel.addElement(new ToolBarInfo(JSeparator.class, null, NL_SEPARATOR));
        continue;
      }

      for (int i = 0; i < actions.size(); i++) {
        ToolBarInfo tbi = (ToolBarInfo)actions.elementAt(i);
        if (tbi.matches(name)) {
          toolbarModel.addElement(tbi);
          break;
        }
      }
    }
    this.toolbar = new JList(toolbarModel);
    toolbar.setCellRenderer(new IconListCellRenderer());
    JScrollPane toolbarScroll = new JScrollPane(toolbar);

    // Listen to changes within the list.
    toolbar.addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(final ListSelectionEvent e) {
        if (e.getValueIsAdjusting()) return;

        if (toolbar.getSelectedIndices().length == 1) {
          int x = toolbar.getSelectedIndex();
          // Example with three entries: index 0 disables up, index 2 disables down, and index 1
          // enables both.
          up.setEnabled(x > 0);
          down.setEnabled(x < toolbarModel.size() - 1);
          remove.setEnabled(true);
        } else {
          up.setEnabled(false);
          down.setEnabled(false);
          remove.setEnabled(false);
        }
      }
    });
    toolbar.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    JPanel right = new JPanel(new BorderLayout());
    right.add(NL_NORTH, new JLabel(STR_CURRENT_TOOLBAR_BUTTONS));
    right.add(NL_CENTER, toolbarScroll);
    gb.setConstraints(right, c);
    add(right);

    // Must run after toolbarModel is built, since the available list is computed by excluding its
    // entries.
    updateAll();
  }

  // Method to update the "available" toolbar buttons list after a change.
  void updateAll() {
    // Rebuilt from scratch on every call, in actions order, with the separator always appended
    // last so it can be added any number of times.
    optionsModel.clear();
    for (Iterator it = actions.iterator(); it.hasNext(); ) {
      ToolBarInfo tbi = (ToolBarInfo)it.next();
      boolean isSelected = false;
      for (int j = 0; j < toolbarModel.size(); j++) {
        if (tbi.equals(toolbarModel.elementAt(j))) {
          isSelected = true;
          break;
        }
      }
      if (!isSelected) optionsModel.addElement(tbi);
    }
    optionsModel.addElement(new ToolBarInfo(JSeparator.class, null, NL_SEPARATOR));
  }

  public void apply() {
    WebtoolApp app = WebtoolApp.getWebtoolApp();
    ToolBarConfiguration config = app.getWebtoolPreferences().getToolBarConfiguration();
    // The stored list is emptied and refilled in displayed order; the console toolbar is refreshed
    // only when a console exists.
    config.clear();

    for (Enumeration elements = toolbarModel.elements(); elements.hasMoreElements(); ) {
      ToolBarInfo tbi = (ToolBarInfo)elements.nextElement();
      config.add(tbi.getKeyClass());
    }
    if (app.getWebtoolConsole() != null) {
      app.getWebtoolConsole().getToolBar().iconsChanged();
    }
  }

  /**
   * Linear search by display text; it logs and returns null when no entry matches.
   */
  public ToolBarInfo getToolBarInfo(String name) {
    for (Iterator it = actions.iterator(); it.hasNext(); ) {
      ToolBarInfo tbi = (ToolBarInfo)it.next();
      if (tbi.toString().equals(name)) return tbi;
    }

    AppLogger.firewall(NL_MISSING_INFO + name);
    return null;
  }

  /**
   * Tells the preferences host not to wrap this panel, since both lists already sit in their own
   * scroll panes.
   */
  public boolean embedInScrollPane() {
    return false;
  }

  public void addedTool(Tool tool) {
    ToolBarInfo info = ToolBarInfo.create(tool);
    if (info == null) return;

    // If the entry at the found index equals the new one, the tool is already known and nothing
    // changes; otherwise inserting there keeps actions sorted, and an index equal to size appends.
    int x = SortableVector.find(actions, new Sorter() {
      public int compare(final Object a, final Object b) {
        return a.toString().compareToIgnoreCase(b.toString());
      }
    }, info);
    if (x < actions.size()) {
      if (info.equals(actions.elementAt(x))) return;
    }
    actions.insertElementAt(info, x);
    updateAll();
  }

  public void removedTool(Tool tool) {
    ToolBarInfo info = ToolBarInfo.create(tool);
    if (info == null) return;
    // Only entries whose key class is a Tool type are handled here.
    if (!Tool.class.isAssignableFrom(info.getKeyClass())) return;

    for (int i = 0; i < actions.size(); i++) {
      ToolBarInfo tbi = (ToolBarInfo)actions.elementAt(i);
      if (!info.equals(tbi)) continue;

      actions.removeElementAt(i);
      ToolDescriptor descriptor = tool.getDescriptor();
      boolean delete = true;
      if (descriptor != null) {
        Vector tools = (Vector)this.oldButtons.multiButtons.get(descriptor.toString());
        // The toolbar entry is deleted when the tool has no descriptor, or when the saved map
        // lists exactly one tool for it; a missing map entry or several tools leaves it on the
        // toolbar.
        delete = tools != null && tools.size() == 1;
      }
      if (delete) {
        int x = toolbarModel.indexOf(tbi);
        if (x >= 0) toolbarModel.removeElementAt(x);
      }
      updateAll();
      break;
    }
  }

  public void removedToolDescriptor(ToolDescriptor d) {
    // Unlike removedTool, a matching descriptor entry is removed from both actions and the toolbar
    // unconditionally; only the first match is handled.
    ToolBarInfo info = ToolBarInfo.create(d, null);
    if (info == null) return;

    for (int i = 0; i < actions.size(); i++) {
      ToolBarInfo tbi = (ToolBarInfo)actions.elementAt(i);
      if (!info.equals(tbi)) continue;

      actions.removeElementAt(i);
      int x = toolbarModel.indexOf(tbi);
      if (x >= 0) toolbarModel.removeElementAt(x);
      updateAll();
      break;
    }
  }
}
