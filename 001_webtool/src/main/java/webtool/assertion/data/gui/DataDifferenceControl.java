/*
 * Edits a DataDifference in a Swing panel made of a bordered base-value row with a validate
 * button, a bordered difference section, and a glue filler at the bottom. Each subclass builds the
 * difference section in createDiffPanel and registers every field's label and control in
 * diffLabels and diffControls under the data key. The shared setEnabled and apply walk those maps,
 * so a registered field is switched and written back with no extra code. Nothing reaches the data
 * object until apply is called.
 */
package webtool.assertion.data.gui;

import com.ellelia.gui.Applyable;
import com.ellelia.swing.DisableableTitledBorder;
import com.ellelia.util.Branch;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;

import webtool.assertion.AssertionConstants;
import webtool.assertion.data.DataDifference;
import webtool.data.NameValuePair;
import webtool.data.NameValuePairControl;

public abstract class DataDifferenceControl extends JPanel 
  implements Applyable, Branch {

  private static final String STR_BASE_VALUE
  = AssertionConstants.get("base.value");

  private static final String STR_BASE_CONFIGURATION
  = AssertionConstants.get("base.configuration");

  private static final String STR_DIFFERENCE_CONFIGURATION
  = AssertionConstants.get("difference.configuration");

  private DisableableTitledBorder baseBorder;

  private NameValuePairValidatorControl baseControl;

  private DisableableTitledBorder diffBorder;

  private JPanel diffPanel;

  protected DataDifference data;

  protected Branch parentBranch;

  /**
   * Both maps are keyed by the data key, such as "Year". diffControls drives both apply and
   * setEnabled, while diffLabels is used only by setEnabled.
   */
  protected HashMap diffControls;
  protected HashMap diffLabels;

  public DataDifferenceControl(DataDifference data, Branch parentBranch) {
    super(new GridBagLayout());

    this.data = data;
    this.parentBranch = parentBranch;
    // The maps must exist before init runs, because init calls createDiffPanel and subclasses fill
    // the maps there.
    diffControls = new HashMap();
    diffLabels = new HashMap();

    init();
  }

  private void init() {
    GridBagLayout bag = (GridBagLayout) getLayout();
    GridBagConstraints c = new GridBagConstraints();

    c.insets = new Insets(5, 5, 5, 5);
    c.fill = GridBagConstraints.HORIZONTAL;

    // base value.
    {
      JPanel panel = new JPanel(bag);
      baseControl = new NameValuePairValidatorControl(STR_BASE_VALUE, 
          data.getBaseValue(), parentBranch, data.createValidator());
      // weightx 1 with REMAINDER lets the base control take the full width of its bordered panel.
      // The same constraints then place that panel as a full-width row of this panel.
      c.weightx = 1.0;
      c.gridwidth = GridBagConstraints.REMAINDER;
      bag.setConstraints(baseControl, c);
      panel.add(baseControl);
      baseBorder = new DisableableTitledBorder(STR_BASE_CONFIGURATION);
      panel.setBorder(baseBorder);

      bag.setConstraints(panel, c);
      add(panel);      
    }

    // difference value.
    {
      // createDiffPanel runs inside this constructor, before any subclass constructor body, so it
      // may rely only on data, parentBranch and the two maps.
      diffPanel = createDiffPanel();
      diffBorder = new DisableableTitledBorder(STR_DIFFERENCE_CONFIGURATION);
      diffPanel.setBorder(diffBorder);

      bag.setConstraints(diffPanel, c);
      add(diffPanel);
    }

    // The glue takes all spare vertical space (fill BOTH, weighty 1), so the bordered panels stay
    // at the top of a tall window.
    Component glue = Box.createGlue();
    c.fill = GridBagConstraints.BOTH;
    c.weighty = 1.0;
    bag.setConstraints(glue, c);
    add(glue);
  }

  public void setEnabled(boolean enabled) {
    baseBorder.setEnabled(this, enabled);
    baseControl.setEnabled(enabled);
    diffBorder.setEnabled(this, enabled);
    diffPanel.setEnabled(enabled);
    for (Iterator values = diffControls.values().iterator(); 
    values.hasNext();) {
      NameValuePairControl control = 
        (NameValuePairControl) values.next();
      // Map entries can be null if a pair produced no control, and those entries are skipped.
      if (control != null) {
        control.setEnabled(enabled);
      }
    }
    for (Iterator values = diffLabels.values().iterator();
    values.hasNext();) {
      JLabel label = (JLabel) values.next();
      if (label != null) {
        label.setEnabled(enabled);
      }
    }
  }

  public Branch getParentBranch() {
    return parentBranch;
  }

  public void apply() {
    // Keys whose control is null are skipped, so their existing values in data stay as they were.
    data.setBaseValue(baseControl.createValue());
    for (Iterator keys = diffControls.keySet().iterator();
    keys.hasNext();) {
      String key = (String) keys.next();
      NameValuePairControl control = 
        (NameValuePairControl) diffControls.get(key);
      if (control != null) {
        data.setValue(key, control.createValue());
      }
    }
  }

  protected abstract JPanel createDiffPanel();

  protected NameValuePairControl createNameValuePairControl(String key) {
    NameValuePair nvp = data.getValue(key);
    // A key missing from the data gets a new pair named by the key with an empty value, so the
    // field is still shown, just empty.
    if (nvp == null) {
      nvp = new NameValuePair(key, "");
    }

    return (NameValuePairControl) nvp.createControl(parentBranch, false, false);
  }

  protected void add(JLabel label, NameValuePairControl control,
      JPanel panel, GridBagLayout bag, GridBagConstraints c,
      boolean last) {
    // Places a label (no stretch, one cell) and its control (stretching), and ends the row after
    // the control only when last is true. This changes the caller's c, leaving weightx 1 and the
    // control's gridwidth in it.
    c.weightx = 0;
    c.gridwidth = 1;
    bag.setConstraints(label, c);
    panel.add(label);

    c.weightx = 1.0;
    c.gridwidth = last ? GridBagConstraints.REMAINDER : 1;
    bag.setConstraints(control, c);
    panel.add(control);
  }

  protected void addToMainPanel(JPanel mainPanel, 
      JPanel p, GridBagLayout bag, GridBagConstraints c) {
    // Adds p as a full-width row of mainPanel, so successive calls stack rows vertically.
    c.weightx = 1.0;
    c.gridwidth = GridBagConstraints.REMAINDER;
    bag.setConstraints(p, c);
    mainPanel.add(p);
  }
}
