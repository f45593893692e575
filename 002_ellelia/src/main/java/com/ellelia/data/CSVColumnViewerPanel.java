/*
 * Builds the CSV import panel: a file chooser control above a row of delimiter radio buttons
 * (comma, tab, custom) with a text field for a custom delimiter. The button that is selected
 * decides the delimiter in two places: createImpl, which builds a CSVDataSourceImpl, and readData,
 * which previews the file through the static CSVDataSourceImpl.readData. The buttons and the text
 * field are created in getNorthComponent, so that method must run before createImpl, readData,
 * setEnabled or updateCustomField. Enabling follows one rule throughout: the custom text field is
 * enabled only when the panel is enabled and the custom button is selected.
 */
package com.ellelia.data;

import com.ellelia.gui.GuiConstants;
import com.ellelia.swing.DisableableTitledBorder;
import com.ellelia.swing.FileInputControl;
import com.ellelia.util.csv.CSVQuote;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * ColumnViewerPanel which displays a FileInputControl.
 */
class CSVColumnViewerPanel extends ColumnViewerPanel {
  /**
   * Set only after the superclass constructor returns, so getNorthComponent works from its own
   * cast of the component argument rather than from this field.
   */
  FileInputControl fic;
  JRadioButton csvButton;
  JRadioButton tabButton;
  JRadioButton customButton;
  JTextField customField;
  private DisableableTitledBorder border;

  CSVColumnViewerPanel(final FileInputControl fic,
                       final DataSourceControl control) {
    super(fic, control);
    insertNames(control.getDataSource().getCurrentData());
    this.fic = fic;
  }

  /**
   * Lays out two rows on one GridBagLayout shared by both panels: the file control in row 0,
   * spanning two columns, and the delimiter panel in row 1. Reusing the single constraints object
   * c is possible because GridBagLayout.setConstraints stores a copy of it.
   */
  protected JComponent getNorthComponent(final JComponent component) {
    final FileInputControl fic = (FileInputControl) component;
    final GridBagLayout bag = new GridBagLayout();
    final GridBagConstraints c = new GridBagConstraints();
    c.gridx = 0;
    c.gridy = 0;
    c.weightx = 0;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.gridwidth = 2;
    final JPanel panel = new JPanel(bag);
    bag.setConstraints(fic, c);
    panel.add(fic);
    final JPanel delimiterPanel = new JPanel(bag);
    c.gridwidth = 1;
    c.insets.left = 2;
    c.insets.right = 2;
    border = new DisableableTitledBorder(GuiConstants.get("delimiter"));
    delimiterPanel.setBorder(border);
    // The starting selection mirrors an existing CSV implementation; any other implementation type
    // leaves comma selected. For example, a CSVDataSourceImpl that holds TAB starts with tabButton
    // selected.
    final DataSourceImpl impl = control.getDataSource().getImpl();
    CSVDelimiter delimiter = CSVDelimiter.CSV;
    String customDelimiter = "";
    if (impl instanceof CSVDataSourceImpl) {
      delimiter = ((CSVDataSourceImpl) impl).getDelimiter();
    }
    csvButton = new JRadioButton(GuiConstants.get("comma"),
                                 delimiter == CSVDelimiter.CSV);
    // gridx is advanced before each component, so in the delimiter panel the three buttons take
    // columns 1 to 3 and the text field takes column 4. The 2-pixel left and right insets apply to
    // all four.
    c.gridx++;
    bag.setConstraints(csvButton, c);
    delimiterPanel.add(csvButton);
    tabButton = new JRadioButton(GuiConstants.get("tab"),
                                 delimiter == CSVDelimiter.TAB);
    c.gridx++;
    bag.setConstraints(tabButton, c);
    delimiterPanel.add(tabButton);
    customButton = new JRadioButton(GuiConstants.get("custom.delimiter"),
                                    delimiter == CSVDelimiter.CUSTOM);
    c.gridx++;
    bag.setConstraints(customButton, c);
    delimiterPanel.add(customButton);
    customField = new JTextField(customDelimiter);
    c.gridx++;
    // Only the text field gets a nonzero weightx, so it alone takes up any extra horizontal space.
    c.weightx = 1;
    bag.setConstraints(customField, c);
    delimiterPanel.add(customField);
    final ButtonGroup group = new ButtonGroup();
    group.add(csvButton);
    group.add(tabButton);
    group.add(customButton);
    // Every button shares this listener, which passes true so that the field's state depends on
    // the selection alone. Choosing custom enables the field, and choosing comma or tab disables
    // it.
    final ActionListener actionListener = new ActionListener() {
      public void actionPerformed(final ActionEvent e) {
        updateCustomField(true);
      }
    };
    csvButton.addActionListener(actionListener);
    tabButton.addActionListener(actionListener);
    customButton.addActionListener(actionListener);
    // gridwidth is still 1 from the delimiter settings, so the delimiter panel sits at column 0 of
    // row 1.
    c.gridx = 0;
    c.gridy = 1;
    bag.setConstraints(delimiterPanel, c);
    panel.add(delimiterPanel);
    return panel;
  }

  /**
   * Propagates the enabled state to each child control and to the titled border, which also
   * receives this panel.
   */
  public void setEnabled(final boolean enable) {
    super.setEnabled(enable);
    fic.setEnabled(enable);
    csvButton.setEnabled(enable);
    tabButton.setEnabled(enable);
    customButton.setEnabled(enable);
    updateCustomField(enable);
    border.setEnabled(this, enable);
  }

  /**
   * The requested state is ANDed with the custom selection. For example, enable=true with tab
   * selected gives false, so the field stays disabled.
   */
  public void updateCustomField(boolean enable) {
    enable &= customButton.isSelected();
    customField.setEnabled(enable);
  }

  /**
   * Falls back to comma when neither tab nor custom is selected. The file location comes from the
   * chooser's relative location.
   */
  protected DataSourceImpl createImpl() {
    CSVDelimiter delimiter = CSVDelimiter.CSV;
    if (tabButton.isSelected()) {
      delimiter = CSVDelimiter.TAB;
    } else if (customButton.isSelected()) {
      delimiter = CSVDelimiter.CUSTOM;
    }
    return new CSVDataSourceImpl(fic.createRelativeLocation(), delimiter);
  }

  /**
   * The preview reads control.rows rows with double quotes, no trimming and no header row. The
   * first line of the file therefore comes back as data row 0, not as column names.
   */
  protected Data readData() throws DataSourceException {
    CSVDelimiter delimiter = CSVDelimiter.CSV;
    if (tabButton.isSelected()) {
      delimiter = CSVDelimiter.TAB;
    } else if (customButton.isSelected()) {
      delimiter = CSVDelimiter.CUSTOM;
    }
    return CSVDataSourceImpl.readData(
        fic.getSelectedFile(), control.rows, delimiter,
        CSVQuote.DOUBLE_QUOTE, false, false);
  }
}
