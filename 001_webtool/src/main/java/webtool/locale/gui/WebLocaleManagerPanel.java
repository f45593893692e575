/*
 * Shows the locales of the application's web locale manager in a read-only table and lets the user
 * add, remove, edit and pick a default one. Most changes are staged only in the table model, and
 * apply() later rebuilds the manager from the rows. In groupware mode a leading Boolean column
 * marks names this manager defines itself, as opposed to names it only shows from a parent. Only
 * marked rows are editable, and only they are written by apply(). The set-as-default action is the
 * exception and calls the manager at once. lock() and unlock() go through setEnabled, which sets
 * the flag the mouse handlers check and recomputes button states with the same rules as the
 * selection listener.
 */
package webtool.locale.gui;

import com.ellelia.app.Lockable;
import com.ellelia.gui.PopupUtil;
import com.ellelia.gui.PreferencesPanel;
import com.ellelia.util.Sorter;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.app.WebtoolPreferences;
import webtool.locale.AppWebLocaleManagerProvider;
import webtool.locale.WebLocale;
import webtool.locale.WebLocaleManager;

/**
 * Panel for editing web locale definitions.
 */
public class WebLocaleManagerPanel extends PreferencesPanel implements Lockable {

    /**
     * Localized labels are looked up once, when the class is loaded, and shared by every panel.
     */
    private static final String STR_LOCALE = WebtoolConstants.get("locale");
    private static final String STR_DICTIONARIES = WebtoolConstants.get("dictionaries");
    private static final String STR_INHERIT = WebtoolConstants.get("inherit");
    private static final String STR_SET = WebtoolConstants.get("set");
    private static final String STR_ADD = WebtoolConstants.get("add2");
    private static final String STR_REMOVE = WebtoolConstants.get("remove");
    private static final String STR_EDIT = WebtoolConstants.get("edit");
    private static final String STR_SET_AS_DEFAULT = WebtoolConstants.get("set.as.default");


    WebtoolPreferences prefs;
    
    JButton addButton;
    JButton removeButton;
    JButton editButton;
    JButton makeDefault;

    DefaultTableModel model;
    JTable table;
    JScrollPane scroll;
    WebLocaleManager manager;
    Sorter sorter;

    /**
     * Read once from the preferences in the constructor, so it fixes the column layout for the
     * panel's lifetime.
     */
    boolean groupware;
    /**
     * Model column indices of the locale object and its dictionary summary: 1 and 2 with
     * groupware, because column 0 holds the Boolean flag, and 0 and 1 without it.
     */
    int nameIndex;
    int dicIndex;

    /**
     * Uses the preferences of the running application instance.
     */
    public WebLocaleManagerPanel(){
       this(WebtoolApp.getWebtoolApp().getWebtoolPreferences());
    }

    public WebLocaleManagerPanel(final WebtoolPreferences somePrefs){
        super(new GridBagLayout());

        prefs = somePrefs;
        groupware = prefs.showGroupware();

        GridBagLayout bag = (GridBagLayout)getLayout();
        GridBagConstraints constraints = new GridBagConstraints();

        constraints.insets.left = 2;
        constraints.insets.right = 2;
        constraints.insets.top = 2;
        constraints.insets.bottom = 2;

        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.gridheight = 5;
        constraints.weightx = 1.0;
        constraints.weighty = 1.0;

        // Cells are never edited in place; every change goes through the dialogs, the popup or the
        // buttons, which write the model directly.
        model = new DefaultTableModel(){
            public boolean isCellEditable(int row, int col){
                return false;
            }
        };
        if (groupware){
            model.addColumn(" ");
            nameIndex = 1;
            dicIndex = 2;
        }
        else {
            nameIndex = 0;
            dicIndex = 1;
        }
        model.addColumn(STR_LOCALE);
        model.addColumn(STR_DICTIONARIES);

        manager = AppWebLocaleManagerProvider.getLocaleManager();
        // In groupware mode the flag is true only when containsImmediate finds the name in this
        // manager itself, which separates locally defined locales from the rest of the complete
        // list.
        Iterator it = manager.getCompleteLocales().iterator();
        while (it.hasNext()){
            WebLocale locale = (WebLocale)it.next();
            if (groupware){
                Object[] row = new Object[3];
                row[0] = new Boolean (manager.containsImmediate(locale.getName()) != null);
                row[1] = locale.getCopy();
                row[2] = getDictionaries(locale);
                model.addRow(row);
            }   
            else {
                Object[] row = new Object[2];
                row[0] = locale.getCopy();
                row[1] = getDictionaries(locale);
                model.addRow(row);
            }
        }
        table = new JTable(model);

        // The flag column is pinned at 20 pixels by giving it equal width, minimum and maximum.
        if (groupware){
            TableColumn column = table.getColumnModel().getColumn(0);
            column.setWidth(20);
            column.setMinWidth(20);
            column.setMaxWidth(20);
        }

        // DefaultTableModel reports Object as the class of every column, so this one renderer
        // draws all cells, the flag column included.
        table.setDefaultRenderer(Object.class, new LocaleCellRenderer(manager));

        table.addMouseListener(new MouseAdapter(){
           // Only the flag column offers a popup, and only in groupware mode: Inherit on a set
           // row, Set on an unset one. A set row with no inherited counterpart gets no menu, since
           // there would be nothing to fall back to.
           private void doPopup(MouseEvent e){
               
               int col = table.columnAtPoint(e.getPoint());
               if (groupware && col == 0){
                   int row = table.rowAtPoint(e.getPoint());
                   if (row < 0 || row >= model.getRowCount())
                       return;

                   final boolean selected = ((Boolean)model.getValueAt(row, 0)
                       ).booleanValue();

                   // shadow
                   if (selected){
                       WebLocale wl = (WebLocale)model.getValueAt(row, nameIndex);
                       if (manager.containsInherited(wl.getName()) == null)
                           return;
                   }

                   // Right-clicking an unselected row selects it alone, so the buttons reflect the
                   // row the menu acts on.
                   if (!table.isRowSelected(row))
                       table.setRowSelectionInterval(row, row);

                   JPopupMenu menu = new JPopupMenu();

                   JMenuItem item = new JMenuItem(
                         (selected)?STR_INHERIT:STR_SET);
                   item.addActionListener(new ActionListener (){
                      public void actionPerformed(ActionEvent e){

                          // Inherit flips the flag off and shows the inherited locale's
                          // dictionaries, which were checked non-null before the menu appeared.
                          // Set flips it on and shows this manager's own entry if there is one,
                          // otherwise keeping the row's text. In both cases the name column keeps
                          // its locale object, and apply() adds it if the flag ends true.
                          model.setValueAt(new Boolean (!selected), row, 0);
                          WebLocale wl = (WebLocale)model.getValueAt(row,
                              nameIndex);
                          if (selected){
                              wl = manager.containsInherited(wl.getName());
                              model.setValueAt(getDictionaries(wl), row,
                                  dicIndex);
                          }
                          else {
                              wl = manager.containsImmediate(wl.getName());
                              if (wl != null){
                                  model.setValueAt(getDictionaries(wl), row,
                                      dicIndex);
                              }
                          }
                          // A whole-model event repaints every row, so the renderer sees the new
                          // flag and text.
                          table.tableChanged(new TableModelEvent(model));
                      }
                   });

                   menu.add(item);
                   PopupUtil.show(menu, table, e.getX(), e.getY());
               }
           }

           // Popup triggers arrive on press on some platforms and on release on others, so both
           // are checked; the locked flag blocks every mouse action while the panel is locked.
           public void mousePressed(MouseEvent e){
               if (!locked && e.isPopupTrigger()){
                  doPopup(e);
               }
           }
           public void mouseReleased(MouseEvent e){
               if (!locked && e.isPopupTrigger()){
                  doPopup(e);
               }
           }
           public void mouseClicked(MouseEvent me) {
            if (locked) return;

            // Double-click edits only rows isEditable allows, so in groupware mode only flagged
            // rows.
            if(me.getClickCount() == 2){
                int row = table.rowAtPoint(me.getPoint());
                if(row >= 0 && row < model.getRowCount() && isEditable(row)){
                    edit(row);
                }
            }
          }      
        });

        // columnAtPoint returns a view index, and doPopup compares it with model column 0, so
        // columns must not be reordered.
        table.getTableHeader().setReorderingAllowed(false);
        table.getSelectionModel().addListSelectionListener(
          new ListSelectionListener(){
              // With no rows selected, edit, default and remove are off. With one row, edit needs
              // it editable, default needs it not already default, and remove needs it editable
              // and not the last default. With several rows only remove can be on. Updates wait
              // until the selection stops adjusting.
              public void valueChanged(ListSelectionEvent event){
                  if (!event.getValueIsAdjusting()){
                    int[] sel = table.getSelectedRows();
                    if (sel == null || sel.length == 0){
                        editButton.setEnabled(false);
                        makeDefault.setEnabled(false);
                        removeButton.setEnabled(false);
                    }
                    else if (sel.length == 1){
                        boolean isEditable = isEditable(sel[0]);
                        editButton.setEnabled(isEditable);
                        WebLocale loc = (WebLocale)model.getValueAt(sel[0], 
                           nameIndex);
                        makeDefault.setEnabled(!manager.isDefaultLocale(loc));
                        removeButton.setEnabled(isEditable && 
                           !containsLastDefault(sel));
                    }
                    else {
                        boolean isEditable = isEditable(sel);
                        editButton.setEnabled(false);
                        makeDefault.setEnabled(false);
                        removeButton.setEnabled(isEditable && 
                           !containsLastDefault(sel));
                    }
                  }
              }
          }
        );

        // The scroll pane spans five grid rows in column 0 and takes all extra space; the four
        // buttons stack in column 1, rows 0 to 3, filling only horizontally.
        scroll = new JScrollPane(table);
        bag.setConstraints(scroll, constraints);
        add(scroll);

        constraints.gridheight = 1;
        constraints.weightx = 0.0;
        constraints.weighty = 0.0;
        constraints.gridx = 1;
        constraints.gridy = 0;
        constraints.fill = GridBagConstraints.HORIZONTAL;

        addButton = new JButton(STR_ADD);
        addButton.setMnemonic('A');
        addButton.addActionListener(new ActionListener (){
            public void actionPerformed(ActionEvent e){
                // The new locale is filled in by the dialog, and isOk is read right after it is
                // constructed. A name already in the table, compared without case, overwrites that
                // row and marks it set; otherwise a row is appended. Example: adding "EN" while
                // row 2 holds "en" replaces row 2.
                WebLocale newLocale = new WebLocale(AppWebLocaleManagerProvider.getLocaleManager());
                WebLocaleDialog wld = new WebLocaleDialog(WebLocaleManagerPanel.this, newLocale);
                if (wld.isOk()){

                    int clobber = lookup(newLocale.getName());
                    if (clobber >= 0){
                        if (groupware)
                            model.setValueAt(new Boolean(true), clobber, 0);
                        model.setValueAt(newLocale, clobber, nameIndex);
                        model.setValueAt(getDictionaries(newLocale), clobber,
                            dicIndex);
                    }
                    else {
                        if (groupware){
                            Object[] row = new Object[3];
                            row[0] = new Boolean(true);
                            row[1] = newLocale;
                            row[2] = getDictionaries(newLocale);
                            model.addRow(row);
                        }
                        else {
                            Object[] row = new Object[2];
                            row[0] = newLocale;
                            row[1] = getDictionaries(newLocale);
                            model.addRow(row);
                        }
                    }
                    table.tableChanged(new TableModelEvent(model));
                }
            }
        });
        bag.setConstraints(addButton, constraints);
        add(addButton);
        constraints.gridy++;

        removeButton = new JButton(STR_REMOVE);
        removeButton.setMnemonic('R');
        removeButton.addActionListener(new ActionListener(){
           public void actionPerformed(ActionEvent e){
               int[] sel = table.getSelectedRows();
               if (sel == null)
                   return;
               // Rows are handled from last to first, because getSelectedRows is ascending and
               // removing a row shifts the indices after it. A row whose name the parent manager
               // also defines is not deleted but reverts to the parent's locale, flagged unset.
               for (int i = sel.length-1; i >= 0; i--){
                   WebLocale locale = (WebLocale)model.getValueAt(sel[i],
                      nameIndex);

                   WebLocale hidden = null;
                   if (manager.getParent() != null){
                       hidden = manager.getParent().contains(locale.getName());
                   }
                   if (hidden != null){
                       if (groupware)
                           model.setValueAt(new Boolean(false), sel[i], 0);
                       model.setValueAt(hidden, sel[i], nameIndex);
                       model.setValueAt(getDictionaries(hidden), sel[i],
                           dicIndex);
                   }
                   else
                       model.removeRow(sel[i]);
               }
               table.tableChanged(new TableModelEvent(model));
               // Clearing the selection lets the selection listener turn the selection buttons
               // off.
               table.clearSelection();
           }
        });
        bag.setConstraints(removeButton, constraints);
        add(removeButton);
        removeButton.setEnabled(false);
        constraints.gridy++;

        editButton = new JButton(STR_EDIT);
        editButton.setMnemonic('E');
        editButton.addActionListener(new ActionListener(){
           public void actionPerformed(ActionEvent e){
               int[] sel = table.getSelectedRows();
               // Acts only when exactly one row is selected, matching the enabled rule for this
               // button.
               if (sel == null || sel.length != 1)
                   return;
               edit(sel[0]);
           }
        });
        bag.setConstraints(editButton, constraints);
        add(editButton);
        editButton.setEnabled(false);
        constraints.gridy++;

        makeDefault = new JButton(STR_SET_AS_DEFAULT);
        makeDefault.setMnemonic('D');
        makeDefault.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
               int[] sel = table.getSelectedRows();
               if (sel == null || sel.length != 1)
                   return;
               // Unlike the other buttons this changes the manager immediately, not at apply().
               // The row is selected again after the refresh, so the selection listener recomputes
               // the buttons against the new default.
               WebLocale locale = (WebLocale)model.getValueAt(sel[0], nameIndex);
               manager.setDefaultLocale(locale);
               makeDefault.setEnabled(false);
               table.tableChanged(new TableModelEvent(model));
               table.setRowSelectionInterval(sel[0], sel[0]);
            }
        });
        bag.setConstraints(makeDefault, constraints);
        add(makeDefault);
        makeDefault.setEnabled(false);
    }

    /**
     * Clears the manager and adds back the name-column locale of each row in table order. In
     * groupware mode rows flagged false are skipped, so only locally set rows end up in this
     * manager. The default locale is not touched here.
     */
    public void apply(){
        manager.clear();
        for (int i = 0; i < model.getRowCount(); i++){
            if (!groupware || ((Boolean)model.getValueAt(i, 0)).booleanValue()){
                manager.add((WebLocale)model.getValueAt(i, nameIndex));
            }
        }
    }

    /**
     * Joins the locale's names with ':'. Each name is cut at its first '/' and then at its first
     * backslash, keeping that separator and what follows. For example, "dicts/en/main.dic" becomes
     * "/en/main.dic". A null locale or one without names gives an empty string.
     */
    String getDictionaries(WebLocale locale){
        StringBuffer sb = new StringBuffer();
        if (locale != null){
            Iterator It = locale.getNames();
            while(It.hasNext()){
                if (sb.length() > 0)
                    sb.append(":");

                String n = (String)It.next();
                int x = n.indexOf('/');
                if (x >= 0)
                    n = n.substring(x);
                x = n.indexOf('\\');
                if (x >= 0)
                    n = n.substring(x);
                sb.append(n);
            }
        }
        return sb.toString();
    }

    /**
     * The panel already wraps its table in its own JScrollPane.
     */
    public boolean embedInScrollPane(){
        return false;
    }

    /**
     * Mirrors !enabled and is read by the mouse handlers; lock and unlock only call setEnabled.
     */
    private boolean locked = false;
    public void lock(){
        setEnabled(false);
    }
    public void unlock(){
        setEnabled(true);
    }
    /**
     * Applies the selection listener's rules with each result also requiring enabled. With nothing
     * selected, the three selection buttons are off whatever enabled is.
     */
    public void setEnabled(boolean enabled){
        locked = !enabled;
        table.setEnabled(enabled);
        addButton.setEnabled(enabled);

        int[] sel = table.getSelectedRows();
        if (sel == null || sel.length == 0){
            editButton.setEnabled(false);
            makeDefault.setEnabled(false);
            removeButton.setEnabled(false);
        }
        else if (sel.length == 1){
            boolean isEditable = isEditable(sel[0]);
            editButton.setEnabled(enabled && isEditable);
            WebLocale loc = (WebLocale)model.getValueAt(sel[0], nameIndex);
            makeDefault.setEnabled(enabled && !manager.isDefaultLocale(loc));
            removeButton.setEnabled(enabled && isEditable && 
              !containsLastDefault(sel));
        }
        else {
            boolean isEditable = isEditable(sel);
            editButton.setEnabled(false);
            makeDefault.setEnabled(false);
            removeButton.setEnabled(enabled && isEditable &&
               !containsLastDefault(sel));
        }
    } 


    /**
     * The dialog changes the row's locale object in place. If the name is unchanged, only the
     * dictionary text is refreshed. On a rename to a name another row already holds, compared
     * without case, that row takes the edited locale and this row is removed.
     */
    void edit(int row){
        WebLocale locale = (WebLocale)model.getValueAt(row, nameIndex);
        String old = locale.getName();
        boolean defaultLoc = manager.isDefaultLocale(locale);
        WebLocaleDialog dlg = new WebLocaleDialog(this, locale);
        if (dlg.isOk()){

            boolean set = true;
            boolean remove = false;
            boolean add = false;
            if (!locale.getName().equals(old)){
                int clobber = lookup(locale.getName());
                // clobber equals row when only the case changed, such as "en" to "EN", and is then
                // not treated as a clash.
                if (clobber >=0 && clobber != row){
                    set = false;
                    remove = true;
                    if (groupware)
                        model.setValueAt(new Boolean(true), clobber, 0);
                    model.setValueAt(locale, clobber, nameIndex);
                    model.setValueAt(getDictionaries(locale), clobber,
                        dicIndex);
                }
               WebLocale hidden = null;
               if ((manager.getParent()) != null){
                   hidden = manager.getParent().contains(old);
               }
               // If the parent manager still defines the old name, this row reverts to the
               // inherited locale and the edited one is appended as a new row, unless it went
               // into another row above.
               if (hidden != null){
                   if (groupware)
                       model.setValueAt(new Boolean(false), row, 0);
                   model.setValueAt(hidden, row, nameIndex);
                   model.setValueAt(getDictionaries(hidden), row, dicIndex);
                   remove = false;
                   set = false;
                   // Example: renaming "en" to "fr" while row 3 holds "fr" and the parent defines
                   // "en". Row 3 gets the edited locale, this row shows the parent's "en", and
                   // nothing is appended.
                   add = (clobber < 0 || clobber == row);
               }
            }
            // At most one of remove and set is true. The append goes to the end, so a removal
            // before it does not disturb any index still in use.
            if (remove)
                model.removeRow(row);
            if (set)
                model.setValueAt(getDictionaries(locale), row, dicIndex);
            if (add){
               if (groupware){
                   Object[] newrow = new Object[3];
                   newrow[0] = new Boolean(true);
                   newrow[1] = locale;
                   newrow[2] = getDictionaries(locale);
                   model.addRow(newrow);
               } 
               else {
                   Object[] newrow = new Object[2];
                   newrow[0] = locale;
                   newrow[1] = getDictionaries(locale);
                   model.addRow(newrow);
               }
            }
            table.tableChanged(new TableModelEvent(model));

            // The default status read before the dialog is applied again to the edited object, so
            // editing the default keeps it default after a rename or a move to another row.
            if (defaultLoc){
                manager.setDefaultLocale(locale);
            }
        }
    }

    /**
     * In groupware mode only flagged rows are editable, and inherited rows must first be set from
     * the popup; without groupware every row is editable.
     */
    boolean isEditable(int row){
        if (groupware)
            return ((Boolean)model.getValueAt(row, 0)).booleanValue();
        else
            return true;
    }

    /**
     * A null or empty selection counts as not editable; otherwise every selected row must be
     * editable.
     */
    boolean isEditable(int[] sel){
       if (sel == null || sel.length == 0)
           return false;
       for (int i = 0; i < sel.length; i++){
          if (!isEditable(sel[i]))
              return false;
       }
       return true;
    }

    /**
     * Checks the first selected row holding the default locale. It returns true unless the parent
     * manager defines the same name, in which case removal would only revert the row. A selection
     * without the default gives false.
     */
    boolean containsLastDefault(int[] sel){
        if (sel == null)
            return false;
        for (int i = 0; i < sel.length; i++){
            WebLocale locale = (WebLocale)model.getValueAt(sel[i], nameIndex);
            if (manager.isDefaultLocale(locale)){
                if (manager.getParent() != null &&
                    manager.getParent().contains(locale.getName()) != null)
                    return false;
                return true;
            }
        }
        return false;
    }

    /**
     * Linear scan of the name column comparing names without case; returns the first matching row,
     * or -1 if none matches.
     */
    public int lookup(final String name){
        for (int i = 0; i < model.getRowCount(); i++){
            WebLocale locale = (WebLocale)model.getValueAt(i, nameIndex);
            if (locale.getName().equalsIgnoreCase(name))
                return i;
        }
        return -1;
    }
}
