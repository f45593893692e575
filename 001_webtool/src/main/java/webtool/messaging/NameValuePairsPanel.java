package webtool.messaging;

import com.ellelia.gui.Applyable;
import com.ellelia.util.Branch;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;

import webtool.data.NameValuePair;

/**
 * Base of the transport property controls that are a column of name/value settings: one control
 * per pair (each edits its pair as it changes), plus any other controls added below. Applying
 * applies the added controls that need it. A panel can be kept disabled.
 */
class NameValuePairsPanel extends JPanel implements Applyable
{
  private final GridBagLayout bag = new GridBagLayout();

  private final GridBagConstraints c = new GridBagConstraints();

  private final Branch parentBranch;

  private boolean keepDisabled = false;

  NameValuePairsPanel(Branch parentBranch, NameValuePair... pairs)
  {
    this.parentBranch = parentBranch;
    setLayout(bag);
    c.gridx = 0;
    c.weightx = 1.0;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.anchor = GridBagConstraints.NORTHWEST;
    c.insets = new Insets(2, 4, 2, 4);
    for (NameValuePair pair : pairs) {
      addPair(pair);
    }
  }

  /**
   * Adds the control of a pair, with its name as label; a null pair is skipped.
   */
  protected void addPair(NameValuePair pair)
  {
    if (pair != null) {
      addComponent(pair.createControl(parentBranch, true, true));
    }
  }

  protected void addComponent(Component component)
  {
    bag.setConstraints(component, c);
    add(component);
  }

  public void apply()
  {
    for (int i = 0; i < getComponentCount(); i++) {
      Component child = getComponent(i);
      if (child instanceof Applyable) {
        ((Applyable)child).apply();
      }
    }
  }

  /**
   * @param keep true to keep the panel disabled whatever setEnabled is given
   */
  public void setKeepDisabled(boolean keep)
  {
    keepDisabled = keep;
    if (keep) {
      setEnabled(false);
    }
  }

  public void setEnabled(boolean enabled)
  {
    boolean value = enabled && !keepDisabled;
    super.setEnabled(value);
    for (int i = 0; i < getComponentCount(); i++) {
      getComponent(i).setEnabled(value);
    }
  }
}
