/*
 * Builds the editing panel for an expression assertion: a table of named expressions on top, and
 * below it a row that picks one expression, a comparison and the expected value. Edits in the
 * table come back through stateChanged. That runs update, which refreshes the table, refills the
 * expression combo and pushes the same list into the expected-value control, so both combos stay
 * in step. apply writes the picked expression, then the comparison index as the mode, then the
 * expected value into the ExpressionAssertion.
 */
package webtool.assertion.expression.gui;

import com.ellelia.util.Branch;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Iterator;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

import webtool.assertion.AssertionConstants;
import webtool.assertion.expression.ExpressionAssertion;
import webtool.assertion.expression.ExpressionWrapper;
import webtool.assertion.gui.AssertionControl;
import webtool.assertion.xml.gui.XPathSelectionProvider;

public class ExpressionAssertionControl extends AssertionControl implements ChangeListener {
  private static final String STR_EXPRESSION = AssertionConstants.get("expression");             //$NON-NLS-1$
  private static final String STR_MUST_BE = AssertionConstants.get("must.be");             //$NON-NLS-1$
    
  /**
   * The index into this array is the assertion's mode, so the order matters: mode 0 means "<" and
   * mode 3 means ">=".
   */
  private static final String[]OPERATORS = {"<", "<=", "==", ">=", ">", "!="}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$

  /*An XPathSelectionProvider that will contain all elements in the document that may be selected target element*/
  protected XPathSelectionProvider xpathSelections;

  private ExpressionTablePanel table;
  private JLabel expressionLabel;
  private JLabel modeLabel;
  private JComboBox selectedExpressionBox;
  private JComboBox modesBox;
  private ExpectedExpressionAssertionDualValueControl expectedValueControl;

  public ExpressionAssertionControl(ExpressionAssertion assertion, Branch parentBranch) {
    super(assertion, parentBranch);
  }

  /**
   * No element panel is built for this assertion.
   */
  protected JPanel createElementPanel() {
    return null;
  }

  protected JPanel createAssertionPanel() {
    GridBagLayout bag = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();
    c.insets = new Insets(2, 2, 2, 2);
    JPanel panel = new JPanel(bag);
    JPanel topPanel = new JPanel(new BorderLayout());
    // The table works on the assertion's own expression collection, so its edits show up when
    // update reads getExpressions.
    table = new ExpressionTablePanel(((ExpressionAssertion)assertion).getExpressions(), null);
    table.addChangeListener(this);
    topPanel.add(table, BorderLayout.CENTER);
    c.weightx = 1;
    c.weighty = 1;
    c.fill = GridBagConstraints.BOTH;
    c.gridwidth = GridBagConstraints.REMAINDER;
    bag.setConstraints(topPanel, c);
    panel.add(topPanel);
    expressionLabel = new JLabel(STR_EXPRESSION);
    c.weightx = 0;
    c.weighty = 0;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.gridwidth = 1;
    bag.setConstraints(expressionLabel, c);
    panel.add(expressionLabel);
    selectedExpressionBox = new JComboBox();
    selectedExpressionBox.setRenderer(getListCellRenderer());
    c.weightx = 1;
    bag.setConstraints(selectedExpressionBox, c);
    panel.add(selectedExpressionBox);
    modeLabel = new JLabel(STR_MUST_BE);
    c.weightx = 0;
    c.insets.left = 5;
    bag.setConstraints(modeLabel, c);
    panel.add(modeLabel);
    modesBox = new JComboBox(OPERATORS);
    // The mode must be between 0 and 5, because JComboBox throws IllegalArgumentException for an
    // index outside the list.
    modesBox.setSelectedIndex(((ExpressionAssertion)assertion).getMode());
    bag.setConstraints(modesBox, c);
    panel.add(modesBox);
    expectedValueControl = ((ExpressionAssertion)assertion).getExpectedDualValue().createControl(parentBranch);
    c.weightx = 1;
    c.gridwidth = GridBagConstraints.REMAINDER;
    bag.setConstraints(expectedValueControl, c);
    panel.add(expectedValueControl);
    // Runs last because it reads the expression combo and the expected-value control created
    // above.
    update();
    return panel;
  }

  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    table.setEnabled(enabled);
    // The bottom row is enabled only when the panel is enabled and at least one expression exists.
    setBottomControlEnabled(enabled & getAdjustedEnabled());
  }

  private void setBottomControlEnabled(boolean enabled) {
    expressionLabel.setEnabled(enabled);
    modeLabel.setEnabled(enabled);
    selectedExpressionBox.setEnabled(enabled);
    modesBox.setEnabled(enabled);
    expectedValueControl.setEnabled(enabled);
  }

  /**
   * If no expression is picked, the stored one is kept; the mode and the expected value are
   * written either way.
   */
  public void apply() {
    if (selectedExpressionBox.getSelectedItem() != null) {
      ((ExpressionAssertion)assertion).setSelectedExpression((ExpressionWrapper)selectedExpressionBox.getSelectedItem());
    }
    ((ExpressionAssertion)assertion).setMode(modesBox.getSelectedIndex());
    expectedValueControl.apply();
  }

  /**
   * Remembers the current pick, or the stored expression if there is none, and reselects it by
   * equals after the refill. The pick survives only if an equal wrapper is still in the list.
   */
  private void update() {
    table.update();
    Object item = selectedExpressionBox.getSelectedItem();
    if (item == null) {
      item = ((ExpressionAssertion)assertion).getSelectedExpression();
    }
    selectedExpressionBox.removeAllItems();
    Iterator it = ((ExpressionAssertion)assertion).getExpressions().iterator();
    while(it.hasNext()){
      ExpressionWrapper ew= (ExpressionWrapper)it.next();
      selectedExpressionBox.addItem(ew);
    }
    selectedExpressionBox.setSelectedItem(item);
    expectedValueControl.update(((ExpressionAssertion)assertion).getExpressions().iterator());
    // Enablement here depends only on whether expressions exist, so removing the last expression
    // in the table greys out the whole bottom row.
    setBottomControlEnabled(getAdjustedEnabled());
  }

  private boolean getAdjustedEnabled() {
    return !((ExpressionAssertion)assertion).getExpressions().isEmpty();
  }

  /**
   * Renders the same way as the expected-value control: bare names taken from getName.
   */
  private ListCellRenderer getListCellRenderer() {
    return new BasicComboBoxRenderer() {
      public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
        setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
        setFont(list.getFont());
        setText(getStringRep(value));
        return this;
      }

      private String getStringRep(Object value) {
        String ret = null;
        if (value != null && value instanceof ExpressionWrapper) {
          ret = ((ExpressionWrapper)value).getName();
        }
        return ret;
      }
    };
  }

  /**
   * The table fires this on each change, which keeps both combos in step with the expression list.
   */
  public void stateChanged(ChangeEvent e) {
    update();
  }
}
