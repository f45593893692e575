/*
 * Lets the user choose which candidate tools a ComboTool contains, with one check box per
 * candidate in a titled two-column grid. addSubpanels builds the boxes so each box's index matches
 * its candidate's index in candidates. apply relies on that match to rebuild the tool's children
 * from the ticked boxes. setEnabled needs addSubpanels to have run first.
 */
package webtool.tool.gui;

import com.ellelia.gui.HelpfulToolControl;
import com.ellelia.swing.DisableableTitledBorder;
import com.ellelia.tool.Tool;

import java.awt.GridLayout;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

import webtool.app.WebtoolConstants;
import webtool.tool.ComboTool;

public class ComboToolControl extends HelpfulToolControl
{
  private static final String STR_TOOL_REFERENCES = WebtoolConstants.get(
      "tool.references");

  private JCheckBox[] cb;
  private DisableableTitledBorder border;
  private Vector candidates;

  /**
   *	Construct a ToolControl
   **/
  public ComboToolControl(ComboTool tool, String theHelpName)
  {
    super(tool, theHelpName);
  }

  /**
   *	Get the label that identifies this control.
   *
   *	@return	The label string.
   **/
  protected String getToolLabel()
  {
    return STR_TOOL_REFERENCES;
  }

  /**
   *	Add a check box for each candidate tool, in two columns.
   **/
  public void addSubpanels()
  {
    super.addSubpanels();

    ComboTool ct = (ComboTool)tool;
    candidates = ct.getCandidates();
    cb = new JCheckBox[candidates.size()];

    // Rows is half the count rounded up, and candidates fill the left column first: with 5
    // candidates, rows is 3 and the grid reads 0 3 / 1 4 / 2, while cb keeps index i for candidate
    // i.
    int rows = (candidates.size()+1)/2;
    JPanel p = new JPanel(new GridLayout(rows, 2));
    border = new DisableableTitledBorder(
        new EtchedBorder(EtchedBorder.LOWERED), getToolLabel());
    p.setBorder(border);

    for (int i=0; i<rows; i++)
    {
      Tool t = (Tool)candidates.elementAt(i);
      cb[i] = new JCheckBox(t.getName(), ct.containsTool(t));
      p.add(cb[i]);

      if ((rows+i)<candidates.size())
      {
        t = (Tool)candidates.elementAt(rows+i);
        cb[rows+i] = new JCheckBox(t.getName(), ct.containsTool(t));
        p.add(cb[rows+i]);
      }
    }

    c.gridy ++;
    bag.setConstraints(p, c);
    add(p);
  }

  /**
   *	Apply the values.
   **/
  public void apply()
  {
    super.apply();

    ComboTool ct = (ComboTool)this.tool;
    // All children are dropped first, so unticked candidates are removed and ticked ones are added
    // again in candidate order.
    ct.removeChildren();
    for (int i=0; i<cb.length; i++)
    {
      if (cb[i].isSelected())
      {
        Tool tool = (Tool)candidates.elementAt(i);
        ct.addChild(tool);
      }
    }
  }

  /** Toggle the panel's enabled state.
   */
  public void setEnabled(boolean enabled)
  {
    super.setEnabled(enabled);

    border.setEnabled(this, enabled);

    for (int i=0; i<cb.length; i++)
    {
      cb[i].setEnabled(enabled);
    }
  }
}
