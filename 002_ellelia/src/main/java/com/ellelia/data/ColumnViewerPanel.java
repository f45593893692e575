package com.ellelia.data;

import com.ellelia.gui.GradientPanel;
import com.ellelia.gui.GuiConstants;
import com.ellelia.swing.ClipboardUtil;
import com.ellelia.swing.DisableableTitledBorder;
import com.ellelia.util.AppLogger;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Panel that lists the column names of a data source and lets the user
 * refresh them.
 *
 */
abstract class ColumnViewerPanel extends GradientPanel {
    DataSourceControl control;

    JButton button;
    JTextArea text;
    private DisableableTitledBorder columnBorder;

    ColumnViewerPanel(final JComponent component, final DataSourceControl control) {
        super(new BorderLayout());
        this.control = control;
        JPanel panel = new JPanel(new BorderLayout());
        columnBorder = new DisableableTitledBorder(GuiConstants.get("column.names"));
        panel.setBorder(columnBorder);

        text = new JTextArea();
        text.setEditable(false);
        ClipboardUtil.addMenu(text);

        JScrollPane scrollPane = new JScrollPane(text);
        panel.add(scrollPane, BorderLayout.CENTER);

        button = new JButton(GuiConstants.get("refresh.data"));
        button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    // Names are read first, so if reading the source fails, control.refresh() is
                    // skipped.
                    insertNames();
                    control.refresh();
                } catch(DataSourceException dse) {
                    // readData() threw before insertNames(Data) could clear the area, so without
                    // this the names from an earlier read would stay on screen beside the error.
                    text.setText("");
                    AppLogger.logException(dse);
                    AppLogger.showMessage(GuiConstants.get("unable.to.read.source")+dse.getMessage(),JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        JPanel butPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        butPanel.add(button);
        panel.add(butPanel, BorderLayout.SOUTH);

        add(panel, BorderLayout.CENTER);
        // This runs inside the constructor, so a subclass override executes before that subclass's
        // own field initializers have run.
        add(getNorthComponent(component), BorderLayout.NORTH);
    }

    /**
     * Allow subclasses to set a top component.
     *
     * @return The top component.
     */
    protected JComponent getNorthComponent(final JComponent component) {
        return component;
    }

    /**
     * Reads the appropriate Data object from the data file.
     */
    protected abstract Data readData() throws DataSourceException;

    /**
     * Creates and returns the appropriate DataSourceImpl for the spreadsheet panel.
     */
    protected abstract DataSourceImpl createImpl();

    /**
     * Updates the given DataSource with the current implementation (created by
     * createImpl()) plus the data created from the columns defined in the
     * column text area.
     *
     * @param source The DataSource to be updated with the new implementation
     *               and data.
     */
    protected void updateSource(final DataSource source) {
        // create implementation first
        DataSourceImpl impl = createImpl();
        // put some data in...
        impl.setCurrentData(createDataFromColumnNames());
        // The implementation gets its column data before it is handed to the source, so the source
        // never holds an implementation without data.
        source.setImpl(impl);
    }

    /**
     * Inserts the column names from the entire data file into the column
     * textarea.
     */
    public void insertNames() throws DataSourceException {
        insertNames(readData());
    }

    /**
     * Inserts the column names in the data object into the column textarea.
     */
    protected void insertNames(final Data data) {
        // Cleared first, so a null Data leaves the area empty rather than keeping earlier names.
        text.setText("");
        if(null == data) {
            return;
        }

        Iterator<String> it = data.getColumnNames().iterator();
        while(it.hasNext()) {
            String name = (String)it.next();
            text.append(name + "\n");
        }
    }

    /**
     * Returns the row count in the open data file.
     */
    protected int rowCount(final Data data) {
        if(null == data) {
            // No data counts as zero rows.
            return 0;
        } else {
            return data.getRowCount();
        }
    }

    /**
     * Creates a Data object from the the column names in the text area.
     *
     * @return The Data object. Never null.
     */
    public Data createDataFromColumnNames() {
        Data data = new Data();
        String s = text.getText();
        // Each line is one column name; a line of spaces still becomes a column.
        StringTokenizer st = new StringTokenizer(s, "\n");
        while(st.hasMoreTokens()) {
            String name = st.nextToken();
            if(!name.equals("")) { // don't keep empty columns
                data.addColumn(name);
            }
        }
        return data;
    }

    /**
     * In Swing, disabling a container does not disable its children, so the button, text area and
     * border are switched explicitly.
     */
    @Override
    public void setEnabled(final boolean enable) {
        super.setEnabled(enable);
        button.setEnabled(enable);
        text.setEnabled(enable);
        columnBorder.setEnabled(this, enable);
    }

    public DataSourceControl getDataSourceControl() {
        return control;
    }
}
