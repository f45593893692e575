package com.ellelia.data;

import com.ellelia.gui.GradientPanel;
import com.ellelia.gui.GuiConstants;
import com.ellelia.swing.DisableableTitledBorder;
import com.ellelia.swing.IntegerTextField;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

/**
 * Extend Panel to define valuable rows
 *
 */
class RowPanel extends GradientPanel implements RowSpecifier
{
  /**
   * The fields show row numbers counted from 1, while the data source stores them counted from 0.
   */
  JRadioButton all; //use all rows
  JRadioButton range; //use the row range given by the from/to fields
  JLabel from;
  IntegerTextField fromField;
  JLabel to;
  IntegerTextField toField;
  private JButton loadTestOptions;
  /**
   * -1 means initRange has not been called; the focus checks on both fields are skipped until it
   * is.
   */
  int maxRange = -1;
  private DataSource source;
    private DisableableTitledBorder rowsBorder = new DisableableTitledBorder(null, GuiConstants.get("rows"),
                               TitledBorder.LEFT, TitledBorder.TOP);


  /**
   * RowPanel Constructor
   * @param source
   */
  RowPanel(DataSource source)
  {
    super(new FlowLayout(FlowLayout.LEFT));
      setBorder(rowsBorder);

    this.source = source;

    int firstRow = source.getFirstRow();
    int lastRow = source.getLastRow();
    boolean useAll = source.getUseAllRows();

    ButtonGroup g = new ButtonGroup();
    //using JRadioButton presents all rows
    all = new JRadioButton(GuiConstants.get("all"), useAll);
    // One listener serves both buttons: the range fields are enabled exactly when "all" is not
    // selected.
    final JRadioButton but = all;
    ActionListener l = new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        setRangeEnabled(!but.isSelected());
      }
    };
    all.addActionListener(l);
    g.add(all);
    add(all);
    //using JRadioButton presents range rows
    range = new JRadioButton(GuiConstants.get("range"), !useAll);
    range.addActionListener(l);
    g.add(range);
    add(range);

    //low bound presentation for range
    from = new JLabel(GuiConstants.get("from"));
    add(from);
    fromField = new IntegerTextField();
    fromField.setColumns(5);
    // Filled only for a valid stored range. For example, a firstRow of 0 shows as "1".
    if (firstRow > -1 && lastRow >= firstRow)
    {
      int index = firstRow + 1;
      fromField.setText(index);
    }
    fromField.addFocusListener(new FocusAdapter()
    {
      @Override
      public void focusLost(FocusEvent event)
      {
        if (maxRange == -1)
        {
          return;
        }
        // A start below 1 or past the end resets to 1.
        if (fromField.getInt() <= 0 || fromField.getInt() > toField.getInt())
        {
          fromField.setText(1);
        }
      }
    });
    add(fromField);
    //upper bound presentation
    to = new JLabel(GuiConstants.get("to"));
    add(to);
    toField = new IntegerTextField();
    toField.setColumns(5);
    toField.addFocusListener(new FocusAdapter()
    {
      @Override
      public void focusLost(FocusEvent event)
      {
        if (maxRange == -1)
        {
          return;
        }
        // An end past maxRange or before the start resets to maxRange.
        if (toField.getInt() > maxRange || toField.getInt() < fromField.getInt())
        {
          toField.setText(maxRange);
        }
      }
    });
    // For example, a lastRow of 9 shows as "10".
    if (lastRow > -1 && lastRow >= firstRow)
    {
      int index = lastRow + 1;
      toField.setText(index);
    }
    add(toField);
    //set range enabled
    setRangeEnabled(range.isSelected());
    //options button, opens the data source options dialog
    loadTestOptions = new JButton(GuiConstants.get("data.source.options"));
    loadTestOptions.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        new OptionsDialog(source);
      }
    });
    add(loadTestOptions);
  }

  /**
   * set presentation for range of valuable rows
   * use parameter to define whether these are presented or not
   * @param enable
   */
  private void setRangeEnabled(boolean enable)
  {
    from.setEnabled(enable);
    to.setEnabled(enable);
    fromField.setEnabled(enable);
    toField.setEnabled(enable);
  }

  /**
   * enables or disables all controls; the range fields stay disabled
   * while "all" is selected
   */
  @Override
  public void setEnabled(boolean enable)
  {
    all.setEnabled(enable);
    range.setEnabled(enable);
    // Disabling always disables the range fields; enabling restores them only while "range" is
    // selected.
    if (!enable || range.isSelected())
    {
      setRangeEnabled(enable);
    }
    loadTestOptions.setEnabled(enable);
      rowsBorder.setEnabled(this, enable);
  }

  // return the first presented row
  @Override
  public int getFirstRow()
  {
    // Converts back to counting from 0: "1" gives 0.
    return fromField.getInt() - 1;
  }

  //return the last presented row
  @Override
  public int getLastRow()
  {
    return toField.getInt() - 1;
  }

  //set the from/to fields and the upper limit for the range
  public void initRange(int start, int end)
  {
    //for presentation , set row ''from'' with parameter start
    fromField.setText(start);
    // Both values are shown as given, with no +1, and end becomes the cap for the "to" field.
    maxRange = end;
    //set row ''to''  with parameter end
    toField.setText(end);
  }

  @Override
  public boolean getUseAllRows()
  {
    return all.isSelected();
  }

  /**
   * apply
   */
  protected void apply()
  {
    //copy the row settings to the data source
    source.setUseAllRows(getUseAllRows());
    // Writes rows counted from 0, which the constructor reads back with +1.
    source.setFirstRow(getFirstRow());
    source.setLastRow(getLastRow());
  }
}
