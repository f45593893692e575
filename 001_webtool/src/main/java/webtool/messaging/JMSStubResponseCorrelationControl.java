/*
 * Shows two check boxes, one per flag of a JMSStubResponseCorrelation, and starts each one from
 * the flag's current value. The flags reach the correlation only when apply is called.
 */
package webtool.messaging;

import com.ellelia.gui.Applyable;
import com.ellelia.util.Branch;

import java.awt.GridLayout;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import webtool.app.WebtoolConstants;

/**
 * Edits how a JMS stub correlates its responses: whether the request's message id, or its
 * correlation id, becomes the correlation id of the response.
 */
public class JMSStubResponseCorrelationControl extends JPanel implements Applyable
{
  private static final String STR_COPY_MSG = WebtoolConstants.get("copy.msgid.to.correl");
  private static final String STR_COPY_CORREL = WebtoolConstants.get("copy.correl.to.correl");

  private final JMSStubResponseCorrelation correlation;

  private final JCheckBox copyMsg;

  private final JCheckBox copyCorrel;

  public JMSStubResponseCorrelationControl(JMSStubResponseCorrelation correlation, Branch parentBranch)
  {
    // Zero rows with one column stacks the check boxes vertically, one per row, however many there
    // are.
    super(new GridLayout(0, 1));
    this.correlation = correlation;
    copyMsg = new JCheckBox(STR_COPY_MSG, correlation.getCopyMsgToCorrel());
    copyCorrel = new JCheckBox(STR_COPY_CORREL, correlation.getCopyCorrelToCorrel());
    add(copyMsg);
    add(copyCorrel);
  }

  public void apply()
  {
    // Both flags are written on every apply, each independently; the panel does not stop both
    // being selected.
    correlation.setCopyMsgToCorrel(copyMsg.isSelected());
    correlation.setCopyCorrelToCorrel(copyCorrel.isSelected());
  }

  public void setEnabled(boolean enabled)
  {
    // The check boxes are enabled or disabled explicitly, since the panel's own state does not
    // reach its children.
    super.setEnabled(enabled);
    copyMsg.setEnabled(enabled);
    copyCorrel.setEnabled(enabled);
  }
}
