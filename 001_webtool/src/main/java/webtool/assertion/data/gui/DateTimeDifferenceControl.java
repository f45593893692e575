/*
 * Supplies the difference section for a DateTimeDifference as two rows of labelled inputs. The
 * first row holds years, months and days, and the second holds hours, minutes, seconds and
 * milliseconds. Each input is registered in the inherited maps under its data key, so the base
 * class enables every field and writes all seven values back in apply. The constraints object is
 * shared across every add call, and the rows are split only by which call passes last=true.
 */
package webtool.assertion.data.gui;

import com.ellelia.util.Branch;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;

import webtool.assertion.AssertionConstants;
import webtool.assertion.data.DateTimeDifference;
import webtool.data.NameValuePairControl;

public class DateTimeDifferenceControl extends DataDifferenceControl {

  private static final String STR_YEARS
  = AssertionConstants.get("years");

  private static final String STR_MONTHS
  = AssertionConstants.get("months");

  private static final String STR_DAYS
  = AssertionConstants.get("days");

  private static final String STR_HOURS
  = AssertionConstants.get("hours");

  private static final String STR_MINUTES
  = AssertionConstants.get("minutes");

  private static final String STR_SECONDS
  = AssertionConstants.get("seconds");

  private static final String STR_MILLISECONDS
  = AssertionConstants.get("milliseconds");


  public DateTimeDifferenceControl(DateTimeDifference data, Branch parentBranch) {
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
	// Each key read here is the same key under which apply later stores the edited value.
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
	// last=true closes the first row after days, so the first row holds three label and control
	// pairs.
	add(label, control, firstRow, bag, c, true);	
      }
      // The second row uses the same layout object and the same constraints, which still carry the
      // 5-pixel cell insets.
      JPanel secondRow = new JPanel(bag);
      {
	JLabel label = new JLabel(STR_HOURS);
	diffLabels.put("Hour", label);
	NameValuePairControl control = createNameValuePairControl("Hour");
	diffControls.put("Hour", control);
	add(label, control, secondRow, bag, c, false);	
      }
      {
	JLabel label = new JLabel(STR_MINUTES);
	diffLabels.put("Minute", label);
	NameValuePairControl control = createNameValuePairControl("Minute");
	diffControls.put("Minute", control);
	add(label, control, secondRow, bag, c, false);	
      }
      {
	JLabel label = new JLabel(STR_SECONDS);
	diffLabels.put("Second", label);
	NameValuePairControl control = createNameValuePairControl("Second");
	diffControls.put("Second", control);
	add(label, control, secondRow, bag, c, false);	
      }
      {
	JLabel label = new JLabel(STR_MILLISECONDS);
	diffLabels.put("Millisecond", label);
	NameValuePairControl control = createNameValuePairControl("Millisecond");
	diffControls.put("Millisecond", control);
	// Milliseconds closes the second row, giving four label and control pairs, or eight cells.
	add(label, control, secondRow, bag, c, true);
      }
      // Zero insets are set only after every cell is placed, so the rows sit flush while their
      // cells keep their margins.
      c.insets = new Insets(0, 0, 0, 0);
      c.fill = GridBagConstraints.HORIZONTAL;
      addToMainPanel(mainPanel, firstRow, bag, c);
      // Each row is added as a full-width entry, so the second row stacks below the first.
      addToMainPanel(mainPanel, secondRow, bag, c);
    }
    
    return mainPanel;
  }
}
