/*
 * Wizard panel that edits three traffic options: import from traffic, create regression controls,
 * and the traffic file path. The constructor seeds the widgets from the state's options and
 * registers the state as change listener; toggling the checkbox or editing the path notifies
 * listeners. Values reach the options only through apply.
 */
package webtool.test.wizard;

import com.ellelia.app.App;
import com.ellelia.file.FileUtil;
import com.ellelia.gui.WizardPanel;
import com.ellelia.swing.ClipboardUtil;
import com.ellelia.swing.StickyFileChooser;
import com.ellelia.util.ReadyProvider;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import webtool.app.WebtoolConstants;

/**
 * Shows the options for importing from a traffic file.
 */
public class ImportTrafficPanel extends WizardPanel implements ReadyProvider
{
  private static final String STR_IMPORT_FROM_TRAFFIC = WebtoolConstants
      .get("import.from.traffic");

  private static final String STR_TRAFFIC_FILE = WebtoolConstants
      .get("traffic.file");

  private static final String STR_CREATE_REGRESSION_CONTROL = WebtoolConstants
      .get("create.regression.control");

  private static final String STR_BROWSE = WebtoolConstants.get("browse");

  private JCheckBox importFromTraffic;

  private JCheckBox createRegression;

  private JLabel trafficLabel;

  private JTextField trafficField;

  private JButton browseButton;

  /**
   * Supplies the options read at construction and written by apply; it is also registered as this
   * panel's change listener.
   */
  protected TrafficSourceState state;

  public ImportTrafficPanel(final TrafficSourceState state)
  {
    super(new GridBagLayout());

    this.state = state;
    addChangeListener(state);

    final ImportTrafficOptions options = state.getOptions();

    final GridBagLayout bag = (GridBagLayout) getLayout();
    // One constraints object is mutated and reused for every component;
    // GridBagLayout.setConstraints stores a copy, so each component keeps the values set just
    // before its call.
    final GridBagConstraints c = new GridBagConstraints();
    c.insets.left = 2;
    c.insets.right = 2;
    c.insets.top = 2;
    c.insets.bottom = 2;
    c.anchor = GridBagConstraints.WEST;
    c.fill = GridBagConstraints.HORIZONTAL;

    // Checkboxes panel
    c.weighty = 0.0;
    c.gridwidth = GridBagConstraints.REMAINDER;
    // The nested panel shares the bag layout instance, so constraints set through bag apply to its
    // checkboxes as well as to the outer rows.
    final JPanel boxesPanel = new JPanel(bag);

    importFromTraffic = new JCheckBox(STR_IMPORT_FROM_TRAFFIC, options
        .getImportFromTraffic());
    bag.setConstraints(importFromTraffic, c);
    boxesPanel.add(importFromTraffic);

    // Indents the regression checkbox 20 pixels under the import checkbox; the gap returns to 2
    // right after so later cells are not indented.
    c.insets.left = 20;
    createRegression = new JCheckBox(STR_CREATE_REGRESSION_CONTROL, options
        .getCreateRegression());
    bag.setConstraints(createRegression, c);
    boxesPanel.add(createRegression);
    c.insets.left = 2;

    c.weightx = 0.0;
    bag.setConstraints(boxesPanel, c);
    add(boxesPanel);

    // Import from traffic panel
    trafficLabel = new JLabel(STR_TRAFFIC_FILE);
    trafficField = new JTextField(options.getTrafficFile(), 30);
    ClipboardUtil.addMenu(trafficField);
    browseButton = new JButton(STR_BROWSE);

    trafficLabel.setLabelFor(trafficField);

    // Second row: label one cell wide, the field taking all extra width through weightx 1, and the
    // browse button closing the row with REMAINDER.
    c.gridwidth = 1;
    bag.setConstraints(trafficLabel, c);
    add(trafficLabel);

    c.weightx = 1.0;
    bag.setConstraints(trafficField, c);
    add(trafficField);

    c.weightx = 0.0;
    c.gridwidth = GridBagConstraints.REMAINDER;
    bag.setConstraints(browseButton, c);
    add(browseButton);

    browseButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(final ActionEvent event)
      {
        final JFileChooser chooser = new StickyFileChooser();

        // A cancelled dialog leaves the field as it was; an accepted file's path is set as text,
        // which fires the document listener.
        if (chooser.showOpenDialog(App.getAppConsole()) == JFileChooser.APPROVE_OPTION) {
          final File theFile = chooser.getSelectedFile();
          final String trafficFile = FileUtil.attemptCanonicalPath(theFile);

          trafficField.setText(trafficFile);
        }
      }
    });

    importFromTraffic.addItemListener(new ItemListener()
    {
      public void itemStateChanged(ItemEvent e)
      {
        // Dependent widgets follow the checkbox, then listeners are told because readiness depends
        // on the checkbox.
        final boolean enable = importFromTraffic.isSelected();
        createRegression.setEnabled(enable);
        browseButton.setEnabled(enable);
        trafficField.setEnabled(enable);
        trafficLabel.setEnabled(enable);

        alertListeners();
      }
    });

    trafficField.getDocument().addDocumentListener(new DocumentListener()
    {

      public void changedUpdate(DocumentEvent e)
      {
        alertListeners();
      }

      public void insertUpdate(DocumentEvent e)
      {
        alertListeners();
      }

      public void removeUpdate(DocumentEvent e)
      {
        alertListeners();
      }
    });

    // Set initial enabled value of panel
    setEnabled(true);
  }

  /**
   * Returns true if ready for import
   * 
   * @return boolean
   */
  public boolean isReady()
  {
    // Not ready only when import is ticked and the path is blank after trimming; for example a
    // field holding three spaces fails, while an unticked box is ready whatever the field holds.
    boolean isReady = true;

    if (importFromTraffic.isSelected()) {
      // If importing from traffic we must have a traffic file. A blank traffic
      // field will
      // be allowed in this instance although it is illegal. This allows the UI
      // alert to be
      // more specific.
      if (importFromTraffic.isSelected()
          && trafficField.getText().trim().length() <= 0) {
        isReady = false;
      }
    }

    return isReady;
  }

  /**
   * Set the enabled state of the panel and all of its contents
   */
  public void setEnabled(boolean enabled)
  {
    importFromTraffic.setEnabled(enabled);
    // Dependent widgets are enabled only when the panel is enabled and the import box is ticked;
    // disabling the panel turns everything off but keeps the checkbox state.
    final boolean b = enabled && importFromTraffic.isSelected();
    createRegression.setEnabled(b);
    trafficLabel.setEnabled(b);
    trafficField.setEnabled(b);
    browseButton.setEnabled(b);
  }

  /**
   * Alerts listeners to any option changes.
   */
  public void alertListeners()
  {
    alertListeners(true);
  }
  
  /**
   * Copy options from UI to backing State
   */
  public void apply()
  {
    // Writes back only these three options; the path is trimmed first, and other settings such as
    // encoding are left as they were.
    final ImportTrafficOptions options = state.getOptions();
    options.setImportFromTraffic(importFromTraffic.isSelected());
    options.setCreateRegression(createRegression.isSelected());
    options.setTrafficFile(trafficField.getText().trim());
  }
  
}  // End ImportTrafficPanel
