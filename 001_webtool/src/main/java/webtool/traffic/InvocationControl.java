/*
 * Builds a panel with the request view over the response view in a vertical split and a label with
 * the exchange's time at the bottom. apply, setEnabled and removeListeners are passed on to both
 * message views.
 */
package webtool.traffic;

import com.ellelia.gui.Applyable;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

import webtool.app.WebtoolConstants;

/**
 * Shows one invocation of the traffic viewer: the request above the response, and the time the
 * exchange took.
 */
public class InvocationControl extends JPanel implements Applyable
{
  private static final String STR_REQUEST = WebtoolConstants.get("request");
  private static final String STR_RESPONSE = WebtoolConstants.get("response");

  private final Invocation invocation;

  private final MessageControl requestControl;

  private final MessageControl responseControl;

  private final JLabel timeLabel;

  public InvocationControl(Invocation invocation)
  {
    super(new BorderLayout());
    this.invocation = invocation;
    requestControl = new MessageControl(invocation.getRequest());
    responseControl = new MessageControl(invocation.getResponse());

    JPanel request = new JPanel(new BorderLayout());
    request.add(new JLabel(STR_REQUEST), BorderLayout.NORTH);
    request.add(requestControl, BorderLayout.CENTER);
    JPanel response = new JPanel(new BorderLayout());
    response.add(new JLabel(STR_RESPONSE), BorderLayout.NORTH);
    response.add(responseControl, BorderLayout.CENTER);

    JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, request, response);
    // Half of any change in height goes to each side.
    split.setResizeWeight(0.5);
    add(split, BorderLayout.CENTER);
    // The time text is read once here, and the label is not updated if the invocation changes
    // afterwards.
    timeLabel = new JLabel(invocation.getExecutionTimeString());
    add(timeLabel, BorderLayout.SOUTH);
  }

  public Invocation getInvocation()
  {
    return invocation;
  }

  /**
   * Passes apply to the two message views only; nothing here writes to the invocation directly.
   */
  public void apply()
  {
    requestControl.apply();
    responseControl.apply();
  }

  public void setEnabled(boolean enabled)
  {
    // Disabling a JPanel does not reach its children, so each view and the label are set one by
    // one.
    super.setEnabled(enabled);
    requestControl.setEnabled(enabled);
    responseControl.setEnabled(enabled);
    timeLabel.setEnabled(enabled);
  }

  /**
   * Detaches the message views from their tab listeners.
   */
  public void removeListeners()
  {
    requestControl.removeListeners();
    responseControl.removeListeners();
  }
}
