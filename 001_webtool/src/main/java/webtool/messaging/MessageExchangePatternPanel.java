package webtool.messaging;

import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import webtool.app.WebtoolConstants;

/**
 * The message exchange pattern of a transport: one check box that is selected when a
 * synchronous response is expected (the exchange is not one-way). Subclasses may relabel the box
 * through {@link #getCheckBoxName}.
 */
public class MessageExchangePatternPanel extends JPanel
{
  private static final String STR_EXPECT_SYNC_RESPONSE = WebtoolConstants.get("expect.synchronous.response");

  private final JCheckBox box;

  private final Component owner;

  /**
   * @param oneWay whether the exchange is one-way (no response expected)
   * @param owner the control this panel belongs to
   */
  public MessageExchangePatternPanel(boolean oneWay, Component owner)
  {
    super(new FlowLayout(FlowLayout.LEFT));
    this.owner = owner;
    box = new JCheckBox(getCheckBoxName(), !oneWay);
    add(box);
  }

  /**
   * @return the label of the check box
   */
  public String getCheckBoxName()
  {
    return STR_EXPECT_SYNC_RESPONSE;
  }

  /**
   * @return true if no response is expected
   */
  public boolean getOneWay()
  {
    return !box.isSelected();
  }

  public Component getOwner()
  {
    return owner;
  }

  public void setEnabled(boolean enabled)
  {
    super.setEnabled(enabled);
    box.setEnabled(enabled);
  }
}
