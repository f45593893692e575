package webtool.gui;

import com.ellelia.util.GroupMap;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Iterator;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;

/**
 * A table of names and values kept in a map, such as the report attributes. Values inherited from
 * shared preferences are shown but cannot be edited; a new entry is typed in the empty last row.
 * apply() puts the edited entries into the map.
 */
public class MapTablePanel extends JPanel
{
    private static final long serialVersionUID = 1L;

    private final GroupMap<String> map;
    private final DefaultTableModel model;
    private final JTable table;
    /** group of the entries that may be edited: the first one */
    private final String ownGroup;

    /**
     * @param columns the titles of the name and value columns
     * @param title the name of the table
     * @param rows the number of rows shown
     */
    public MapTablePanel(GroupMap<String> map, String[] columns, String title, int rows)
    {
        super(new BorderLayout());
        this.map = map;
        setName(title);
        String first = null;
        model = new DefaultTableModel(columns, 0);
        for (Iterator<Object> it = map.keySet().iterator(); it.hasNext();) {
            Object key = it.next();
            if (first == null)
                first = map.getGroupName(key);
            model.addRow(new Object[] { key, map.get(key) });
        }
        ownGroup = first;
        model.addRow(new Object[] { "", "" }); //$NON-NLS-1$ //$NON-NLS-2$
        model.addTableModelListener(new TableModelListener() {
            public void tableChanged(TableModelEvent e) {
                int last = model.getRowCount() - 1;
                if (last >= 0 && String.valueOf(model.getValueAt(last, 0)).trim().length() > 0)
                    model.addRow(new Object[] { "", "" }); //$NON-NLS-1$ //$NON-NLS-2$
            }
        });
        table = new JTable(model) {
            private static final long serialVersionUID = 1L;

            public boolean isCellEditable(int row, int column) {
                Object key = model.getValueAt(row, 0);
                String group = MapTablePanel.this.map.containsKey(key) ? MapTablePanel.this.map.getGroupName(key) : null;
                return MapTablePanel.this.isEnabled() && (group == null || group.equals(ownGroup));
            }
        };
        JScrollPane scroll = new JScrollPane(table);
        scroll.setPreferredSize(new Dimension(300, (table.getRowHeight() + table.getRowMargin()) * rows));
        add(scroll, BorderLayout.CENTER);
    }

    /**
     * Puts the entries with a name into the map.
     */
    public void apply()
    {
        if (table.isEditing())
            table.getCellEditor().stopCellEditing();
        for (int i = 0; i < model.getRowCount(); i++) {
            String key = String.valueOf(model.getValueAt(i, 0)).trim();
            Object value = model.getValueAt(i, 1);
            if (key.length() > 0)
                map.put(key, value == null ? "" : value.toString()); //$NON-NLS-1$
        }
    }

    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        table.setEnabled(enabled);
    }
}
