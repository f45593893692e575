/*
 * Lists the temp files the manager reports as needing cleanup and lets the user rescan, delete,
 * check in or leave them, recording in flagCancel whether the dialog ended with work left undone.
 * The table model holds each TempFile object itself in column 0 and a status string in column 1,
 * so every action reads files back from the model and removes rows as files go away. Check-in runs
 * on a SwingWorker thread while a CheckInProgressDisplay blocks this dialog, and the worker hands
 * each model change and message to the event thread.
 */
package webtool.tfm.gui;

import com.ellelia.app.App;
import com.ellelia.gui.ModalDialog;
import com.ellelia.swing.SwingWorker;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;

import webtool.app.WebtoolConstants;
import webtool.tfm.TempFile;
import webtool.tfm.TempFileManager;

public class GhostDialog extends ModalDialog {
    private static final String STR_MODIFIED = WebtoolConstants.get("modified2");
    private static final String STR_MODIFIED_CHECKED_OUT =
        WebtoolConstants.get("modified.checked.out");
    private static final String STR_UNMODIFIED = WebtoolConstants.get("unmodified");
    private static final String STR_PENDING_FILES = WebtoolConstants.get("pending.files");
    private static final String STR_FILE = WebtoolConstants.get("file");
    private static final String STR_STATUS = WebtoolConstants.get("status");
    private static final String STR_RESCAN = WebtoolConstants.get("rescan");
    private static final String STR_DELETE = WebtoolConstants.get("delete");
    private static final String STR_DELETE_ALL = WebtoolConstants.get("delete.all");
    private static final String STR_CHECK_IN = WebtoolConstants.get("check.in3");
    private static final String STR_LEAVE_TEMPS = WebtoolConstants.get("leave.temps");
    private static final String STR_CLOSE = WebtoolConstants.get("close");
    private static final String STR_YOU_MUST_SELECT =
        WebtoolConstants.get("you.must.select.item");
    private static final String STR_YOU_MUST_SELECT2 =
        WebtoolConstants.get("you.must.select.item2");
    private static final String STR_UNABLE_CHECK_IN2 =
        WebtoolConstants.get("unable.to.check.in2");
    private static final String NL_CENTER = "Center";
    private static final String NL_SOUTH = "South";
    /**
     * Used only as the title of the error message boxes.
     */
    private static final String NL_WEB_KING = "MelriRix";

    TempFileManager manager;

    DefaultTableModel model;
    JTable table;
    /**
     * Progress dialog for the current check-in; a new one is made on each checkin call and is read
     * by the worker thread.
     */
    CheckInProgressDisplay cipd;

    /**
     * Status text for a row: an unmodified file is plain unmodified, and a modified one counts as
     * checked out only if it has an updater, which is also what checkin needs to proceed with that
     * file.
     */
    private String getState(TempFile tf) {
        if (tf.isModified()) {
            if (tf.getTempFileUpdater() == null) {
                return STR_MODIFIED;
            } else {
                return STR_MODIFIED_CHECKED_OUT;
            }
        } else {
            return STR_UNMODIFIED;
        }
    }

    /**
     * True when the user closed the window from its frame, or chose Close while rows remained;
     * Delete All and Leave Temps leave it false.
     */
    private boolean flagCancel = false;

    public boolean getFlagCancel() {
        return flagCancel;
    }

    public GhostDialog(Frame myParent, TempFileManager tempFileManager) {
        super(myParent, STR_PENDING_FILES);

        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setModal(true);
        App.enableHelp(getRootPane(), "editsrc.htm");
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                // Closing from the window frame counts as cancelling, however many rows are left.
                flagCancel = true;
            }
        });

        manager = tempFileManager;

        GridBagLayout bag = new GridBagLayout();
        JPanel panel = new JPanel(bag);
        App.setHelp(panel, "ghostpan.htm");

        GridBagConstraints c = new GridBagConstraints();
        c.insets.left = 2;
        c.insets.right = 2;
        c.insets.top = 2;
        c.insets.bottom = 2;

        c.gridx = 0;
        c.gridy = 0;

        JLabel label = new JLabel(WebtoolConstants.get("the.following.files.are3"));
        bag.setConstraints(label, c);
        panel.add(label);

        model = new DefaultTableModel();
        model.addColumn(STR_FILE);
        model.addColumn(STR_STATUS);

        // Only files that still require cleanup get a row; the row stores the TempFile itself, so
        // its toString fills the file column and later actions can cast it back.
        for (Enumeration e = manager.elements(); e.hasMoreElements();) {
            TempFile tf = (TempFile) e.nextElement();
            if (tf.requiresCleanup()) {
                Object[] row = new Object[2];
                row[0] = tf;
                row[1] = getState(tf);
                model.addRow(row);
            }
        }
        table = new JTable(model);
        // A huge click count effectively keeps the cells from being edited.
        for (int i = 0; i < table.getColumnCount(); i++) {
            Class columnClass = table.getColumnClass(i);
            TableCellEditor editor = table.getDefaultEditor(columnClass);
            if (editor instanceof DefaultCellEditor) {
                ((DefaultCellEditor) editor).setClickCountToStart(1000000);
            }
        }

        JScrollPane scroll = new JScrollPane(table);
        scroll.setBorder(new EmptyBorder(5, 15, 5, 15));

        c.gridy++;

        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1.0;
        c.weighty = 1.0;
        bag.setConstraints(scroll, c);
        panel.add(scroll);

        getContentPane().add(panel, NL_CENTER);

        panel = new JPanel();
        App.setHelp(panel, "ghostpan.htm");

        JButton button = new JButton(STR_RESCAN);
        button.setMnemonic('R');
        button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                rescan();
            }
        });
        panel.add(button);

        button = new JButton(STR_DELETE);
        button.setMnemonic('D');
        button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                unlink(false);
            }
        });
        panel.add(button);

        button = new JButton(STR_DELETE_ALL);
        button.setMnemonic('A');
        button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                unlink(true);
                dispose();
            }
        });
        panel.add(button);

        // Check In is offered only when the manager has files to check in; without it the dialog
        // can still delete or leave files.
        if (manager.hasFilesToCheckIn()) {
            button = new JButton(STR_CHECK_IN);
            button.setMnemonic('C');
            button.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    checkin();
                }
            });
            panel.add(button);
        }

        button = new JButton(STR_LEAVE_TEMPS);
        button.setMnemonic('L');
        button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Leave Temps calls clear on the manager without deleting any file, then closes.
                manager.clear();
                dispose();
            }
        });
        panel.add(button);

        button = new JButton(STR_CLOSE);
        button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Close reports cancel only if rows remain; after deletes or check-ins that
                // emptied the table it reports success.
                flagCancel = table.getRowCount() != 0;
                dispose();
            }
        });
        panel.add(button);

        getContentPane().add(panel, NL_SOUTH);

        pack();

        App.centerDialog(this);
    }

    /**
     * Walks the rows with a manual index so a removal doesn't skip the next row: i advances only
     * when the current row stays. With rows A, B, C where B is no longer valid, B is removed at
     * i=1 and C is then checked at i=1.
     */
    private void rescan() {
        int i = 0;
        while (i < model.getRowCount()) {
            TempFile tf = (TempFile) model.getValueAt(i, 0);
            if (!tf.isValid()) {
                model.removeRow(i);
            } else {
                model.setValueAt(getState(tf), i, 1);
                i++;
            }
        }
    }

    /**
     * Deletes the selected files, or every listed file when all is true.
     */
    private void unlink(boolean all) {
        if (!all) {
            if (table.getSelectedRowCount() == 0) {
                JOptionPane.showMessageDialog(this, STR_YOU_MUST_SELECT, NL_WEB_KING,
                        JOptionPane.ERROR_MESSAGE);
                return;
            }
            int[] sel = table.getSelectedRows();
            if (sel == null || sel.length == 0) {
                return;
            }
            // getSelectedRows gives ascending indices taken before any removal, so each removed
            // row shifts later ones up by one and offset counts removals. With rows 1 and 3
            // selected and row 1 deleted, the second pass reads row 3 - 1 = 2.
            int offset = 0;
            for (int i = 0; i < sel.length; i++) {
                final int row = sel[i] - offset;
                TempFile tf = (TempFile) model.getValueAt(row, 0);
                // A row is dropped only when delete returns true, so a failed delete stays listed
                // and does not shift the offset.
                if (tf.delete()) {
                    model.removeRow(row);
                    offset++;
                }
            }
        } else {
            // This branch removes no rows; the Delete All handler disposes the dialog right after,
            // so the table is not shown again.
            for (int i = 0; i < model.getRowCount(); i++) {
                TempFile tf = (TempFile) model.getValueAt(i, 0);
                tf.delete();
            }
        }
    }

    private void checkin() {
        if (table.getSelectedRowCount() == 0) {
            JOptionPane.showMessageDialog(this, STR_YOU_MUST_SELECT2, NL_WEB_KING,
                    JOptionPane.ERROR_MESSAGE);
            return;
        }
        
        // The total is the selection size, which lets the progress dialog close itself once the
        // last selected file is counted.
        cipd = new CheckInProgressDisplay(this, table.getSelectedRowCount());
        // The selection is read here on the event thread, and offset corrects indices after
        // removals as in unlink. The worker changes the table and dialogs only through
        // invokeAndWait, on the event thread.
        final int[] sel = table.getSelectedRows();
            SwingWorker sw = new SwingWorker() {
                public Object construct() throws Exception {
                    int offset = 0;
                    for (int i = 0; i < sel.length; i++) {
                        final int row = sel[i] - offset;
                        final TempFile tf = (TempFile) model.getValueAt(row, 0);
                        final Runnable removeRow = new Runnable() {
                            public void run() {
                                model.removeRow(row);
                            }
                        };
                        // Files no longer valid and files never modified need no check-in: their
                        // rows are removed on the event thread, remove is called on each, and
                        // offset grows.
                        if (!tf.isValid()) {
                            SwingUtilities.invokeAndWait(removeRow);
                            tf.remove();
                            offset++;
                        } else if (!tf.isModified()) {
                            SwingUtilities.invokeAndWait(removeRow);
                            tf.remove();
                            offset++;
                        } else if (tf.getTempFileUpdater() == null) {
                            SwingUtilities.invokeAndWait(new Runnable() {
                                public void run() {
                                    JOptionPane.showMessageDialog(GhostDialog.this,
                                            WebtoolConstants.get("unable.to.check.compound",
                                                    tf.toString()),
                                            STR_UNABLE_CHECK_IN2, JOptionPane.ERROR_MESSAGE);
                                }
                            });
                        } else {
                            // After checkin the row is removed only if the file became invalid;
                            // otherwise it stays listed and later indices are unchanged.
                            tf.checkin();
                            if (!tf.isValid()) {
                                SwingUtilities.invokeAndWait(removeRow);
                                offset++;
                            }
                        }
                        // Every selected file, including a failed one, advances the bar, so the
                        // count reaches the selection size unless Stop ends the loop early.
                        SwingUtilities.invokeAndWait(new Runnable() {
                            public void run() {
                                cipd.incrementNumberFile();
                                if (cipd.flagAbort) {
                                    // After Stop the bar may not reach its total, so the dialog is
                                    // disposed here, which also releases the modal setVisible call
                                    // in checkin.
                                    cipd.dispose();
                                }
                            }
                        });
                        // Read again on the worker after the event-thread step, so the loop stops
                        // before starting the next file.
                        if (cipd.flagAbort) {
                            break;
                        }
                    } // for
                    // The worker's result is not used.
                    return null;
                }
            };
            sw.start();
            // Gives the worker thread a chance to start before the progress dialog is shown.
            Thread.yield();
            // The dialog is modal, so this returns once the worker has disposed of it.
            cipd.setVisible(true);
    }
}
