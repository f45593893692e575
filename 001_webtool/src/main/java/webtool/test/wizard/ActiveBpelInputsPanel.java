/*
 * Swing panel that collects three inputs for creating tests from a BPEL process: a deployment
 * descriptor file, a BPEL file and an engine URL. Each input is an editable combo box whose first
 * item is blank or the current location, followed by values remembered in the parent panel's
 * wizard inputs. The file rows have a browse button and the engine row has a help button. Any
 * selection or key release in a combo notifies the parent panel's listeners, which can then call
 * isReady. updateOptions writes the chosen values back to the wizard inputs.
 */
package webtool.test.wizard;

import com.ellelia.app.App;
import com.ellelia.file.FileUtil;
import com.ellelia.swing.StickyFileChooser;
import com.ellelia.swing.SwingUtil;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.filechooser.FileFilter;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.gui.WebtoolConsole;
import webtool.mime.MIMEType;

public class ActiveBpelInputsPanel extends JPanel {
  private static final String STR_BROWSE = WebtoolConstants.get("browse");

  private static final String STR_ENGINE_URL = WebtoolConstants.get("engine.url");

  private static final String STR_HELP = WebtoolConstants.get("help3");

  private static final String STR_DD_FILE = WebtoolConstants.get("deployment.descriptor.file");

  private static final String STR_DD = WebtoolConstants.get("deployment.descriptor.pdd");

  private static final String STR_BPEL_FILE = WebtoolConstants.get("bpel.file");

  /**
   * Descriptor extension; the chooser filter matches it only in all lower or all upper case.
   */
  private static final String NL_PDD = ".pdd";

  private static final String NL_SAMPLE_ENGINE_URL = "http://localhost:8080/active-bpel";

  /**
   * Owner of this panel, which supplies the remembered inputs and receives change notifications.
   */
  private CreateFromBpelPanel parentPanel;

  protected JComboBox bpelComboBox = new JComboBox();

  protected JComboBox pddComboBox = new JComboBox();

  protected JComboBox engComboBox = new JComboBox();

  /**
   * Constructs this panel.
   * 
   * @param parentPanel
   *          the parent that contains this panel
   */
  public ActiveBpelInputsPanel(CreateFromBpelPanel parentPanel) {
    // parentPanel must be set before init, because init reads the stored inputs from it.
    this.parentPanel = parentPanel;
    init();
  }

  /**
   * Initializes this panel.
   */
  protected void init() {
    // All rows share one constraints object, so settings left from one component carry over;
    // gridx, gridy and weightx are therefore reset explicitly per row and column.
    GridBagLayout layout = new GridBagLayout();
    GridBagConstraints constraints = new GridBagConstraints();
    setLayout(layout);
    constraints.insets.left = 2;
    constraints.insets.right = 2;
    constraints.insets.top = 2;
    constraints.insets.bottom = 2;
    constraints.anchor = GridBagConstraints.WEST;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.gridx = 0;
    constraints.gridy = 0;

    // Deployment Descriptor File Panel
    JLabel label = new JLabel(STR_DD_FILE);
    JButton browse = new JButton(STR_BROWSE);
    browse.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        JFileChooser chooser = new StickyFileChooser();
        // Directories are accepted so the user can navigate. A file passes only if its name ends
        // with .pdd or .PDD, so mixed case such as .Pdd is hidden.
        chooser.setFileFilter(new FileFilter() {
          public boolean accept(File file) {
            boolean isPddFile = file.getName().endsWith(NL_PDD)
                    || file.getName().endsWith(NL_PDD.toUpperCase());
            if (!file.isDirectory() && !isPddFile) {
              return false;
            }
            return true;
          }

          public String getDescription() {
            return STR_DD;
          }
        });

        if (chooser.showOpenDialog(App.getAppConsole()) == JFileChooser.APPROVE_OPTION) {
          File theFile = chooser.getSelectedFile();
          String pddFile = FileUtil.attemptCanonicalPath(theFile);
          SwingUtil.setComboBoxValue(pddFile, pddComboBox);
        }
      }
    });
    constraints.weightx = 0.0f;
    layout.setConstraints(label, constraints);
    add(label);
    constraints.gridx++;
    // The combo column takes all extra width, while the label and button columns have zero weight.
    constraints.weightx = 1.0f;
    layout.setConstraints(pddComboBox, constraints);
    add(pddComboBox);
    pddComboBox.setEditable(true);
    pddComboBox.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        alertListeners();
      }
    });
    // An editable combo fires its action only on commit, so key releases are also watched to keep
    // readiness current while the user types.
    pddComboBox.getEditor().getEditorComponent().addKeyListener(new KeyAdapter() {
      public void keyReleased(KeyEvent e) {
        alertListeners();
      }
    });

    // Add entries from previous selections to the PDD combo box
    pddComboBox.addItem("");

    ActiveBpelWizardInputs activeBpelInputs = parentPanel.getBpelWizardInputs()
            .getActiveBpelWizardInputs();
    // Stored descriptor values follow the blank first item, which is selected by default so the
    // field starts empty and isReady starts false.
    Iterator pddIterator = activeBpelInputs.getPddUrls().getValues();
    while (pddIterator.hasNext()) {
      pddComboBox.addItem(pddIterator.next());
    }

    constraints.gridx++;
    constraints.weightx = 0.0f;
    layout.setConstraints(browse, constraints);
    add(browse);

    // BPEL File Panel
    constraints.gridy++;
    constraints.gridx = 0;
    label = new JLabel(STR_BPEL_FILE);
    constraints.weightx = 0.0f;
    layout.setConstraints(label, constraints);
    add(label);

    constraints.gridx++;
    // weightx stays 0 here from the label, but the column still widens because the other combo
    // boxes in it have weight 1.
    layout.setConstraints(bpelComboBox, constraints);
    add(bpelComboBox);
    bpelComboBox.setEditable(true);
    bpelComboBox.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        alertListeners();
      }
    });
    bpelComboBox.getEditor().getEditorComponent().addKeyListener(new KeyAdapter() {
      public void keyReleased(KeyEvent e) {
        alertListeners();
      }
    });

    bpelComboBox.addItem("");

    // Same pattern as the descriptor box: a blank default, then remembered BPEL values.
    Iterator bpelIterator = activeBpelInputs.getBpelUrls().getValues();
    while (bpelIterator.hasNext()) {
      bpelComboBox.addItem(bpelIterator.next());
    }
    
    browse = new JButton(STR_BROWSE);
    browse.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        JFileChooser chooser = new StickyFileChooser();
        // Unlike the descriptor chooser, this filter comes from the MIME type definition.
        chooser.setFileFilter(MIMEType.APPLICATION_BPEL.createChooserFileFilter());
        if (chooser.showOpenDialog(App.getAppConsole()) == JFileChooser.APPROVE_OPTION) {
          File theFile = chooser.getSelectedFile();
          String bpelFileUrl = FileUtil.attemptCanonicalPath(theFile);
          SwingUtil.setComboBoxValue(bpelFileUrl, bpelComboBox);
        }
      }
    });
    constraints.gridx++;
    layout.setConstraints(browse, constraints);
    add(browse);

    // Engine Panel
    constraints.gridy++;
    constraints.gridx = 0;
    label = new JLabel(STR_ENGINE_URL);
    
    // The help button sits in the third column, where the other rows have browse buttons.
    final JButton help = new JButton(STR_HELP);
    help.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // The help text is a resource string with the sample engine URL filled in.
        JOptionPane.showMessageDialog(ActiveBpelInputsPanel.this,
                WebtoolConstants.get("active.bpel.engine.help", NL_SAMPLE_ENGINE_URL), STR_ENGINE_URL,
                JOptionPane.INFORMATION_MESSAGE);
      }
    });

    constraints.weightx = 0.0f;
    layout.setConstraints(label, constraints);
    add(label);

    constraints.gridx++;
    constraints.weightx = 1.0f;
    layout.setConstraints(engComboBox, constraints);
    add(engComboBox);
    engComboBox.setEditable(true);
    engComboBox.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        alertListeners();
      }
    });
    engComboBox.getEditor().getEditorComponent().addKeyListener(new KeyAdapter() {
      public void keyReleased(KeyEvent e) {
        alertListeners();
      }
    });

    /*
     * First entry is current location in service location bar, or an empty
     * string if the console has no location.
     */
    WebtoolConsole console = (WebtoolConsole)WebtoolApp.getWebtoolApp().getWebtoolConsole();

    // When there is no console, location stays null and is added to the combo as is.
    String location = null;
    if (null != console) {
      // The inner assignment fetches the tool bar location once and replaces null with an empty
      // string.
      location = (null == (location = console.getLocationFromToolBar())) ? "" : location;
    }
    engComboBox.addItem(location);

    // The remaining entries come from previous selections
    Iterator engIterator = activeBpelInputs.getEngUrls().getValues();
    while (engIterator.hasNext()) {
      engComboBox.addItem(engIterator.next());
    }

    constraints.gridx++;
    constraints.weightx = 0.0f;
    layout.setConstraints(help, constraints);
    add(help);
  }

  /**
   * Alerts the parent panel's listeners.
   */
  private void alertListeners() {
    // Every combo edit comes through here, so the parent sees changes from all three fields.
    parentPanel.alertListeners();
  }

  /**
   * Updates the panel controls.
   */
  public void updateControls() {
  }

  /**
   * Determines if this tab is ready to pass input.
   * 
   * @return true if ready, false otherwise
   */
  public boolean isReady() {
    // Reads the editor contents rather than the selected items, so typed text counts before it is
    // committed. Each field must be non-null and non-blank after trimming; for example, two spaces
    // is not ready.
    Object bpelEditor = bpelComboBox.getEditor().getItem();
    Object engEditor = engComboBox.getEditor().getItem();
    Object pddEditor = pddComboBox.getEditor().getItem();
    boolean ready = ((bpelEditor != null) && (bpelEditor.toString().trim().length() > 0))
            && ((engEditor != null) && (engEditor.toString().trim().length() > 0))
            && ((pddEditor != null) && (pddEditor.toString().trim().length() > 0));
    return ready;
  }

  /**
   * Updates the options when inputs change.
   */
  public void updateOptions() {
    ActiveBpelWizardInputs activeBpelInputs = parentPanel.getBpelWizardInputs()
            .getActiveBpelWizardInputs();

    // Each value becomes the current value and is also added to the stored list that init reads
    // when the panel is next built.
    String bpelValue = bpelComboBox.getSelectedItem().toString();
    activeBpelInputs.getBpelUrls().setCurrentValue(bpelValue);
    activeBpelInputs.getBpelUrls().addValue(bpelValue);

    String pddValue = pddComboBox.getSelectedItem().toString();
    activeBpelInputs.getPddUrls().setCurrentValue(pddValue);
    activeBpelInputs.getPddUrls().addValue(pddValue);

    String engValue = engComboBox.getSelectedItem().toString();
    activeBpelInputs.getEngUrls().setCurrentValue(engValue);
    activeBpelInputs.getEngUrls().addValue(engValue);
  }
}
