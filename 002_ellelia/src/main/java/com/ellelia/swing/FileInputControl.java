/*
 * Lays out an optional label, a text field and a browse button in one row, with a checkbox for
 * relative persistence in the row below. Each text insert or remove notifies the registered
 * TextFieldListeners. The browse action builds a BaseLocationChooser from the subclass's
 * getTCMPath and the file currently resolved, lets configureChooser adjust it, and writes the
 * chosen location back into the field. getSelectedFile resolves the field text against a base
 * location that is looked up lazily and cached. createRelativeLocation wraps that result with the
 * parent branch and the checkbox state.
 */
package com.ellelia.swing;

import com.ellelia.gui.GuiConstants;
import com.ellelia.gui.TextFieldListener;
import com.ellelia.util.BaseLocation;
import com.ellelia.util.BaseLocationFactory;
import com.ellelia.util.Branch;
import com.ellelia.util.BranchUtil;
import com.ellelia.util.RelativeLocation;
import com.ellelia.util.RelocatableBranch;
import com.ellelia.util.StringUtil;
import com.ellelia.util.VariableResolverUtil;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * FileInputControl creates a UI for user input of file names.
 */
public abstract class FileInputControl extends JPanel implements RelocatableBranch {

  /*
   * Component translatable strings 
   */
  private static final String STR_PERSIST_AS_RELATIVE_PATH = GuiConstants.get("persist.as.relative.path");

  /*
   * Push this number down to shrink the size of the file input field.
   */
  private static final int SIZE = 15;

  /**
   * Its state decides how getSelectedFile, setInputFieldText and createRelativeLocation treat the
   * field text.
   */
  private JCheckBox pathBox;

  protected Branch parentBranch;

  protected JLabel label;

  protected JTextField inputField;

  protected JButton browseButton;

  private Vector<TextFieldListener> listeners;

  private BaseLocation baseLocation = null;

  /**
   * Creates a FileInputControl.
   * @param file the initial location, may be null
   * @param parent used as the parent branch when file is null
   * @param dialogTitle will be the title of the file chooser
   */
  public FileInputControl(RelativeLocation file, Branch parent, final String dialogTitle) {
    this(file, parent, dialogTitle, null);
  }

  public FileInputControl(RelativeLocation file, Branch parent, final String dialogTitle, String labelText) {
    this(file, parent, dialogTitle, labelText, null);
  }

  public FileInputControl(RelativeLocation file, Branch parent, final String dialogTitle, String labelText,
                          String relativePathExplanation) {
    super(new GridBagLayout());

    // When a location is given, its own parent branch takes priority over the parent argument.
    parentBranch = (file != null) ? file.getParentBranch() : parent;

    if (relativePathExplanation == null) {
      // pad FileInputControl from external controls, only when relative path explanation is not present
      setBorder(new EmptyBorder(4, 4, 4, 4));
    }

    GridBagLayout bag = (GridBagLayout) getLayout();
    GridBagConstraints c = new GridBagConstraints();
    if (relativePathExplanation == null) {
      c.insets = new Insets(2, 2, 2, 2);
    } else {
      c.insets = new Insets(0, 0, 0, 2);
    }
    c.gridx = 0;
    c.gridy = 0;

    if (labelText != null) {
      label = new JLabel(labelText);
      // pad label from inputField
      label.setBorder(new EmptyBorder(0, 0, 0, 5));
      bag.setConstraints(label, c);
      add(label);
      c.gridx++;
    }

    listeners = new Vector<TextFieldListener>();

    inputField = new JTextField(SIZE);
    // Only inserts and removes notify listeners; attribute-only changes are not treated as text
    // changes.
    inputField.getDocument().addDocumentListener(new DocumentListener() {
      public void changedUpdate(DocumentEvent e) {
      }

      public void insertUpdate(DocumentEvent e) {
        fireTextChanged();
      }

      public void removeUpdate(DocumentEvent e) {
        fireTextChanged();
      }
    });
    c.fill = GridBagConstraints.HORIZONTAL;
    c.weightx = 1.0;
    bag.setConstraints(inputField, c);
    add(inputField);
    c.gridx++;

    browseButton = new JButton(GuiConstants.get("browse") + "...");
    browseButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // After configureChooser returns, the chooser's selected location is written to the field.
        // A null selection leaves the field unchanged, but fileSelected still runs.
        BaseLocationChooser chooser = new BaseLocationChooser(dialogTitle, getTCMPath(), getSelectedFile());

        configureChooser(chooser);

        setInputFieldText(chooser.getSelectedLocation());
        fileSelected();
      }
    });
    c.weightx = 0;
    c.fill = GridBagConstraints.NONE;
    bag.setConstraints(browseButton, c);
    add(browseButton);

    // A new control defaults to relative persistence, and an existing location keeps its stored
    // choice.
    boolean persistAsRelativePath = true;
    if (file != null) {
      persistAsRelativePath = file.getPersistAsRelativePath();
    }

    pathBox = new JCheckBox(STR_PERSIST_AS_RELATIVE_PATH, persistAsRelativePath);
    pathBox.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        // Toggling the box rewrites the field in the new form. Text that holds a variable is left
        // as typed.
        if (!VariableResolverUtil.containsVariable(inputField.getText())) {
          updateFile();
        }
      }
    });

    // The checkbox row lines up under the text field, one column to the right when a label takes
    // column 0.
    if (labelText != null) {
      c.gridx = 1;
    } else {
      c.gridx = 0;
    }
    c.gridy++;
    c.fill = GridBagConstraints.HORIZONTAL;
    if (StringUtil.hasContent(relativePathExplanation)) {
      JPanel relativePanel = new JPanel();
      relativePanel.add(pathBox);
      JLabel explanation = new JLabel(relativePathExplanation);
      relativePanel.add(explanation);
      bag.setConstraints(relativePanel, c);
      add(relativePanel);
    } else {
      bag.setConstraints(pathBox, c);
      add(pathBox);
    }

    // This runs last, once all components exist. The document listener fires, but no
    // TextFieldListener can be registered yet, so none is notified.
    if (file != null) {
      inputField.setText(file.getPath());
    }
  }

  /**
   * The browse action reads the chooser's selected location as soon as this method returns.
   */
  protected abstract void configureChooser(BaseLocationChooser chooser);

  protected abstract String getTCMPath();

  protected void fileSelected() {
    // subclass can override this method to extend default file selected behavior
  }

  public void setEnabled(boolean enable) {
    super.setEnabled(enable);
    inputField.setEnabled(enable);
    browseButton.setEnabled(enable);
    pathBox.setEnabled(enable);
    if (label != null) {
      label.setEnabled(enable);
    }
  }

  /**
   * Returns null only when the text is empty and the box is cleared. Otherwise the text is
   * resolved against the base location, so an empty field with the box checked still goes to
   * BaseLocationFactory.
   */
  public BaseLocation getSelectedFile() {
    String path = inputField.getText();
    if (!StringUtil.hasContent(path) && !pathBox.isSelected()) {
      return null;
    }

    BaseLocation base = getBaseLocation();
    return BaseLocationFactory.getLocation(base, path);
  }

  public RelativeLocation createRelativeLocation() {
    RelativeLocation ret = null;
    BaseLocation loc = getSelectedFile();
    if (loc != null) {
      ret = new RelativeLocation(loc, parentBranch, pathBox.isSelected());
    }
    return ret;
  }

  /**
   * Stores the new parent, then rewrites the field from the file that is currently resolved.
   */
  public void setParentBranch(Branch parent) {
    parentBranch = parent;
    updateFile();
  }

  protected void updateFile() {
    setInputFieldText(getSelectedFile());
  }

  /*
   * Generates a relative path if it can, otherwise the complete path is displayed.
   */
  private void setInputFieldText(BaseLocation file) {
    if (file != null) {
      // Set the field text if show as relative path are deselected as well.
      BaseLocation base = getBaseLocation();

      // There are three cases. With a base and the box checked, the text becomes the path relative
      // to the base. With the box checked but no base, the location is rebuilt through
      // BaseLocationFactory with a null base. With the box unchecked, the field shows the
      // location's toString.
      if (base != null && pathBox.isSelected()) {
        inputField.setText(base.getRelativePath(file));
      } else if (pathBox.isSelected()) {
        BaseLocation fileLocation = BaseLocationFactory.getLocation(base, file.toString());
        inputField.setText(fileLocation.toString());
      } else {
        inputField.setText(file.toString());
      }
    }
  }

  public Branch getParentBranch() {
    return parentBranch;
  }

  public void addTextFieldListener(TextFieldListener tfl) {
    listeners.addElement(tfl);
  }

  /**
   * Runs on every insert and every remove, so a setText that replaces existing text notifies
   * twice: once for the removal and once for the insert.
   */
  protected void fireTextChanged() {
    for (TextFieldListener l : listeners) {
      l.textChanged();
    }
  }

  protected BaseLocation getBaseLocation() {
    // Only non-null results are cached, so a missing base is looked up again on the next call.
    if (baseLocation == null) {
      baseLocation = BranchUtil.getBaseLocation(this);
    }
    return baseLocation;
  }

  public String getText() {
    return inputField.getText();
  }
}
