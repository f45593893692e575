/*
 * Keeps its own copy of the given items as the list's data, so items handled here drop out of the
 * dialog without changing the caller's vector. The flush and discard buttons act on the current
 * selection through getSelected. Flushing has a TextEditManager write an item's file with its
 * edits into a temporary file beside it, which then replaces the original. Discarding asks for
 * confirmation first. Either way, each handled item loses its TEXTEDITS data and leaves the list,
 * and closeIfEmpty then refreshes the list and closes the dialog once no items remain.
 */
package webtool.site.gui;

import com.ellelia.gui.ModalDialog;
import com.ellelia.textedit.TextEditManager;
import com.ellelia.util.AppLogger;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import webtool.app.WebtoolConstants;
import webtool.site.StaticItem;
import webtool.site.WebItem;

/**
 * Lists the items of a site that have outstanding text edits (fixes made
 * from the error views), and writes the edits into the items' files or
 * discards them. The dialog is shown when it is made.
 */
public class TextEditDialog extends ModalDialog
{
    private static final String STR_OUTSTANDING_EDITS = WebtoolConstants.get("outstanding.edits");
    private static final String STR_FLUSH_EDITS = WebtoolConstants.get("flush.edits");
    private static final String STR_DISCARD = WebtoolConstants.get("discard.your.edits");
    private static final String STR_CLOSE = WebtoolConstants.get("close");

    // NON-NLS-START
    private static final String NL_TMP_SUFFIX = ".edit";
    // NON-NLS-END

    private final Vector<StaticItem> items;
    private final JList list;

    /**
     * @param items the items with edits
     * @param title the title of the dialog
     */
    public TextEditDialog(Vector<StaticItem> items, String title)
    {
        super(title);
        this.items = new Vector<StaticItem>(items);

        JPanel main = new JPanel(new BorderLayout(4, 4));
        main.add(new JLabel(STR_OUTSTANDING_EDITS), BorderLayout.NORTH);
        list = new JList(this.items);
        list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        list.setSelectionInterval(0, this.items.size() - 1);
        // Visible rows are kept between 4 and 12: two items still show 4 rows, and thirty items
        // show 12 with a scroll bar.
        list.setVisibleRowCount(Math.min(12, Math.max(4, this.items.size())));
        main.add(new JScrollPane(list), BorderLayout.CENTER);
        getContentPane().add(main, BorderLayout.CENTER);

        JPanel buttons = new JPanel();
        JButton flush = new JButton(STR_FLUSH_EDITS);
        flush.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                flushSelected();
            }
        });
        buttons.add(flush);
        JButton discard = new JButton(STR_DISCARD);
        discard.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                discardSelected();
            }
        });
        buttons.add(discard);
        JButton close = new JButton(STR_CLOSE);
        close.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                close();
            }
        });
        buttons.add(close);
        getContentPane().add(buttons, BorderLayout.SOUTH);

        doit(400, 200);
    }

    private Vector<StaticItem> getSelected()
    {
        Vector<StaticItem> v = new Vector<StaticItem>();
        // Selected indices line up with items because the list's data is always this items vector,
        // set here in the constructor and again in closeIfEmpty.
        int[] idx = list.getSelectedIndices();
        for (int i = 0; i < idx.length; i++) {
            v.addElement(items.elementAt(idx[i]));
        }
        return v;
    }

    /**
     * Writes the edits of the selected items into their files. An item whose file changed
     * since the edits were made keeps its edits, and the user is told.
     */
    void flushSelected()
    {
        for (StaticItem item : getSelected()) {
            TextEditManager tem = (TextEditManager) item.getData(WebItem.TEXTEDITS);
            File file = item.getFile();
            // An item without a manager, or with an empty one, has nothing to write, so it is
            // simply counted as done and removed.
            if (tem == null || tem.size() == 0) {
                done(item);
                continue;
            }
            // The item stays in the list with its edits kept, so the user can deal with it later.
            if (file == null || !tem.updateCanProceed(file)) {
                JOptionPane.showMessageDialog(this,
                    WebtoolConstants.get("file.changed.since.edits.compound", item.displayString()),
                    STR_FLUSH_EDITS, JOptionPane.WARNING_MESSAGE);
                continue;
            }
            // For example, index.html is written to index.html.edit first, so the original file is
            // untouched until processing has succeeded.
            File tmp = new File(file.getPath() + NL_TMP_SUFFIX);
            try {
                tem.process(file, tmp);
                // The file is replaced by a delete followed by a rename; if either step fails, the
                // IOException path runs and the item keeps its edits.
                if (!file.delete() || !tmp.renameTo(file)) {
                    throw new IOException(WebtoolConstants.get("unable.to.replace.compound", file.getPath()));
                }
                done(item);
            }
            catch (IOException e) {
                AppLogger.logException(e);
                // The partial temporary file is removed, and the loop goes on with the next
                // selected item.
                tmp.delete();
                JOptionPane.showMessageDialog(this, e.getMessage(), STR_FLUSH_EDITS,
                    JOptionPane.ERROR_MESSAGE);
            }
        }
        // Runs after the whole loop, so items that failed or were refused stay listed and the
        // dialog stays open.
        closeIfEmpty();
    }

    /** Forgets the edits of the selected items, after the user agrees. */
    void discardSelected()
    {
        Vector<StaticItem> selected = getSelected();
        // With nothing selected, no confirmation is shown.
        if (selected.isEmpty()) {
            return;
        }
        if (JOptionPane.showConfirmDialog(this,
                WebtoolConstants.get("discard.your.edits.compound", Integer.toString(selected.size())),
                STR_DISCARD, JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) {
            return;
        }
        for (StaticItem item : selected) {
            done(item);
        }
        closeIfEmpty();
    }

    private void done(StaticItem item)
    {
        item.clearData(WebItem.TEXTEDITS);
        items.removeElement(item);
    }

    private void closeIfEmpty()
    {
        // Re-reads the vector after removals; without it the list would still show removed items
        // and its indices would no longer match items.
        list.setListData(items);
        if (items.isEmpty()) {
            close();
        }
    }
}
