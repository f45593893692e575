/*
 * Lays out, on one shared grid-bag panel, the settings that edit a JMSResponseCorrelation.
 * Subclasses call addSelectorGUI to add a message selector row and, when the correlation has a
 * correlation id, that id's own control. Until apply is called, edits stay in the widgets; apply
 * writes the selector back and passes apply on to the correlation id control.
 */
package webtool.messaging;

import com.ellelia.gui.Applyable;
import com.ellelia.util.Branch;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import webtool.app.WebtoolConstants;

/**
 * Base of the controls that edit a {@link JMSResponseCorrelation}: a grid-bag panel to which
 * subclasses add their settings, and the message selector and correlation id settings that
 * {@link #addSelectorGUI} adds.
 */
public abstract class AbstractJMSResponseCorrelationControl extends JPanel implements Applyable
{
  private static final String STR_MESSAGE_SELECTOR = WebtoolConstants.get("message.selector");
  private static final String STR_CORRELATION_ID = WebtoolConstants.get("correlation.id");

  /** The correlation settings edited. */
  protected final JMSResponseCorrelation rc;

  protected final Branch parentBranch;

  protected final GridBagLayout bag = new GridBagLayout();

  /**
   * Shared constraints that every add mutates, so a component added after addSelectorGUI inherits
   * its last gridwidth, weightx and weighty unless they are reset.
   */
  protected final GridBagConstraints c = new GridBagConstraints();

  private JLabel selectorLabel;

  private JTextField selectorField;

  private JLabel correlationLabel;

  private Component correlationControl;

  protected AbstractJMSResponseCorrelationControl(JMSResponseCorrelation rc, Branch parentBranch)
  {
    this.rc = rc;
    this.parentBranch = parentBranch;
    setLayout(bag);
    c.insets = new Insets(2, 4, 2, 4);
    c.anchor = GridBagConstraints.NORTHWEST;
    c.fill = GridBagConstraints.HORIZONTAL;
  }

  /**
   * Adds the message selector and the correlation id settings below what is already there.
   */
  protected void addSelectorGUI()
  {
    selectorLabel = new JLabel(STR_MESSAGE_SELECTOR);
    c.gridwidth = 1;
    c.weightx = 0.0;
    c.weighty = 0.0;
    bag.setConstraints(selectorLabel, c);
    add(selectorLabel);
    selectorField = new JTextField(rc.getMessageSelector() == null ? "" : rc.getMessageSelector()); //$NON-NLS-1$
    // REMAINDER ends the row, so the selector field fills the rest of the label's row and the next
    // component starts a new row.
    c.gridwidth = GridBagConstraints.REMAINDER;
    c.weightx = 1.0;
    bag.setConstraints(selectorField, c);
    add(selectorField);

    // Without a correlation id, correlationLabel and correlationControl stay null, and apply and
    // setEnabled skip that section.
    if (rc.getCorrelationId() != null) {
      correlationLabel = new JLabel(STR_CORRELATION_ID);
      c.gridwidth = GridBagConstraints.REMAINDER;
      bag.setConstraints(correlationLabel, c);
      add(correlationLabel);
      correlationControl = rc.getCorrelationId().createControl(rc);
      // Only the correlation control gets vertical weight, so it takes any extra height of the
      // panel.
      c.weighty = 1.0;
      bag.setConstraints(correlationControl, c);
      add(correlationControl);
    }
  }

  public void apply()
  {
    if (selectorField != null) {
      // Blank text clears the selector: "  " trims to "", which is stored as null, the same value
      // that shows as an empty field.
      String selector = selectorField.getText().trim();
      rc.setMessageSelector(selector.length() > 0 ? selector : null);
    }
    // The instanceof test is false for null, so nothing is applied when no correlation control was
    // added.
    if (correlationControl instanceof Applyable) {
      ((Applyable)correlationControl).apply();
    }
  }

  public void setEnabled(boolean enabled)
  {
    super.setEnabled(enabled);
    // The selector label and field are created together, so the field's null check also guards the
    // label; both are null before addSelectorGUI runs.
    if (selectorField != null) {
      selectorLabel.setEnabled(enabled);
      selectorField.setEnabled(enabled);
    }
    if (correlationControl != null) {
      correlationLabel.setEnabled(enabled);
      correlationControl.setEnabled(enabled);
    }
  }
}
