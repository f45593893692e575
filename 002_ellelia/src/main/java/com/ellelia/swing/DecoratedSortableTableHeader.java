package com.ellelia.swing;

import com.ellelia.app.App;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

/**
* This TableHeader will display the appropriate ascending or decending
* arrow next to the selected column.
*/
public abstract class DecoratedSortableTableHeader extends JTableHeader {
  /**
   * False shows the up arrow; a new column and a one-way column always start false.
   */
  protected boolean reversed=false;
  protected int selectedColumn;

  protected JLabel upIcon;
  protected JLabel downIcon;

  protected String prefix = null;

  public DecoratedSortableTableHeader() {
    super();
    init();
  }

  public DecoratedSortableTableHeader(TableColumnModel cm) {
    super(cm);
    init();
  }

  protected void init() {
    // The renderer wraps whatever default renderer exists now, so running init again would wrap
    // the wrapper.
    setDefaultRenderer(new DecoratedTableCellRenderer(this));
    
    // -1 means no sorted column, so the renderer decorates none.
    selectedColumn=-1;

    addMouseListener(new MouseAdapter() {
      // Sorting fires on press, not on click, despite the method name.
      public void mousePressed(MouseEvent e) {
        doMouseClicked(e);
      }

      public void mouseReleased(MouseEvent e) {
        doMouseReleased(e);
      }
    });
  }

  public void setColumnModel(TableColumnModel cm) {
    super.setColumnModel(cm);
  }

  protected void doMouseClicked(MouseEvent e) {
    // Only the left button sorts, and not while a column border is being dragged to resize.
    if(((e.getModifiers() & InputEvent.BUTTON1_MASK) != 0) &&
       getResizingColumn()==null) {
      // columnAtPoint gives -1 outside any column; that then becomes the selected column and
      // sortBy still runs.
      int col=columnAtPoint(e.getPoint());

      // Clicking the sorted column again toggles direction; a one-way column stays ascending.
      if(selectedColumn==col) {
        if(isColumnReversable(col)) {
          reversed=!reversed;
        }
        else {
          reversed=false;
        }
      }
      else {
        selectedColumn=col;
        reversed=false;
      }

      sortBy();
    }
  }

  /**
   * Subclasses sort by selectedColumn and reversed, which are already updated when this is called.
   */
  protected abstract void sortBy();

  protected void doMouseReleased(MouseEvent e) {
  }

  public String getPrefix() {
    return prefix;
  }

  public void setPrefix(String prefix) {
    this.prefix=prefix;
  }


  public int getSelectedColumn() {
    return selectedColumn;
  }

  public void setSelectedColumn(int col) {
    selectedColumn=col;
  }

  public boolean getReversed() {
    return reversed;
  }

  public void setReversed(boolean reversed) {
    this.reversed=reversed;
  }
  
  /**
   * Keyed by the column index the renderer receives.
   */
  protected Map<Integer, String> columnHeaderToolTips = new Hashtable<Integer, String>();
  
  /**
   * Columns listed here never reverse.
   */
  protected Vector<Integer> oneWaySortableColumns = new Vector<Integer>();

  /**
   * Sets the tool tip text for the column specified
   * 
   * @param colIndex the column index
   * @param toolTip the tool tip
   */
  public void setColumnHeaderToolTip(int colIndex, String toolTip) {
   columnHeaderToolTips.put(new Integer(colIndex), toolTip);
  }
  
  /**
   * Gets the tool tip text for the column specified
   * 
   * @param colIndex the column index
   * @return String the tool tip associated with this column
   */
  public String getColumnHeaderToolTip(int colIndex) {
   return (String)columnHeaderToolTips.get(new Integer(colIndex));
  }
  
  /**
   * Returns boolean confirming if column can be sorted ascending and descending
   * or only ascending. True means it can be reversed
   * False means it can only be sorted one way.
   * 
   * @param colIndex the column index of the column being tested
   * @return boolean true if the column can be sorted ascending/descending
   *                 false if the column can only be sorted one way.
   */
  public boolean isColumnReversable(int colIndex) {
   return (!oneWaySortableColumns.contains(new Integer(colIndex)));
  }
  
  /**
   * Sets the column at the specified index so that it can or cannot
   * be sorted ascending and descending based on the state of the boolean
   * passed in.
   * 
   * @param colIndex the index of the column to be changed
   * @param reversable boolean that sets the column to 
   *           true can be sorted ascending/descending
   *           false sorted only one way
   */
  public void setColumnReversable(int colIndex, boolean reversable) {
   if (reversable) {
    // The contains checks keep each index in the list at most once.
    if (oneWaySortableColumns.contains(new Integer(colIndex))) {
     oneWaySortableColumns.remove(new Integer(colIndex));
    }
   } else {
    if (!oneWaySortableColumns.contains(new Integer(colIndex))) {
     oneWaySortableColumns.add(new Integer(colIndex));
    }
   }
  }
  
  /**
  * Get the component indicating current sort direction.
  * Returns a JLabel containing the appropriate image, or a panel
  * holding the prefix and that label when a prefix is set.
  *
  * @return Component the decoration
  */
  public java.awt.Component getDecoration() {
    JLabel arrow=null;

    // Each arrow label is built lazily once and cached; text arrows are used when no App is
    // running.
    if(reversed==false) {
      if(upIcon==null) {
        if(App.getApp()!=null) {
          upIcon=new JLabel(App.getApp().getIcon("sortUp"));
        }
        else {
          upIcon = new JLabel(" ^ ");
        }
      }
      arrow=upIcon;
    }
    else {
      if(downIcon==null) {
        if(App.getApp()!=null) {
          downIcon=new JLabel(App.getApp().getIcon("sortDown"));
        }
        else {
          downIcon = new JLabel(" v ");
        }
      }
      arrow=downIcon;
    }

    if(prefix==null) {
      return arrow;
    }
    else {
      JPanel panel=new JPanel(new GridLayout(1,2));
      panel.add(new JLabel(prefix));
      panel.add(arrow);
      return panel;
    }
  }
}
