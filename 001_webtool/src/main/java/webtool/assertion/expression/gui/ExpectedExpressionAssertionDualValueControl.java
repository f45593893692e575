/*
 * Edits the expected side of an expression assertion as one of two choices: a numeric name-value
 * pair, or a named expression picked from a combo box. Two radio buttons in one group switch
 * between them, and updateExpectedValuePanel enables only the editor that is chosen. The owner
 * refills the expression list through update. apply copies the radio choice back into the held
 * ExpectedExpressionAssertionDualValue as mode 0 or 1, together with the picked expression and the
 * pair.
 */
package webtool.assertion.expression.gui;

import com.ellelia.gui.Applyable;
import com.ellelia.util.Branch;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.ListCellRenderer;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

import webtool.assertion.AssertionConstants;
import webtool.assertion.expression.ExpectedExpressionAssertionDualValue;
import webtool.assertion.expression.ExpressionWrapper;
import webtool.data.NameValuePairControl;

public class ExpectedExpressionAssertionDualValueControl extends JPanel implements Applyable, Branch {
  private static final String STR_EXPRESSIONS = AssertionConstants.get("expression");             //$NON-NLS-1$
  private static final String STR_NUMERIC_VALUE = AssertionConstants.get("numeric.value2");             //$NON-NLS-1$

  /**
   * Holds ExpressionWrapper items and is filled only by update, so it stays empty until the owner
   * calls that method.
   */
  private JComboBox           ewBox;
  private NameValuePairControl nvpControl;
  private JRadioButton ewBasedBttn;
  private JRadioButton nvpBasedBttn;
  private ExpectedExpressionAssertionDualValue value;
  private Branch parentBranch;
  
  public ExpectedExpressionAssertionDualValueControl(ExpectedExpressionAssertionDualValue value, Branch parentBranch) {
    super(new GridBagLayout());
    this.value = value;
    this.parentBranch = parentBranch;
    init();
  }
  
  private void init() {
    // The inner panel shares this panel's GridBagLayout. Constraints are stored per component, so
    // one layout object serves both containers.
    GridBagLayout bag = (GridBagLayout)getLayout();
    GridBagConstraints c = new GridBagConstraints();
    JPanel panel = new JPanel(bag);
    
    ButtonGroup bg = new ButtonGroup();
    nvpBasedBttn = new JRadioButton(STR_NUMERIC_VALUE);
    nvpBasedBttn.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        updateExpectedValuePanel();
      }
    });
    bg.add(nvpBasedBttn);
    c.weightx = 0;
    c.gridwidth = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    bag.setConstraints(nvpBasedBttn, c);
    panel.add(nvpBasedBttn);
    // The rows below change the insets in place on the shared constraints object, so the default
    // side insets are saved here and restored before the inner panel itself is added.
    int left = c.insets.left;
    int right = c.insets.right;
    // The pair editor is built by the stored pair value, so its fields start from what the
    // assertion already holds.
    nvpControl = (NameValuePairControl)value.getNameValuePairValue().createControl(parentBranch, false, false);
    c.insets.left = 0;
    c.insets.right = 0;
    c.weightx = 1;
    c.gridwidth = GridBagConstraints.REMAINDER;
    bag.setConstraints(nvpControl, c);
    panel.add(nvpControl);
    
    ewBasedBttn = new JRadioButton(STR_EXPRESSIONS);
    ewBasedBttn.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        updateExpectedValuePanel();
      }
    });
    bg.add(ewBasedBttn);
    c.weightx = 0;
    c.gridwidth = 1;
    bag.setConstraints(ewBasedBttn, c);
    panel.add(ewBasedBttn);
    ewBox = new JComboBox();
    ewBox.setRenderer(getListCellRenderer());
    c.insets.left = 4;
    c.insets.right = 4;
    c.weightx = 1;
    c.gridwidth = GridBagConstraints.REMAINDER;
    bag.setConstraints(ewBox, c);
    panel.add(ewBox);
    // mode 0 is expression based, anything else numeric value based
    if (value.getMode() == 0) {
      ewBasedBttn.setSelected(true);
    } else {
      nvpBasedBttn.setSelected(true);
    }
    // setSelected does not fire an ActionEvent, so the enablement is applied by hand once the
    // starting button has been chosen.
    updateExpectedValuePanel();

    c.insets.left = left;
    c.insets.right = right;
    c.weightx = 1;
    c.weighty = 0;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.gridwidth = GridBagConstraints.REMAINDER;
    bag.setConstraints(panel, c);
    add(panel);
  }
  
  private void updateExpectedValuePanel() {
    if (ewBasedBttn.isSelected()) {
      ewBox.setEnabled(true);
      nvpControl.setEnabled(false);
    } else {
      ewBox.setEnabled(false);
      nvpControl.setEnabled(true);
    }
  }
  
  /**
   * Keeps the current pick across a refill, and falls back to the stored wrapper if nothing is
   * picked yet. setSelectedItem matches by equals, which for ExpressionWrapper compares operator,
   * operands and name. If no equal item is in the new list, the first item added stays selected.
   */
  public void update(Iterator data) {
    Object item = ewBox.getSelectedItem();
    if (item == null) {
      item = value.getExpressionWrapperValue();
    }
    ewBox.removeAllItems();
    while(data.hasNext()) {
      // Every element must be an ExpressionWrapper; any other type raises ClassCastException here.
      ExpressionWrapper ew = (ExpressionWrapper)data.next();
      ewBox.addItem(ew);
    }
    ewBox.setSelectedItem(item);
  }
  
  public Branch getParentBranch() {
    return parentBranch;
  }
  
  public void apply() {
    if (ewBasedBttn.isSelected()) {
      value.setMode(0);
    } else {
      value.setMode(1);
    }
    // With an empty list the stored expression is left unchanged, but the mode and the pair are
    // still written.
    if (ewBox.getSelectedItem() != null) {
      value.setExpressionWrapperValue((ExpressionWrapper)ewBox.getSelectedItem());
    }
    value.setNameValuePairValue(nvpControl.createValue());
  }
  
  /**
   * Each editor follows both the outer flag and its radio button, so disabling and then
   * re-enabling the panel keeps only one editor active.
   */
  public void setEnabled(boolean enabled) {
    ewBox.setEnabled(enabled && ewBasedBttn.isSelected());
    nvpControl.setEnabled(enabled && nvpBasedBttn.isSelected());
    ewBasedBttn.setEnabled(enabled);
    nvpBasedBttn.setEnabled(enabled);
  }
  
  public ListCellRenderer getListCellRenderer() {
    return new BasicComboBoxRenderer() {
      public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
        setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
        setFont(list.getFont());
        setText(getStringRep(value));
        return this;
      }

      // Shows the bare name from getName, not the braced form from getExpressionName. Values that
      // are not wrappers render with no text.
      private String getStringRep(Object value) {
        String ret = null;
        if (value != null && value instanceof ExpressionWrapper) {
          ret = ((ExpressionWrapper)value).getName();
        }
        return ret;
      }
    };
  }
  
}
