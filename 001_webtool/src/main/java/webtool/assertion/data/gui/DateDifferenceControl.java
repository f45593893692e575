/*
 * Supplies the difference section for a DateDifference as one row of three labelled inputs for
 * years, months and days. Each input is registered in the inherited maps, so the base class
 * enables it and writes it back.
 */
package webtool.assertion.data.gui;

import com.ellelia.util.Branch;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;

import webtool.assertion.AssertionConstants;
import webtool.assertion.data.DateDifference;
import webtool.data.NameValuePairControl;

public class DateDifferenceControl extends DataDifferenceControl {

  private static final String STR_YEARS
  = AssertionConstants.get("years");

  private static final String STR_MONTHS
  = AssertionConstants.get("months");

  private static final String STR_DAYS
  = AssertionConstants.get("days");

  public DateDifferenceControl(DateDifference data, Branch parentBranch) {
    super(data, parentBranch);
  }

  protected JPanel createDiffPanel() {
    GridBagLayout bag = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();
    c.insets = new Insets(5, 5, 5, 5);
    c.fill = GridBagConstraints.HORIZONTAL;

    JPanel mainPanel = new JPanel(bag);
    {
      JPanel firstRow = new JPanel(bag);
      {
	JLabel label = new JLabel(STR_YEARS);
	// "Year", "Month" and "Day" are both the data keys that are read here and the keys under which
	// apply writes the values back.
	diffLabels.put("Year", label);
	NameValuePairControl control = createNameValuePairControl("Year");
	diffControls.put("Year", control);
	add(label, control, firstRow, bag, c, false);	
      }
      {
	JLabel label = new JLabel(STR_MONTHS);
	diffLabels.put("Month", label);
	NameValuePairControl control = createNameValuePairControl("Month");
	diffControls.put("Month", control);
	add(label, control, firstRow, bag, c, false);	
      }
      {
	JLabel label = new JLabel(STR_DAYS);
	diffLabels.put("Day", label);
	NameValuePairControl control = createNameValuePairControl("Day");
	diffControls.put("Day", control);
	// last=true ends the row after the days control, which gives six cells: label, control, label,
	// control, label, control.
	add(label, control, firstRow, bag, c, true);	
      }
      // Insets are cleared only after the cells are placed, so each cell keeps its 5-pixel margin
      // while the row itself sits flush in mainPanel.
      c.insets = new Insets(0, 0, 0, 0);
      c.fill = GridBagConstraints.HORIZONTAL;
      addToMainPanel(mainPanel, firstRow, bag, c);
    }
    
    return mainPanel;
  }
}
