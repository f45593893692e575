package com.ellelia.simulator.output.view;

import com.ellelia.app.App;
import com.ellelia.file.FileUtil;
import com.ellelia.gui.ColumnProvider;
import com.ellelia.gui.PopupUtil;
import com.ellelia.gui.ReportColumnSelector;
import com.ellelia.simulator.api.output.SimRunnableOutput;
import com.ellelia.simulator.api.output.SingleOutput;
import com.ellelia.simulator.api.path.Path;
import com.ellelia.simulator.logger.Log;
import com.ellelia.simulator.output.MergedInstanceOutput;
import com.ellelia.simulator.output.MergedOutput;
import com.ellelia.simulator.output.ProfileOutput;
import com.ellelia.simulator.output.SimRunnableOutputSorter;
import com.ellelia.simulator.output.SimRunnableOutputStringSorter;
import com.ellelia.simulator.output.SimulationOutput;
import com.ellelia.simulator.output.raw.RawOutputFilter;
import com.ellelia.simulator.output.util.FormatUtil;
import com.ellelia.simulator.output.view.table.DecoratedTableEntry;
import com.ellelia.simulator.output.view.table.OutputTableViewHeader;
import com.ellelia.simulator.output.view.table.TableErrorString;
import com.ellelia.simulator.output.view.treetable.OutputTreeTableNode;
import com.ellelia.simulator.output.view.treetable.PathRendererComponent;
import com.ellelia.simulator.view.PopupMenuChainLink;
import com.ellelia.simulator.view.ResourceBundleManager;
import com.ellelia.starter.view.CancellableAction;
import com.ellelia.starter.view.ObjectRunnable;
import com.ellelia.starter.view.ProgressAction;
import com.ellelia.starter.view.ProgressListener;
import com.ellelia.swing.DecoratedSortableTableHeader;
import com.ellelia.swing.SwingUtil;
import com.ellelia.swing.UneditableTableModel;
import com.ellelia.swing.table.ColumnGroup;
import com.ellelia.swing.table.GroupableTableHeader;
import com.ellelia.util.AppLogger;
import com.ellelia.util.ExtensionFileFilter;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.SerializationUtil;
import com.ellelia.util.SortableVector;
import com.ellelia.util.Sorter;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * Base class for views that present the simulation output in a table under a
 * standard factory interface.
 * <P>
 * This class also provides the export table popup menu, which saves the
 * table to a .csv file.
 */
@SuppressWarnings("unchecked") 
public abstract class OutputTableViewFactory extends OutputViewFactory implements PopupMenuChainLink, ColumnProvider
{
  /**
   * Written by writeExternal and checked in readExternal. A change to the written layout needs a
   * new value here and a matching case there, or older data lands in the wrong fields.
   */
  private static final int version = 4;
  public static final int DEFAULT_COLUMN_INSET_PIXELS       = 10;
  private static       int columnInsetPixels                = DEFAULT_COLUMN_INSET_PIXELS;
  public static final int DEFAULT_COLUMN_MAX_INITIAL_WIDTH_PIXELS = 370;
  private static       int columnMaxInitialWidthPixels      = DEFAULT_COLUMN_MAX_INITIAL_WIDTH_PIXELS;

  private static final String STR_APPLY_CURRENT_FILTER       = 
                                 ResourceBundleManager.getString( "apply.current.filter" ); //$NON-NLS-1$
  private static final String STR_EXPORT_BY_MACHINE          = 
                                 ResourceBundleManager.getString( "export.by.machine" );    //$NON-NLS-1$
  protected static final String STR_EXPORT_TABLE             =
                                 ResourceBundleManager.getString( "export.table" );         //$NON-NLS-1$
  private static final String STR_SELECT_COLUMNS             =
                                 ResourceBundleManager.getString( "select.columns" );       //$NON-NLS-1$
  private static final String STR_SAVE_AS_CSV                =
                                 ResourceBundleManager.getString( "save.as.csv" );          //$NON-NLS-1$
  private static final String STR_CSV_FILES                  =
                                 ResourceBundleManager.getString( "csv.files" );            //$NON-NLS-1$
  private static final String STR_MACHINE                    =
                                 ResourceBundleManager.getString( "csv.files" );            //$NON-NLS-1$
  private static final String STR_EXPORTING_BY_MACHINE       =
                                 ResourceBundleManager.getString( "exporting.by.machine" );    //$NON-NLS-1$
  private static final String STR_UNDEFINED                  =
                                 ResourceBundleManager.getString( "undefined" );            //$NON-NLS-1$
  private static final String STR_EXPORTING                  =
                                 ResourceBundleManager.getString( "exporting" );            //$NON-NLS-1$
  private static final String STR_EXPORTING_DATA             =
                                 ResourceBundleManager.getString( "exporting.data" );       //$NON-NLS-1$
  private static final String STR_RESET_COLUMN_SIZES         =
                                 ResourceBundleManager.getString( "reset.column.sizes" );   //$NON-NLS-1$
  
  private static final String NL_UNAVAILABLE         = "-";
  /**
   * Language independent character for use when a certain value is not
   * meaningful
   */
  protected static final String UNAVAILABLE          = NL_UNAVAILABLE;

  private static final String NL_CSV = "csv"; //$NON-NLS-1$

  public static final String NL_CSV_DELIM     = ","; //$NON-NLS-1$
  public static final String NL_CSV_QUOTE     = "\""; //$NON-NLS-1$
  public static final String NL_PATH_SEPARATOR = "<FONT size=+1><B> / </B></FONT>";
  
  /**
   * Number of hits sufficient for displaying a progress action
   */
  private static final int SINGLE_HITS_PROGRESS_LIM = 150000;
  
  /**
   * The name by which the view is referred to in the UI.
   */
  protected String                         name;
  /** The view table */
  protected JTable                         table;
  /** The view table's model */
  protected DefaultTableModel              model;
  /** Table columns information */
  protected Vector<OutputTableViewColumnProps> columnProps = new Vector<OutputTableViewColumnProps>();
  /** Vector of table elements */
  protected SortableVector<SimRunnableOutput> runnableOutputs          = new SortableVector<SimRunnableOutput>();
  /** The proper table header for the current type of table */
  protected DecoratedSortableTableHeader   header;
  /** The factory view, which holds the factory contents inside */
  protected JPanel                         factoryView;
  /** The table view, which is added to the factory view upon creation */
  protected Component                      outputView;
  /**
   * Pass through for farther popups
   */
  protected PopupMenuChainLink             parentPopupMenuLink;
  /** The simulation data */
  protected SimulationOutput               simOutput;
  /**
   * This Vector contains the integer IDs of the visible columns 
   */
  protected Vector<Integer>                visibleColumns = new Vector<Integer>();
  /**
   * Basic column data -- size and preference
   */
  protected Vector<ColumnConfig>           colConfigs = new Vector<ColumnConfig>();
  /**
   * Maps integer column IDs to column names.
   */
  protected Hashtable<Integer, String>      viewColumnIds = new Hashtable<Integer, String>();
  /**
   * Optional table listener, notified when some object is selected
   */
  protected OutputTableListener            tableListener;
  /** Table cell renderer to use for right aligned columns */
  protected DefaultTableCellRenderer       rightAlignedRenderer;
  
  public static void setColumnInsetPixels(int insetPixels) {
    columnInsetPixels = insetPixels;
  }
  public static void setColumnMaxInitialWidthPixels(int widthPixels) {
    columnMaxInitialWidthPixels = widthPixels;
  }

  public OutputTableViewFactory()
  {
    super();
  }

  /**
   * Create an instance based on the whole simulation output.
   *
   * @param outputEnum An enumeration of all available output runnables.
   * @param sOut
   *           The simulation output to show.
   */
  public OutputTableViewFactory( Enumeration outputEnum, 
                                 SimulationOutput sOut )
  {
    super();
    if ( sOut == null )
    {
      return;
    }
    // The default sorter keeps runnableOutputs ordered as it is filled. In the base class accept
    // always refuses, so the list stays empty. A null sOut leaves the list empty and simOutput
    // null.
    SimRunnableOutputSorter sorter = getDefaultSorter();
    while ( outputEnum.hasMoreElements() )
    {
      SimRunnableOutput o = (SimRunnableOutput) outputEnum.nextElement();
      if ( accept( o ) )
      {
        runnableOutputs.insert( sorter, o );
      }
    }
    simOutput = sOut;
  }
  
  public String getUnavailableString()
  {
    return UNAVAILABLE;
  }
  
  public Number getUnavailableNumber()
  {
    // -1 stands for a number that is not meaningful, just as UNAVAILABLE does for text.
    return -1;
  }
  
  public JTable getTable()
  {
    return table;
  }
  
  public SimulationOutput getOutput()
  {
    return simOutput;
  }
  
  public SortableVector<SimRunnableOutput> getRunnableOutputs()
  {
    return runnableOutputs;
  }
  
  public Vector<OutputTableViewColumnProps> getColumnProps()
  {
    return columnProps;
  }
  
  public void setName( String nName )
  {
    name = nName;
  }
  
  /**
   * Returns a vector of Integers representing IDs of visible columns.
   * 
   * @return a vector of Integers representing IDs of visible columns.
   */
  public Vector<Integer> getVisibleColumnIds()
  {
    return visibleColumns;
  }
  
  public void setVisibleColumnIds( Vector<Integer> v )
  {
    // The ids are copied, so later changes to the caller's vector do not reach this view.
    visibleColumns.removeAllElements();
    for (Integer integer : v) {
      visibleColumns.addElement( integer );
    }
  }
  
  public Map<Integer,String> getColumnIdMap()
  {
    return viewColumnIds;
  }
    
  /**
   * Gets the unique identifier for this instance of a column.
   * 
   * @param id
   *          column identifier
   * @return the unique identifier for this instance of a column or -1 if the
   *         column is not found.
   */
  public int getID( String id )
  {
    return -1;
  }
  
  /**
   * Ids are compared by value. Selecting an id that is already visible adds no duplicate, and
   * deselecting an absent id does nothing.
   */
  protected void selectColumn(int colId, boolean select) {
    if(!select) {
      visibleColumns.removeElement(new Integer(colId));
    } else if(!visibleColumns.contains(new Integer(colId))) {
      visibleColumns.addElement(new Integer(colId));
    }
  }
  
  /**
   * Each column's displayed flag follows whether its id appears in visibleColumns. With the base
   * getID every column maps to -1, so all columns share one state.
   */
  public void doColumnSelection() {
    for (Enumeration enumr = columnProps.elements(); enumr.hasMoreElements();)
    {
      OutputTableViewColumnProps props = (OutputTableViewColumnProps) enumr.nextElement();
      int colId = getID(props.getControlName());
      boolean isDisplayed = visibleColumns.contains(new Integer(colId));
      props.setDisplayed(isDisplayed);
      selectColumnInReport(props.getViewName(), isDisplayed, this);
    }
  }
  
  /**
   * Set the ColumnConfigs for a OutputTableView.
   * @param colConfigs the flat vector of ColumnConfigs
   */
  public void setColumnConfigs(Vector<ColumnConfig> colConfigs) {
    // The caller's vector itself is stored, so changes made through either reference are shared.
    this.colConfigs = colConfigs;
  }
  /**
   * Get a copy of the ColumnConfigs used by the view.
   * @return new Vector containing copies of ColumnConfigs.
   */
  public Vector<ColumnConfig> getColumnConfigsCopy() {
    // Each config is copied too, so changing the copy leaves the view's widths untouched.
    Vector<ColumnConfig> copy = new Vector<ColumnConfig>();
    for (ColumnConfig cc : colConfigs) {
      copy.add(new ColumnConfig(cc));
    }
    return copy;
  }
  
  
  /**
   * Update column settings in table or treetable.
   * Intended to be overridden by subclasses.
   */
  protected void selectColumnInConfig( String colName, boolean state,
                                       OutputTableViewFactory caller) {
    
  }

  /**
   * Update column settings in report.
   * Intended to be overridden by subclasses.
   */
  protected void selectColumnInReport( String colName, boolean state,
                                       OutputTableViewFactory caller) {}
    
  public void setOutputTableListener( OutputTableListener listener )
  {
    tableListener = listener;
  }
  
  public boolean isEmpty()
  {
    if (runnableOutputs.size() == 0)
    {
      return true;
    }
    return false;
  }
  /**
   * Should table show this output?
   * Base class implementation is not useful. Need to override for useful implementation. 
   */
  protected boolean accept( com.ellelia.simulator.api.output.SimRunnableOutput o )
  {
    return false;
  }
  
  public JPopupMenu getPopupMenu(Hashtable args)
  {
    JPopupMenu popup = null;
    if (parentPopupMenuLink != null) {
      popup = parentPopupMenuLink.getPopupMenu(null);
    } else {
      popup = new JPopupMenu();
    }
    return popup;
  }
  protected Component getFileChooserDialogParentView() {
    return outputView;
  }

  /**
   * Export the table contents to a CSV file named by the user.
   * Use a writeCSV function to get the file written.
   */
  public void exportTable( DataSetExporter exporter )
  {
    JFileChooser fileChooser;
    if ( workingDirProvider != null && workingDirProvider.getWorkingDirectory() != null )
    {
      fileChooser = new JFileChooser(workingDirProvider.getWorkingDirectory());
    }
    else
    {
      fileChooser = new JFileChooser();
    }
    fileChooser.setDialogTitle(STR_SAVE_AS_CSV);
    FileFilter csvFilter = new ExtensionFileFilter(NL_CSV, STR_CSV_FILES);
    fileChooser.addChoosableFileFilter(csvFilter);
    if (fileChooser.showSaveDialog(getFileChooserDialogParentView()) == JFileChooser.APPROVE_OPTION) {
      File file = fileChooser.getSelectedFile();
      file = FileUtil.addMissingExtension(file, NL_CSV, false);
      
      // Only exceptions thrown while starting the export are logged here. Failures inside writeCSV
      // are handled in ExportAction.run.
      try {
        // the actual export occurs in the DataSetExporter
        exporter.export(file);
        if (workingDirProvider != null) {
          // Later save dialogs open in the directory of the file just chosen.
          workingDirProvider.setWorkingDirectory(file.getParent());
        }
      } catch (Exception e) {
        Log.general().error(e.getMessage(), e);
      }
    }
  }
    
  /**
   * Create a menu for export data options
   * @return JMenuItem ready to add to a popup menu
   */
  protected JMenuItem getExportTableMenu() {
    JMenu exportTable = new JMenu(STR_EXPORT_TABLE);
    JMenuItem applyCurrentFilter = new JMenuItem( STR_APPLY_CURRENT_FILTER );
    JMenuItem exportByMachine = new JMenuItem( STR_EXPORT_BY_MACHINE );
    exportTable.add(applyCurrentFilter);
    exportTable.add(exportByMachine);
    applyCurrentFilter.addActionListener( new ActionListener() {
      public void actionPerformed( ActionEvent e ) {
        exportTable( new DataSetExporter() {
          public ProgressAction export( File file ) {
            return writeCSVProgress( file, false );
          }
        } );
      }
    });
    exportByMachine.addActionListener( new ActionListener() {
      public void actionPerformed( ActionEvent e ) {
        exportTable( new DataSetExporter() {
          public ProgressAction export( File file ) {
            return writeCSVProgress( file, true );
          }
        } );
      }
    });
    return exportTable;
  }

  /**
   * Add Report menus to the context menu for the table
   * @param menu the basic menu with context menu
   */
  protected void addTablePopupMenu(JPopupMenu menu) {
    menu.add(getExportTableMenu());
    
    JMenuItem selectColumns = new JMenuItem(STR_SELECT_COLUMNS);
    selectColumns.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        new ReportColumnSelector(OutputTableViewFactory.this);
      }});
    menu.addSeparator();
    menu.add(selectColumns);
    
    // The reset entry is offered only when at least one width has been stored.
    if (colConfigs.size() > 0) {
      JMenuItem resetColumns = new JMenuItem(STR_RESET_COLUMN_SIZES);
      resetColumns.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          // Once the configs are cleared, restoreColumnSizes finds nothing to apply. The emptied
          // state is then saved, and the rebuilt view falls back to packed widths.
          colConfigs.removeAllElements();
          restoreColumnSizes();
          saveColumnConfigs();
          refreshOutputView();
        }
      });
      menu.add(resetColumns);
    }
  }
  /**
   * Sets the menu for going up the chain.
   *
   * @param parentLink
   *           The chain link that will display the superior (parent) menu.
   */
  public void setParentPopupMenuLink( PopupMenuChainLink parentLink )
  {
    parentPopupMenuLink = parentLink;
  }

  /**
   * Returns a component to display in one of the views/windows.
   * 
   * @param viewName
   *           This argument is not used
   * @return <tt>factoryView</tt>, holding the output view
   */
  public Component getView( String viewName )
  {
    // Each call builds a new panel and, through getOutputView, a new model and table. Any earlier
    // panel is no longer refreshed.
    factoryView = new JPanel( new BorderLayout() );
    factoryView.add( "Center", getOutputView() );
    return factoryView;
  }
  
  protected void refreshOutputView()
  {
    // Nothing is rebuilt until getView has created the panel.
    if ( factoryView != null )
    {
      factoryView.remove( outputView );
      factoryView.add( "Center", getOutputView() );
      factoryView.revalidate();
    }
  }
  
  protected OutputTableViewColumnProps getColumnByViewName(String viewName) {
    Enumeration enumr = columnProps.elements();
    OutputTableViewColumnProps props;
    while (enumr.hasMoreElements()) {
      props = (OutputTableViewColumnProps) enumr.nextElement();
      if (props.getViewName().equals(viewName)) {
        return props;
      }
    }
    return null;
  }

  protected OutputTableViewColumnProps getColumnByCtrlName(String ctrlName) {
    Enumeration enumr = columnProps.elements();
    OutputTableViewColumnProps props;
    while (enumr.hasMoreElements()) {
      props = (OutputTableViewColumnProps) enumr.nextElement();
      if (props.getControlName().equals(ctrlName)) {
        return props;
      }
    }
    return null;
  }

  /**
   * Returns a visual component with the output table.
   */
  protected Component getOutputView()
  {
    model = createTableModel();
    // The table is built from the model field, so the model has to exist first. The header below
    // needs the table's column model, so it comes after.
    table = createTable();
    table.addMouseListener( new MouseAdapter() {
      public void mouseClicked(MouseEvent event) {
        // A double click acts only when a row is selected.
        if ( event.getClickCount() > 1 ) {
          int index = table.getSelectedRow();
          if ( index >= 0 ) {
            onDoubleClick( index );
          }
        }
      }
      public void mousePressed(MouseEvent e) {
        processPopup(e);
      }
      public void mouseReleased(MouseEvent e) {
        processPopup(e);
      }
      protected void processPopup(MouseEvent e) {
        if(e.isPopupTrigger()) {
          JPopupMenu menu = getPopupMenu(null);
          if(menu != null) {
            // Only the table's popup gets the export, column selection and reset entries. The
            // scroll pane popup below shows the chain menu alone.
            addTablePopupMenu(menu);
            PopupUtil.show(menu, table, e.getX(), e.getY());
          }
        }
      }
    } );
    table.getSelectionModel()
         .addListSelectionListener( getTableSelectionListener() );

    header = createTableHeader();
    // Column positions are mapped to props by display order in getColumnProps. If columns could be
    // dragged, view indexes would stop matching their props, sorters and saved widths.
    header.setReorderingAllowed( false );
    table.setTableHeader( header );
    SimRunnableOutputSorter defaultSorter = getDefaultSorter();
    table.setAutoResizeMode( JTable.AUTO_RESIZE_OFF );
    
    FontMetrics metrics = header.getFontMetrics( header.getFont() );
    for ( Enumeration enumr = columnProps.elements(); enumr.hasMoreElements(); )
    {
      OutputTableViewColumnProps props = 
        (OutputTableViewColumnProps) enumr.nextElement();
      if ( props.getDisplayed() )
      {
        // This is only an initial width: the header's text width of the longest string plus 20
        // pixels. For example, a 100 pixel string gives 120. packColumns and restoreColumnSizes
        // later override it.
        table.getColumn( props.getViewName() )
             .setPreferredWidth( metrics.stringWidth( props.getLongestString() ) + 20 );
      }
    }
    // Rows are sorted before filling, so the model order, the header's default column and the list
    // order all agree from the start.
    runnableOutputs.sort( defaultSorter );
    header.setSelectedColumn( getDefaultSelectedColumn() );
    fillTable( model );
    addColumnGroups(table);
    // The inset and maximum initial width are static settings, 10 and 370 pixels by default.
    // Changing them affects only views built afterwards.
    SwingUtil.packColumns(table, columnInsetPixels, columnMaxInitialWidthPixels);
    SwingUtil.resizeColumnGroups(table);
    final JScrollPane panel = new JScrollPane( table,
                                  JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                                  JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED );
    panel.addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent e) {
        processPopup(e);
      }
      public void mouseReleased(MouseEvent e) {
        processPopup(e);
      }
      protected void processPopup(MouseEvent e) {
        if(e.isPopupTrigger()) {
          JPopupMenu menu = getPopupMenu(null);
          if(menu != null) {
            PopupUtil.show(menu, panel, e.getX(), e.getY());
          }
        }
      }
    });
    // Saved configs are restored after packing, so stored widths take priority over packed ones.
    restoreColumnConfigs();
    restoreColumnSizes();
    // Kept so refreshOutputView can remove this exact component before adding its replacement.
    outputView = panel;
    return panel;
  }

  protected ListSelectionListener getTableSelectionListener()
  {
    return new ListSelectionListener() {
      public void valueChanged( ListSelectionEvent event )
      {
        if ( tableListener != null )
        {
          // The selected view row is used directly as an index into runnableOutputs. That holds
          // because fillTable adds one row per output in list order and no row sorter is
          // installed. No selection or an index past the list reports null.
          int selectedRow = table.getSelectedRow();
          if ( selectedRow >= 0 &&
               selectedRow < runnableOutputs.size() )
          {
            tableListener.rowSelected( 
               (SimRunnableOutput) runnableOutputs
                                     .elementAt( selectedRow ) );
          }
          else
          {
            tableListener.rowSelected( null );  
          }
        }
      }
    };
  }
  
  /**
   * Sorts the table data.
   *
   * @param comparator
   *           The Sorter object that defines how the table rows are ordered
   *           in the table.
   */
  protected void sort( SimRunnableOutputSorter comparator )
  {
    runnableOutputs.sort( comparator );
  }
  
  /**
   * Create a decorated table header
   * @return the appropriate DecoratedSortableTableHeader type for this table view
   */
  protected DecoratedSortableTableHeader createTableHeader()
  {
    return new OutputTableViewHeader( table.getColumnModel() )
    {
      public void sortBy()
      {
        SimRunnableOutputSorter sorter = 
          (SimRunnableOutputSorter)getTableSorter( selectedColumn );
        if ( sorter != null )
        {
          // Rows are removed from the end, so each removal leaves the remaining indexes unchanged.
          for ( int i = model.getRowCount() - 1; i >= 0; i-- )
          {
            model.removeRow( i );
          }
          // The sorter takes the header's current direction before sorting. The rows are then
          // rebuilt from the re-sorted list.
          sorter.setReversed( reversed );
          sort( sorter );
          fillTable( model );
        }
        repaint();
      }
    };
  }
  
  /**
   * Create a table with the right renderers and editors
   * @return the appropriate JTable type for this view
   */
  protected JTable createTable()
  {
    return new JTable( model ) 
    {
      public boolean isCellEditable(int row, int column)
      {
        return false;
      }
      public TableCellRenderer getCellRenderer(int row, int column)
      {
        return getColumnRenderer( row, column, super.getCellRenderer(row, column) );
      }
    };
  }
  
  /**
   * Returns the correct renderer for a cell.
   * @param row the row num
   * @param column the column num
   * @param defaultRenderer returned when no special renderer applies
   * @return the correct renderer for a cell
   */
  protected TableCellRenderer getColumnRenderer(int row, int column, TableCellRenderer defaultRenderer)
  {
    TableCellRenderer renderer = defaultRenderer;
    // One right-aligned renderer is created lazily and shared by all right-aligned cells.
    OutputTableViewColumnProps props = getColumnProps(column);
    if ( props != null && props.isRightAligned() )
    {
      if (rightAlignedRenderer == null) {
        rightAlignedRenderer = new DefaultTableCellRenderer();
        rightAlignedRenderer.setHorizontalAlignment( DefaultTableCellRenderer.RIGHT );
      }
      renderer = rightAlignedRenderer;
    }
    // paths need to use special renderer
    if (column == 0 && row >= 0)
    {
      TableModel model = getModel();
      Object o = model.getValueAt( row, column );
      if ( o instanceof Path )
      {
        renderer = new PathRendererComponent();
      }
    }
    return renderer;
  }
  
  /**
   * Creates an array of the visible columns' view names.
   * @return a String[] array of the visible columns' view names.
   */
  public String[] getVisibleColumnNames()
  {
    // The first pass sizes the array. The bound check in the second pass only logs if the
    // displayed flags change between the two passes.
    int visibleColumnCount = 0;
    for (Iterator iter = columnProps.iterator(); iter.hasNext();)
    {
      OutputTableViewColumnProps props = (OutputTableViewColumnProps) iter.next();
      if (props.getDisplayed()) {
        visibleColumnCount++;
      }
    }
    String colNames[] = new String[visibleColumnCount];
    visibleColumnCount = 0;
    for (Iterator iter = columnProps.iterator(); iter.hasNext();)
    {
      OutputTableViewColumnProps props = (OutputTableViewColumnProps) iter.next();
      if (props.getDisplayed()) {
        if (colNames.length > visibleColumnCount) {
          colNames[visibleColumnCount] = props.getViewName();
          visibleColumnCount ++;
        } else {
          AppLogger.firewall("Table column index out of range: " + visibleColumnCount);
        }
      }
    }
    return colNames;
  }
  
  /**
   * Create the model for the table.
   * Uses columnProps to build column names.
   * @return the model for the table.
   */
  protected DefaultTableModel createTableModel()
  {
    return new UneditableTableModel( getVisibleColumnNames() );
  }
  
  /**
   * Gets OutputTableViewColumnProps object for a column index.
   * @return OutputTableViewColumnProps object for a column index.
   */
  public OutputTableViewColumnProps getColumnProps(int columnIndex) {
    // The index counts displayed columns only. With displayed flags [true, false, true], index 1
    // returns the third props. An index past the last displayed column gives null.
    int displayPos = -1;
    for ( Enumeration enumr = columnProps.elements(); enumr.hasMoreElements(); )
    {
      OutputTableViewColumnProps props = 
        (OutputTableViewColumnProps) enumr.nextElement();
      if ( props.getDisplayed() ) {
        displayPos++;
        if (displayPos == columnIndex) {
          return props;
        }
      }
    }
    return null;
  }
  /**
   * Gets the runnable output sorter associated with a column.
   * @return the runnable output sorter associated with that column.
   */
  protected SimRunnableOutputSorter getTableSorter(int columnIndex)
  {
    OutputTableViewColumnProps props = getColumnProps(columnIndex);
    return ((props != null) ? props.getSorter() : null);
  }

  protected void clearTable()
  {
    while ( model.getRowCount() > 0 )
    {
      model.removeRow( 0 );
    }
  }

  /**
   * Cells follow columnProps order and skip hidden columns. This matches the column order built by
   * getVisibleColumnNames. Columns that use raw output receive the hit array instead of the output
   * itself.
   */
  protected void fillTable( DefaultTableModel model )
  {
    for ( Iterator it = runnableOutputs.iterator(); it.hasNext(); )
    {
      SimRunnableOutput output = (SimRunnableOutput) it.next();
      Vector curRow = new Vector();
      for ( Enumeration enumr = columnProps.elements(); enumr.hasMoreElements(); )
      {
        OutputTableViewColumnProps p = 
          (OutputTableViewColumnProps) enumr.nextElement();
        if ( p.getDisplayed() )
        {
          if ( p.useRawOutput() )
          {
            curRow.add( p.getTableEntry( getHits( output ) ) );
          }
          else
          {
            curRow.add( p.getTableEntry(output) );
          }
        }
      }
      model.addRow( curRow );
    }
  }
  
  /**
   * Add any column groups to the table.
   * @param table that should get the column groups.
   */
  protected void addColumnGroups(JTable table)
  {
    Enumeration enumr = columnProps.elements();
    Hashtable columnGroups = new Hashtable();
    // The index advances only for displayed columns, so it matches the table's column positions.
    // Columns with no group name stay ungrouped. Columns with the same name share one group.
    int index = 0;
    while (enumr.hasMoreElements()) {
      OutputTableViewColumnProps prop = (OutputTableViewColumnProps)enumr.nextElement(); 
      if (prop.getDisplayed()) {
        String groupName = prop.getGroupName();
        if (StringUtil.hasContent(groupName)) {
          ColumnGroup group = (ColumnGroup)columnGroups.get(groupName);
          if(group == null){
          group = new ColumnGroup(groupName);
            columnGroups.put(groupName, group);
          }
          group.add(table.getColumnModel().getColumn(index));
        }
        index++;
      }
    }
    JTableHeader header = table.getTableHeader();
    // Groups are registered only when the header supports them. They are registered in Hashtable
    // order, which is not the column order.
    if (header instanceof GroupableTableHeader) {
      GroupableTableHeader groupable = (GroupableTableHeader)header;
      Collection c = columnGroups.values();
      Iterator iter = c.iterator();
      while(iter.hasNext()) {
        groupable.addColumnGroup((ColumnGroup)iter.next());
      }
    }
  }
  
  public void saveColumnConfigs() {    
  }
  public void restoreColumnConfigs() {    
  }
  
  /**
   * Both the preferred and the current width are set, so the stored width applies without waiting
   * for a layout pass.
   */
  protected void restoreColumnSizes() {
    TableColumnModel colModel = table.getColumnModel();
    for (int i = 0; i < colModel.getColumnCount(); i++) {
      OutputTableViewColumnProps props = getColumnProps(i);
      ColumnConfig colConfig = getColumnConfig(props);
      if (colConfig != null) {
        TableColumn col = colModel.getColumn(i);
        col.setPreferredWidth(colConfig.getWidth());
        col.setWidth(colConfig.getWidth());
      }
    }
  }
  
  public void saveColumnSize(int colIndex) {
    TableColumnModel colModel = table.getColumnModel();
    // Indexes outside the current columns are ignored.
    if (colIndex < 0 || colIndex >= colModel.getColumnCount()) {
      return;
    }
    TableColumn col = colModel.getColumn(colIndex);
    OutputTableViewColumnProps props = getColumnProps(colIndex);
    if (props != null) {
      getCreateColumnConfig(props).setWidth(col.getWidth());
    }
  }
  
  /**
   * A config keyed by the column's control name is created on first use and kept in colConfigs.
   */
  protected ColumnConfig getCreateColumnConfig(OutputTableViewColumnProps props) {
    ColumnConfig colConfig = getColumnConfig(props);
    if (colConfig == null) {
      colConfig = new ColumnConfig(props.getControlName());
      colConfigs.add(colConfig);
    }
    return colConfig;
  }
  
  protected ColumnConfig getColumnConfig(OutputTableViewColumnProps props) {
    ColumnConfig colConfig = null;
    for (ColumnConfig cc : colConfigs) {
      if (cc.matches(props)) {
        colConfig = cc;
        break;
      }
    }
    return colConfig;
  }
  
  /**
   * Get the hits associated with a SimRunnableOutput object.
   * @param sro the SimRunnable object
   * @return the hits (SingleOutputs) associated with the SimRunnableOutput object, or an empty
   *         array if there are none.
   */
  public SingleOutput[] getHits(SimRunnableOutput sro) {
    return new SingleOutput[0];
  }
  
  /**
   * Gets a vector of table data per machine instead of all data at once. The
   * progress monitoring is enabled if the simulation output has large number
   * of single hits.
   * 
   * @return a vector of table data per machine.
   */
  protected Vector getTableByMachine() throws InterruptedException {
    final Vector table = new Vector();
    int size = simOutput.getMergedOutput().getInstanceOutputs().size();
    final JProgressBar bar = new JProgressBar(0, size);
    ObjectRunnable run = new ObjectRunnable() {
      public void run(Object arg) throws Exception {
        MergedOutput mOut = simOutput.getMergedOutput();
        for (Iterator instanceIterator = mOut.getInstanceOutputs().iterator(); instanceIterator.hasNext();) {
          // The bar advances before each instance is processed. Its maximum is the instance count,
          // so the last instance fills it.
          bar.setValue(bar.getValue() + 1);
          MergedInstanceOutput mio = (MergedInstanceOutput) instanceIterator
              .next();
          // Instances whose exec mode value is not 0 add no rows to the export.
          if (mio.getExecMode().getValue() == 0) {
            ProfileOutput po = mio.merge(mio.getProfileIDs());
            for (Enumeration outputEnum = po.getOutputs(); outputEnum
                .hasMoreElements();) {
              Vector curRow = new Vector();
              SimRunnableOutput o = (SimRunnableOutput) outputEnum
                  .nextElement();

              SingleOutput[] so = getSingleOutputs(mio,
                      (SimRunnableOutput) o);
              // each row starts with the machine's instance ID
              curRow.add(mio.getInstanceID());
              for (Enumeration enumr = columnProps.elements(); enumr
                  .hasMoreElements();) {
                OutputTableViewColumnProps p = (OutputTableViewColumnProps) enumr
                    .nextElement();

                if (p.getDisplayed()) {
                  if (p.useRawOutput()) {
                    curRow.add(p.getTableEntry(so));
                  } else {
                    curRow.add(p.getTableEntry(o));
                  }
                }
              }
              table.add(curRow);
            }
          }
        }
      }
    };
    // The cancellable progress panel is used only above 150000 hits. Otherwise the rows are built
    // on this thread, and a failure is logged while whatever rows were built are returned.
    int hits = simOutput.getRawOutput().getAllSingleOutputs(0).size();
    if (hits > SINGLE_HITS_PROGRESS_LIM) {
      // start the progress action and assign the bar to display progress
      final JPanel p = new JPanel(new BorderLayout());
      p.setBorder(new EmptyBorder(0, 4, 0, 4));
      p.add(bar, BorderLayout.NORTH);
      CancellableAction ca = new CancellableAction(run, p,
          STR_EXPORTING_BY_MACHINE);
      ca.start(App.getAppConsole());
    } else {
      try {
        run.run(null);
      } catch (Exception e) {
        AppLogger.logException(e);
      }
    }
    return table;
  }
  
  public Iterator getTableRowIterator() {
    return model.getDataVector().iterator();
  }
  
  public int getTableRowCount() {
    return model.getDataVector().size();
  }
  
  public DefaultTableModel getModel() {
    return model;
  }
  
  private SingleOutput[] getSingleOutputs(MergedInstanceOutput mio, SimRunnableOutput o) throws InterruptedException {
    SingleOutput[] so = null;
    String iID = mio.getInstanceID();

    Vector pIDs = mio.getProfileIDs();

    Collection singleOutputs = simOutput.getRawOutput().getSingleOutputs(getRawOutputFilter(o, iID,
            pIDs), 0);
            
    // Hits are ordered by ascending execution time before being passed to raw-output columns.
    SortableVector sortedHits = new SortableVector(singleOutputs);
    sortedHits.sort(new Sorter() {
      public int compare(Object first, Object second)
      {
        SingleOutput firstOutput = (SingleOutput)first;                 
        SingleOutput secondOutput = (SingleOutput)second;
        return (firstOutput.getExeTime() - secondOutput.getExeTime());
      }
    });
    // The array is sized in advance so toArray fills it and returns a SingleOutput array.
    so = new SingleOutput[sortedHits.size()];          
    so = (SingleOutput[])sortedHits.toArray(so);
    return so;
  }
  
  /**
   * Creates a filter for the raw output selected by the filtering
   * parameters.
   * 
   * @param sro
   *          The SimRunnableOutput object whose output is accepted.
   * @param instanceID
   *          The MergedInstanceOutput that must be identified by the filtered
   *          single hits.
   * @param profileIDs
   *          The profile IDs that must be identified by the filtered single
   *          hits.
   * @return a RawOutputFilter object which accepts only the raw output that
   *         matches the specified profile ids, instance id, and output id.
   */
  protected RawOutputFilter getRawOutputFilter(final SimRunnableOutput sro, final String instanceID, final Vector profileIDs) {
    return new RawOutputFilter() {

      // A runnable output matches only when its ID string parses as an int equal to the numeric ID
      // of sro. Null or non-numeric IDs are logged and rejected.
      public boolean accept(SimRunnableOutput o, String iID, String pID) {
        Object sroId = o.getID();
        if (sroId != null) {
          if (acceptOutputID(sroId.toString()) && 
              acceptInstanceID(iID) && 
              acceptProfileID(pID)) {
            return true;
          } else {
            return false;
          }
        } else {
          AppLogger.firewall("Unexpected null output ID");
          return false;
        }
      }

      public boolean accept(SingleOutput so, String iID, String pID) {
        // Single hits match on numeric ID, then on exact instance ID, then on membership in
        // profileIDs. A null instanceID rejects every hit.
        if (sro.getNumericID() == so.getID() &&
            acceptInstanceID(iID) && 
            acceptProfileID(pID)) {
          return true;
        } else {
          return false;
        }
      }

      public boolean acceptInstanceID(String id) {
        if (instanceID != null) {
          return instanceID.equals(id);
        } else {
          AppLogger.firewall("Unexpected null instance ID");
          return false;
        }
      }

      public boolean acceptOutputID(String id) {
        boolean accept = false;
        try {
          accept = sro.getNumericID() == Integer.parseInt(id);
        } catch (NumberFormatException e) {
          AppLogger.logException(e);
        }
        return accept;
      }

      public boolean acceptProfileID(String id) {
        return profileIDs.contains(id);
      }
    };
  }
  
  /**
   * Write table header to the output stream.
   * @param out the print stream to write the header to.
   * @param exportByMachine the boolean flag to indicate export by machine
   */
  public void writeCSVHeader(PrintStream out, boolean exportByMachine) {
    // The machine column exists only in exports by machine, whose rows start with the instance ID.
    if (exportByMachine) {
      out.print("\"" + STR_MACHINE + "\"");
      out.print(NL_CSV_DELIM);
    }
    boolean firstColumn = true;
    for (int i = 0; i < columnProps.size(); i++) {
      OutputTableViewColumnProps prop = (OutputTableViewColumnProps) columnProps.get(i);
      if (prop.getDisplayed()) {
        if (!firstColumn) {
          out.print(NL_CSV_DELIM);
        }
        // Header cells use control names, not view names, and are always quoted. Data cells are
        // instead passed through replaceCSVSpecialSymbols.
        out.print("\"" + prop.getControlName() + "\"");
        firstColumn = false;
      }
    } 
    out.println();
  }
  /**
   * Produce the table data in CSV format and write to the file given.
   * @param file the file to write to.
   * @param pl the ProgressListener that should be notified of the progress 
   * @param exportByMachine the boolean flag to indicate export by machine
   */
  protected void writeCSV(File file, ProgressListener pl, boolean exportByMachine)
      throws IOException, InterruptedException {
    PrintStream out = null;
    try {
      out = new PrintStream(new FileOutputStream(file));
 
      writeCSVHeader(out, exportByMachine);
      
      Iterator rowIterator = null;
      int rowCount = 0;
      if (exportByMachine) {
        Vector machineRows = getTableByMachine(); 
        rowIterator = machineRows.iterator();
        rowCount = machineRows.size();
      } else {
        rowIterator = getTableRowIterator();
        rowCount = getTableRowCount();
      }
      int rowIndex = 0;
      while(rowIterator.hasNext()) {
        Vector row = (Vector) rowIterator.next();
        Iterator valueIterator = row.iterator();
        while (valueIterator.hasNext()) {
          Object valueObj = valueIterator.next();
          String value = null;
          // Error strings are written in full, decorated entries without their decoration, and
          // tree nodes as their indented name. Anything else is written with toString.
          if (valueObj instanceof TableErrorString) {
            TableErrorString tes = (TableErrorString) valueObj;
            value = tes.getEntireString();
          } else if (valueObj instanceof DecoratedTableEntry) {
            value = ((DecoratedTableEntry) valueObj).getUndecoratedTableEntry().toString();
          } else if (valueObj instanceof OutputTreeTableNode) {
            OutputTreeTableNode ottn = (OutputTreeTableNode) valueObj;
            value = ottn.getIndentedName("   ");
          } else {
            value = valueObj.toString();
          }
          value = FormatUtil.replaceCSVSpecialSymbols(value);
          out.print(value);
          // Delimiters go only between cells, so no line ends with a trailing comma.
          if (valueIterator.hasNext()) {
            out.print(NL_CSV_DELIM);
          }
        }
        // Progress is reported before the row's line ends, with rowIndex starting at 0. The last
        // report here is rowCount - 1 of rowCount, and ExportAction's finally reports completion.
        pl.currentProgress(rowIndex, rowCount);
        out.println();
        rowIndex += 1;
      }
    } finally {
      // The stream is flushed and closed even when row building fails or is interrupted.
      if (out != null) {
        out.flush();
        out.close();
      }
    }
  }
  public ProgressAction writeCSVProgress(File file, boolean exportByMachine) {
    // local inner class to handle CSV export with a progress listener
    class ExportAction implements ObjectRunnable {
      ProgressListener pl;

      public void setProgressListener(ProgressListener pl) {
        this.pl = pl;
      }

      /**
       * Failures end the export and are logged; an interruption ends it without a message. The
       * finally still reports 100 of 100 so the progress action can finish.
       */
      public void run(Object obj) {
        try {
          writeCSV(file, pl, exportByMachine);
        } catch (InterruptedException e) {
          // ignore
        } catch (Exception e) {
          Log.general().error(e.getMessage(), e);
        } finally {
          pl.currentProgress(100, 100);
        }
      }
    }
    // The listener has to be attached before start, because run reports to pl.
    ExportAction exporter = new ExportAction();
    ProgressAction progress = new ProgressAction(exporter, STR_EXPORTING,
                                                 STR_EXPORTING_DATA);
    // link exporter with the progress listener
    exporter.setProgressListener(progress);

    // start the exporter and associated progress monitor
    progress.start(App.getAppConsole());
    return progress;
  }
  
  public abstract void onDoubleClick( int index );
  
  protected abstract int getDefaultSelectedColumn();
  
  protected SimRunnableOutputSorter getDefaultSorter()
  {
    return new SimRunnableOutputStringSorter() {
      // IDs are compared as strings, so "10" sorts before "9". Outputs with no ID sort under the
      // localized undefined text.
      protected String getComparatoryValue( SimRunnableOutput o )
      {
        String compValue = STR_UNDEFINED;
        Object id = o.getID();
        if ( id != null )
        {
          compValue = id.toString();
        }
        return compValue;
      }
    };
  }
  
  public void writeExternal(SerializationOutput out) throws IOException
  {
    // Only the superclass data is buffered. Buffering stops before this class writes its own
    // fields.
    out.startBufferingWrites(); // Buffer the writes for serialization speed.
    super.writeExternal(out);
    out.stopBufferingWrites();

    // The version follows the superclass data and precedes the colConfigs list. readExternal reads
    // in this same order.
    out.writeIntVersion(version);
    
    out.startList("colConfigs", colConfigs.size());
    for (int i = 0; i < colConfigs.size(); i++) {
      out.prepareForListItem();
      colConfigs.elementAt(i).writeOn(out);
    }
    out.endList();
    // This goes last because readExternal reads it after the version-specific block.
    SerializationUtil.writeInt(out, visibleColumns, "visibleColumn"); //$NON-NLS-1$
  }
  
  public void readExternal(SerializationInput in)
      throws IOException, ClassNotFoundException
  {
    super.readExternal(in);

    // The version is read after the superclass data, matching the write order in writeExternal.
    // Versions 1 and 2 return early and never reach the trailing visibleColumn list. Version 3
    // reads only that list. Version 4 reads the colConfigs list first, then that list.
    int version = in.readIntVersion();
    visibleColumns.removeAllElements();
    int colConfigsSize = 0;
    switch(version)
    {
      // Version 1 stored the hidden columns, so visibility starts from every column and each
      // stored id is removed. For example, all columns {1,2,3} with unselected {2} gives visible
      // {1,3}.
      case 1://we need to run column subtraction logic on all columns in previous versions.
      {
        int[] all = getAllColumns();
        for (int i = 0; i < all.length; i++)
        {
          visibleColumns.add(new Integer(all[i]));
        }
        int size = in.readInt("unselectedColumnsSize"); //$NON-NLS-1$
        for(int i = 0; i < size; i++)
        {
          int id = in.readInt("unselectedColumn");  //$NON-NLS-1$
          visibleColumns.removeElement(new Integer(id));
        }
      }
      return;
      case 2:
      {
        int size = in.readInt("visibleColumnsSize"); //$NON-NLS-1$
        for(int i = 0; i < size; i++)
        {
          int id = in.readInt("visibleColumn"); //$NON-NLS-1$
          visibleColumns.addElement(new Integer(id));
        }
      }
      return;
      case 3:
        break;
      case 4:
        // Stored column widths replace any held in memory, rather than being merged with them.
        colConfigsSize = in.startList("colConfigs");
        colConfigs.removeAllElements();
        for (int i = 0; i < colConfigsSize; i++) {
          in.prepareForListItem();
          colConfigs.add(ColumnConfig.readFrom(in));
        }
        in.endList();
        break;
      // Data with a version this class does not know is rejected rather than partly read.
      default:
        throw new UnsupportedVersion(version);
    }
    SerializationUtil.readInt(in, "visibleColumn", visibleColumns); //$NON-NLS-1$

  }
}
