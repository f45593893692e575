/*
 * Adds two labelled number spinners below the beautifier's inherited controls, one for the
 * indentation and one for the line width. The spinners are filled from the tool when addSubpanels
 * runs. Their values go back to the tool only in apply, so edits that are never applied leave the
 * tool unchanged.
 */
package webtool.html;

import com.ellelia.gui.HelpfulToolControl;

import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import webtool.app.WebtoolConstants;

/**
 * The control of the HTML beautifier: the indentation and the width of the beautified text.
 */
public class HTMLBeautifierControl extends HelpfulToolControl
{
  private static final String STR_INDENT = WebtoolConstants.get("indent.spaces");
  private static final String STR_WIDTH = WebtoolConstants.get("line.width");
  private static final String NL_HELP = "beautify.htm"; //$NON-NLS-1$

  private JLabel indentLabel;
  private JSpinner indentSpinner;
  private JLabel widthLabel;
  private JSpinner widthSpinner;

  public HTMLBeautifierControl(HTMLBeautifier tool)
  {
    super(tool, NL_HELP);
  }

  /**
   * Adds the indentation and width settings below the inherited controls, from the tool's values.
   */
  protected void addSubpanels()
  {
    super.addSubpanels();
    HTMLBeautifier beautifier = (HTMLBeautifier)getTool();
    indentLabel = new JLabel(STR_INDENT);
    // The indentation runs from 0 to 16 in steps of 1, and a negative tool value is shown as 0.
    indentSpinner = new JSpinner(new SpinnerNumberModel(Math.max(0, beautifier.getIndent()), 0, 16, 1));
    widthLabel = new JLabel(STR_WIDTH);
    // The width is at least 20. A tool width of 0, which the beautifier treats as unlimited, is
    // shown as 20, and apply then stores 20.
    widthSpinner = new JSpinner(new SpinnerNumberModel(Math.max(20, beautifier.getWidth()), 20, 1000, 1));
    // Each increment moves down one row, so each label sits directly above its spinner.
    c.gridy++;
    bag.setConstraints(indentLabel, c);
    add(indentLabel);
    c.gridy++;
    bag.setConstraints(indentSpinner, c);
    add(indentSpinner);
    c.gridy++;
    bag.setConstraints(widthLabel, c);
    add(widthLabel);
    c.gridy++;
    bag.setConstraints(widthSpinner, c);
    add(widthSpinner);
  }

  public void apply()
  {
    super.apply();
    HTMLBeautifier beautifier = (HTMLBeautifier)getTool();
    beautifier.setIndent(((Number)indentSpinner.getValue()).intValue());
    beautifier.setWidth(((Number)widthSpinner.getValue()).intValue());
  }

  public void setEnabled(boolean enabled)
  {
    super.setEnabled(enabled);
    // The spinners exist only after addSubpanels, so this check skips them if setEnabled is called
    // first.
    if (indentSpinner != null) {
      indentLabel.setEnabled(enabled);
      indentSpinner.setEnabled(enabled);
      widthLabel.setEnabled(enabled);
      widthSpinner.setEnabled(enabled);
    }
  }
}
