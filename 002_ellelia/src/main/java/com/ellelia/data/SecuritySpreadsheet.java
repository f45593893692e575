package com.ellelia.data;

import com.ellelia.gui.GuiConstants;
import com.ellelia.swing.DisableableTitledBorder;
import com.ellelia.util.BranchUtil;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;

import javax.swing.BorderFactory;
import javax.swing.BoundedRangeModel;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.Border;

/**
 * define Security Cell Panel
 * 
 */
public class SecuritySpreadsheet
{
  //success values
  SynchronizedSpreadsheet good;
  //failure values
  SynchronizedSpreadsheet bad;
  //attack
  SynchronizedSpreadsheet attack;
  //model
  AttackingDataModel model;
  //scrollpanel
  JScrollPane scroll; //define a scroll pane as main container
  //select a datasource
  JComboBox selectCombo;
  //select a column of the datasource selected
  JComboBox columnCombo;
  //contains the three spreadsheets and the data source selector
  JPanel panel;//define scroll pane main container 
  //hint for columnCombo
  JLabel columnLabel;
  //hint for selectCombo
  JLabel selectLabel;
  //three original borders
  DisableableTitledBorder successBorder;
  DisableableTitledBorder failureBorder;
  DisableableTitledBorder attackBorder;
  //border of the attack value data source selector
  DisableableTitledBorder attackValueDSBorder;
  
  /**
   * Added to the source list as the "no data source" entry; findDataSource maps it to null.
   */
  protected static final String STR_NONE = GuiConstants.get("none");
  /**
   * the constructor for SecuritySpreadsheet
   * @param tableModel
   */
  public SecuritySpreadsheet(AttackingDataModel tableModel)
  {
    // The three spreadsheets share this object to keep their columns in step. The combos, panel
    // and borders exist only after getScrollPane, which apply and setEnabled rely on.
    this.model = tableModel;

    this.good = new SynchronizedSpreadsheet(tableModel. getGoodModel(), this);
    this. bad = new SynchronizedSpreadsheet(tableModel.getBadModel(), this);
    this.attack = new SynchronizedSpreadsheet(tableModel.getAttackModel(), this);
  }

  /**
   * apply
   */
  public void apply()
  {
    //model setDataSourceName, according to the return value of method getSelectedItem()
    model.setDataSourceName((String)selectCombo.getSelectedItem());
    //model setDataColumnName, according to the value of method getSelectedItem()
    model.setDataColumnName((String)columnCombo.getSelectedItem());

    //three original SynchronizedSpreadsheets become apply, sequence as good, bad and attack
    good.apply();
    // The spreadsheets apply their own models after the selected source and column are stored on
    // the model.
    bad.apply();
    attack.apply();
  }

  /**
   * get scroll panel
   * @return
   */
  public JScrollPane getScrollPane()
  {
    //panel has container BoxLayout panel with Y axis alignment
    panel = new JPanel();

    // Every call builds a new panel, new borders and new combos; setEnabled acts on the latest
    // ones.
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
    //get scroll for good
    JScrollPane temp = good.getScrollPane();
    //set successBorder
    successBorder = new DisableableTitledBorder(GuiConstants.get("success.values"));
    temp.setBorder(successBorder); // set border for scroll with the value of successBorder
    panel.add(temp);
    //get scroll for bad
    temp = bad.getScrollPane();
    failureBorder = new DisableableTitledBorder(GuiConstants.get("failure.values"));
    temp.setBorder(failureBorder); // set border for scroll with the value of failureBorder  
    panel.add(temp);
    temp = attack.getScrollPane();
    attackBorder = new DisableableTitledBorder(GuiConstants.get("attack.values"));
    temp.setBorder(attackBorder);// set border for scroll with the value of attackBorder
    panel.add(temp);
    //the data source selector
    temp = getDataSourceSelector();
    if (temp != null)
    {
     //add attackValueDSBorder when the selector was created
      attackValueDSBorder = new DisableableTitledBorder(GuiConstants.get("attack.value.data.source"));
      temp.setBorder(attackValueDSBorder);// set border for scroll with the value of attackValueDSBorder
      panel.add(temp);
    }
    
     //set main scroll as scroll for panel
    scroll = new JScrollPane(panel);
    return scroll;
  }

  /**
   * get select combox  for selection of data source
   * @return
   */
  public JScrollPane getDataSourceSelector()
  {
    // The owning data source is found by walking up from the model. Its own name is removed so it
    // cannot be its own attack value source.
    DataSource source = (DataSource)BranchUtil.getBranch(model, DataSource.class);
    //allSources represent all data sources of source's owner
    SortedSet allSources = source.getOwner().getPrimitiveDataSourceNames();
    //dsName equivalent to name of source
    String dsName = source.getName();
    //remove existing itself from allSources
    if (allSources.contains(dsName))
    {
      allSources.remove(dsName);
    }
    //add STR_NONE into allSources
    allSources.add(STR_NONE);
    //build the selector panel
    JPanel selectPanel = new JPanel();
    selectPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
    //below three statements got selectLabel,column label and SelectCombo of allSources
    selectLabel = new JLabel(GuiConstants.get("data.source2"));
    columnLabel = new JLabel(GuiConstants.get("column"));
    selectCombo = new JComboBox(allSources.toArray());
    columnCombo = new JComboBox();
    if (allSources == null)
    {
      return null;
    }
    //define column combo selection disabled
    setColumnFieldEnabled(false);
    //refill the column combo when another data source is selected
    selectCombo.addActionListener(new ActionListener()
    {

      // Also runs when the stored source name is selected below. That fills the column combo
      // before the stored column is selected, so the order of those two calls matters.
      @Override
      public void actionPerformed(ActionEvent e)
      {
        //DataSource newDS represent the current selected data source for selectCombo
        DataSource newDS = findDataSource();
        // Choosing the "none" entry disables the column combo but leaves its old items.
        if (newDS == null)
        {
          setColumnFieldEnabled(false);
          return;
        }
        //v represent column names of current selected data source for selectCombo,
        List<String> v = newDS.getColumnNames();
        if (v != null)
        {
          Iterator<String> i = v.iterator();
          // The combo is always cleared, and enabled only when the new source has at least one
          // column.
          setColumnFieldEnabled(i.hasNext());
          columnCombo.removeAllItems();
          while (i.hasNext())
          {
            //column items are added into columnCombo
            columnCombo.addItem(i.next());
          }
        }
      }
    });

    //model DataSourceName,which was defined of attack datasource before
    selectCombo.setSelectedItem(model.getDataSourceName());
    //model DataColumnName, which also was defined of attack datasource before
    columnCombo.setSelectedItem(model.getDataColumnName());
    //add selectLabel first, and move SelectCombo besides it
    selectPanel.add(selectLabel);
    selectPanel.add(selectCombo);
    //add column label besides select, and move column besides it
    selectPanel.add(columnLabel);
    selectPanel.add(columnCombo);
    //return selectPanel as a scroll 
    return new JScrollPane(selectPanel);
  }

  /**
   * find data source according to current selected item from selectCombo
   * @return
   */
  private DataSource findDataSource()
  {
    // Returns null for the "none" entry. Otherwise the owner resolves the name, and that can also
    // yield null.
    DataSource source = (DataSource)BranchUtil.getBranch(model, DataSource.class);
    //return null when current ele is STR_NONE
    if (STR_NONE.equals(selectCombo.getSelectedItem()))
    {
      return null;
    }
    //resolve the selected name through the owner
    return source.getOwner().resolveDataSource((String)selectCombo.getSelectedItem());
  }

  /**
   * check whether data source is selected
   * @return
   */
  private boolean dataSourceSelected()
  {
     DataSource newDS = findDataSource();
     if (newDS!=null) return true;
     return false;
  }
  /**
   * set Column combo enable with parameter enabled
   * @param enabled
   */
  private void setColumnFieldEnabled(boolean enabled)
  {
    columnCombo.setEnabled(enabled);
  }

  /**
   * set whether whole panel can be enable
   * @param enabled
   */
  public void setEnabled(boolean enabled)
  {
    // The column combo stays disabled while no real data source is selected.
    columnCombo.setEnabled(enabled && dataSourceSelected());
    selectCombo.setEnabled(enabled);
    good.setEnabled(enabled);
    bad.setEnabled(enabled);
    attack.setEnabled(enabled);
    panel.setEnabled(enabled);
    columnLabel.setEnabled(enabled);
    selectLabel.setEnabled(enabled);
    // These borders exist only after getScrollPane has run.
    successBorder.setEnabled(panel, enabled);
    failureBorder.setEnabled(panel, enabled);
    attackBorder.setEnabled(panel, enabled);
    attackValueDSBorder.setEnabled(panel, enabled);
  }

  /**
   * creates a titled border with the given title
   * @param title
   * @return
   */
  public static Border createTitledBorder(String title)
  {
    return BorderFactory.createTitledBorder(title);
  }

  //following methods forward the change to all three spreadsheets
  protected void insertColumn(int numCols)
  {
    // Every change goes to all three spreadsheets with the same arguments, so their columns stay
    // aligned.
    good.syncInsertColumn(numCols);
    bad.syncInsertColumn(numCols);
    attack.syncInsertColumn(numCols);
  }

  public void addColumn()
  {
    good.syncAddColumn();
    bad.syncAddColumn();
    attack.syncAddColumn();
  }

  public void deleteColumns(int[] selCols)
  {
    good.syncDeleteColumns(selCols);
    bad.syncDeleteColumns(selCols);
    attack.syncDeleteColumns(selCols);
  }

  public void adjustScroll(BoundedRangeModel brm)
  {
    good.syncAdjustScroll(brm);
    bad.syncAdjustScroll(brm);
    attack.syncAdjustScroll(brm);
  }

  public void changeHeaderName(int index, String newValue)
  {
    good.syncChangeHeaderName(index, newValue);
    bad.syncChangeHeaderName(index, newValue);
    attack.syncChangeHeaderName(index, newValue);
  }

  public void columnMarginChanged(int ind, int width)
  {
    good.syncColumnMarginChanged(ind, width);
    bad.syncColumnMarginChanged(ind, width);
    attack.syncColumnMarginChanged(ind, width);

    // The refresh runs only after all three have applied the change.
    syncRefresh();
  }

  public void columnSelectionChanged(int colNum)
  {
    good.syncSelectColumn(colNum);
    bad.syncSelectColumn(colNum);
    attack.syncSelectColumn(colNum);

    syncRefresh();
  }

  private void syncRefresh()
  {
    good.repaint();
    bad.repaint();
    attack.repaint();
    // doneChanging is called on each spreadsheet only after all three have been repainted.
    good.doneChanging();
    bad.doneChanging();
    attack.doneChanging();
  }

  public AttackingDataModel getModel()
  {
    return model;
  }

  public void setModel(AttackingDataModel model)
  {
    // Only the reference changes; the spreadsheets keep the models they got in the constructor.
    this.model = model;
  }
}
