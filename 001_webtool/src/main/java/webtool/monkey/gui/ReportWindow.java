/*
 * Swing result window that lets the user switch one monkey test report between views: test
 * information, bar-graph and text tables, histograms, fixed paths, a detailed report, errors and
 * messages. controlPanel builds three combo boxes (view, machine, profile) that share one item
 * listener. Each selection calls showReport, which clears the centre panel and builds the chosen
 * view from the report, filtered by the selected machine and profile. Table column choices survive
 * view switches through clear, and a modem-speed setting chosen from the right-click menu is kept
 * on the window for components to read through getModemSpeed.
 */
package webtool.monkey.gui;

import com.ellelia.app.App;
import com.ellelia.gui.HitsHistogram;
import com.ellelia.gui.PopupUtil;
import com.ellelia.gui.ProgressGraph;
import com.ellelia.gui.ResultWindow;
import com.ellelia.gui.TableResultWindow;
import com.ellelia.util.AppLogger;
import com.ellelia.util.ExtensionFileFilter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.border.EtchedBorder;
import javax.swing.filechooser.FileFilter;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.monkey.MonkeyReport;

/**
 * Holds the shared view state (current table, histogram, choosers, filter, modem speed) that the
 * report components read back through this window.
 */
public class ReportWindow extends ResultWindow
{
  private static final String STR_TEST_INFORMATION =
      WebtoolConstants.get("test.information");
  private static final String STR_BAR_GRAPH_TABLE =
      WebtoolConstants.get("bar.graph.table");
  private static final String STR_TEXT_TABLE =
      WebtoolConstants.get("text.table");
  private static final String STR_PER_ITEM_HISTOGRAM =
      WebtoolConstants.get("per.item.histogram");
  private static final String STR_DETAILED_HISTOGRAM =
      WebtoolConstants.get("detailed.histogram");
  private static final String STR_DETAILED_REPORT =
      WebtoolConstants.get("detailed.report");
  private static final String STR_FIXED_PATHS =
      WebtoolConstants.get("fixed.paths");
  private static final String STR_ERRORS =
      WebtoolConstants.get("errors2");
  private static final String STR_MESSAGES =
      WebtoolConstants.get("messages");
  private static final String STR_ALL_PROFILES =
      WebtoolConstants.get("all.profiles");
  private static final String STR_ALL_MACHINES =
      WebtoolConstants.get("all.machines");
  private static final String STR_VIEW_REPORT =
      WebtoolConstants.get("view.report");
  private static final String STR_CSV_FILES =
      WebtoolConstants.get("csv.files");
  private static final String STR_ADJUST_VALUES =
      WebtoolConstants.get("adjust.values.for");
  private static final String STR_VIEWS =
      WebtoolConstants.get("views");
  private static final String STR_MACHINES =
      WebtoolConstants.get("machines");
  private static final String STR_PROFILES =
      WebtoolConstants.get("profiles");
  private static final String STR_DETAILED_REPORT_NOT =
      WebtoolConstants.get("detailed.report.is.not2");
  private static final String NL_NORTH = BorderLayout.NORTH;
  private static final String NL_CENTER = BorderLayout.CENTER;
  private static final String NL_CSV = "csv";
  public static final String TEST_INFO = STR_TEST_INFORMATION;
  public static final String BAR_GRAPH_TABLE = STR_BAR_GRAPH_TABLE;
  public static final String TEXT_TABLE = STR_TEXT_TABLE;
  public static final String PER_PAGE_HISTOGRAM = STR_PER_ITEM_HISTOGRAM;
  public static final String DETAILED_HISTOGRAM = STR_DETAILED_HISTOGRAM;
  public static final String DETAILED_REPORT = STR_DETAILED_REPORT;
  public static final String FIXED_PATHS = STR_FIXED_PATHS;
  public static final String ERRORS = STR_ERRORS;
  public static final String MESSAGES = STR_MESSAGES;
  public static final int OPTIONS = 7;
  public static final String ALL_PROFILES = STR_ALL_PROFILES;
  public static final String ALL_MACHINES = STR_ALL_MACHINES;
  /**
   * Outer panel: control panel in the north and reportPanel in the centre; this is what
   * getComponent returns and what carries the popup menu.
   */
  protected JPanel panel;
  /**
   * Holds exactly one view at a time; showReport empties it through clear before adding the next
   * view.
   */
  protected JPanel reportPanel;
  protected MonkeyReport report;
  protected Histogram histogram = null;
  /**
   * Most recently built table view, or null when no table is showing; write, writeHTML and
   * supports depend on it being non-null.
   */
  protected LimitsTable table = null;
  protected TestInfo testInfo = null;
  protected JComboBox profileChooser = null;
  protected JComboBox machineChooser = null;
  protected JComboBox viewChooser = null;
  protected String machineName = null;
  protected String profileName = null;  
  protected Filter filter = null;

  /** 28.8 modem speed */
  public static final int MODEM_28K = 3686;

  /** 56K modem speed */
  public static final int MODEM_56K = 7168;
  
  /** DSL modem speed */
  public static final int MODEM_DSL = 128000;

  /** Current modem value, -1 no modem value */
  int modemSpeed = -1;

  /** Previous table selection of columns */
  int[] graphTableSelection = null;
  /**
   * Columns visible in the text table when it was last cleared, restored the next time that view
   * is built; graphTableSelection does the same for the bar-graph table.
   */
  int[] textTableSelection = null;
  
  /**
   * The order matters: controlPanel must create the choosers and testInfo must exist before
   * showReport runs, because the first view in the chooser is TEST_INFO and showReport reads all
   * three choosers.
   */
  public ReportWindow(MonkeyReport r, String title)
  {
    super(title);
    showClearMenuItem(false);
    report = r;
    panel = new JPanel(new BorderLayout());
    App.setHelp(panel, "utresult.htm");
    // Swing reports the popup trigger on press on some platforms and on release on others, so both
    // events are checked.
    panel.addMouseListener(new MouseAdapter()
    {
      public void mousePressed(MouseEvent e)
      {
        if (e.isPopupTrigger())
          popup(e, panel);
      }

      public void mouseReleased(MouseEvent e)
      {
        if (e.isPopupTrigger())
          popup(e, panel);
      }
    });
    reportPanel = new JPanel(new BorderLayout());
    reportPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
    panel.add(NL_NORTH, controlPanel());
    panel.add(NL_CENTER, reportPanel);
    testInfo = new TestInfo(this);
    showReport();   
  }
  
  /**
   * Adds menu to get report.
   */
  public void addStandardMenu(JPopupMenu menu)
  {
    // A null menu is replaced by a fresh popup so callers may pass nothing and still get the
    // standard items.
    if (menu == null)
      menu = new JPopupMenu();
    
    JMenuItem item = new JMenuItem(STR_VIEW_REPORT);
    item.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        new ReportOptions(ReportWindow.this);
      }
    });
    menu.add(item);
    
    // The export and delete items are added only if the report has a detailed report at the time
    // this menu is built.
    if (report.hasDetailedReport())
    {
      item = new JMenuItem(WebtoolConstants.get("export.detailed.report"));
      item.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          final JFileChooser chooser = new JFileChooser();
          chooser.setDialogTitle(WebtoolConstants.get("save.detailed.report2"));
          FileFilter ff =
              new ExtensionFileFilter(NL_CSV, STR_CSV_FILES);
          chooser.addChoosableFileFilter(ff);
          chooser.setFileFilter(ff);
          // Nothing is written if the user cancels the save dialog.
          if (chooser.showSaveDialog(panel) == JFileChooser.APPROVE_OPTION)
            report.exportDetailedReport(chooser.getSelectedFile());
        }
      });
      menu.add(item);
      
      item = new JMenuItem(WebtoolConstants.get("delete.detailed.report"));
      item.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          report.deleteDetailedReport();
          // If a view being deleted is showing, index 0 (TEST_INFO) is selected first. That
          // triggers showReport before the items are removed from the chooser.
          if (DETAILED_REPORT.equals(viewChooser.getSelectedItem())
              || DETAILED_HISTOGRAM.equals(viewChooser.getSelectedItem()))
            viewChooser.setSelectedIndex(0);
          // Both detailed views depend on the deleted data, so they are removed together.
          viewChooser.removeItem(DETAILED_HISTOGRAM);
          viewChooser.removeItem(DETAILED_REPORT);
          viewChooser.updateUI();
        }
      });
      menu.add(item);
    }
    
    super.addStandardMenu(menu);
  }

  public void popup(MouseEvent e, Component invoker)
  {
    JPopupMenu menu = getPopupMenu(e, invoker);
    PopupUtil.show(menu, invoker, e.getX(), e.getY());
  }

  /**
   * Starts from the window's standard menu, then adds modem items for any ReportComponent that
   * asks for them, then items specific to the component type.
   */
  public JPopupMenu getPopupMenu(MouseEvent e, Component invoker)
  {
    JPopupMenu menu = getPopupMenu(e);

    if (invoker instanceof ReportComponent)
    {
      final ReportComponent rc = (ReportComponent) invoker;
      if (rc.doModemPopup())
      {
        menu.addSeparator();
        addModemPopup(menu, rc);
      }
    }

    // Each invoker matches at most one branch of this chain. FixedPathsTable is tested before
    // LimitsTable and gets no separator before its items.
    if (invoker instanceof Histogram)
    {
      menu.addSeparator();
      ((Histogram)invoker).addExtraPopup(menu);
    }
    else if (invoker instanceof HitsHistogram)
    {
      menu.addSeparator();
      ((HitsHistogram)invoker).doSaveGraphPopup(menu);
    }    
    else if (invoker instanceof ProgressGraph)
    {
      menu.addSeparator();
      ((ProgressGraph) invoker).addExtraPopup(menu, e);
    }
    else if (invoker instanceof FixedPathsTable)
    {
      FixedPathsTable fpt = (FixedPathsTable)invoker;
      fpt.addExtraPopup(menu, e);
    }
    else if (invoker instanceof LimitsTable
             && !(invoker instanceof FixedPathsTable))
    {
      menu.addSeparator();
      LimitsTable lt = (LimitsTable)invoker;
      lt.addExtraPopup(menu);
    }
    
    return menu;
  }

  /**
   * Every choice writes the window-wide modemSpeed, so all components that read getModemSpeed
   * share it, but only the invoking component is redrawn at once. The choice now in effect is
   * shown disabled. The method always returns true.
   */
  protected boolean addModemPopup(JPopupMenu menu, final ReportComponent invoker)
  {
    JMenu item = new JMenu(STR_ADJUST_VALUES);
    JMenuItem subitem = new JMenuItem(ProjectPanel.getString(32));
    
    subitem.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        modemSpeed = MODEM_28K;
        invoker.redraw();
      }
    });
    
    if (modemSpeed == MODEM_28K)
      subitem.setEnabled(false);
    item.add(subitem);

    subitem = new JMenuItem (ProjectPanel.getString(31));
    subitem.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        modemSpeed = MODEM_56K;
        invoker.redraw();
      }
    });
    if (modemSpeed == MODEM_56K)
      subitem.setEnabled(false);
    item.add(subitem);

    subitem = new JMenuItem(ProjectPanel.getString(30));
    subitem.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        modemSpeed = MODEM_DSL;
        invoker.redraw();
      }
    });
    if (modemSpeed == MODEM_DSL)
      subitem.setEnabled(false);
    item.add(subitem);

    subitem = new JMenuItem(ProjectPanel.getString(29));
    subitem.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        modemSpeed = -1;
        invoker.redraw();
      }
    });
    // A negative modemSpeed means no modem adjustment, so the item that clears the setting is
    // disabled in that state.
    if (modemSpeed < 0)
      subitem.setEnabled(false);
    item.add(subitem);

    menu.add(item);
    return true;
  }

  /**
   * Returns Vector of available graph/table options.
   */
  protected java.util.Vector getViews()
  {
    java.util.Vector views = new java.util.Vector();
    views.add(TEST_INFO);
    
    if (report.getMonkeyInfo().getShowBarGraphTable())
      views.add(BAR_GRAPH_TABLE);
    
    if (report.getMonkeyInfo().getShowTextTable())
      views.add(TEXT_TABLE);
    
    if (report.getMonkeyInfo().getShowHistogram())
    {
      views.add(PER_PAGE_HISTOGRAM);
      if (report.hasDetailedReport())
        views.add(DETAILED_HISTOGRAM);
    }
    
    if (report.getMonkeyInfo().getShowTextTable()
        && report.hasTransactionReports())
      views.add(FIXED_PATHS);
    
    if (report.hasDetailedReport())
      views.add(DETAILED_REPORT);
    
    if (report.getErrorCt() > 0)
      views.add(ERRORS);
    
    if (report.getMessageCt() > 0)
      views.add(MESSAGES);
    
    return views;
  }
  
  /**
   * All three combo boxes use the same listener, so a change in any of them rebuilds the current
   * view with the current filters.
   */
  public JPanel controlPanel()
  {
    JPanel control = new JPanel(new BorderLayout());
    JPanel p = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 0));
    control.add(NL_NORTH, p);

    ItemListener itemListener = new ItemListener()
    {
      public void itemStateChanged(ItemEvent e)
      {
        // A JComboBox fires DESELECTED for the old item and SELECTED for the new one, so reacting
        // only to SELECTED rebuilds the view once per change.
        if (e.getStateChange() == ItemEvent.SELECTED)
          showReport();
      }
    };

    java.util.Vector profiles = report.getProfileNames();
    // The machine list is cloned before the "all" entry is inserted. The profile list is taken as
    // returned.
    java.util.Vector machines = (Vector)report.getMachines().clone();
    
    // An "all" entry is put first whenever the count is not exactly one, so it becomes the default
    // selection. For example, 3 machines give 4 entries with ALL_MACHINES selected, and an empty
    // list gives only the "all" entry. With exactly one entry, that name is selected and no "all"
    // choice exists.
    if(profiles.size() != 1)
      profiles.insertElementAt(ALL_PROFILES, 0);
    
    if(machines.size() != 1)
      machines.insertElementAt(ALL_MACHINES, 0);

    p = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 5));
    p.add(new JLabel(STR_VIEWS));
    viewChooser = new JComboBox(getViews());
    viewChooser.addItemListener(itemListener);
    p.add(viewChooser);
    
    p.add(new JLabel(STR_MACHINES));
    machineChooser = new JComboBox(machines);
    machineChooser.addItemListener(itemListener);
    p.add(machineChooser);

    p.add(new JLabel(STR_PROFILES));
    profileChooser = new JComboBox(profiles);
    profileChooser.addItemListener(itemListener);
    p.add(profileChooser);

    control.add(NL_CENTER, p);
    return control;
  }

  /**
   * Saves table columns and empties the panel before anything is built. The choosers are
   * re-enabled here because only the test information view disables them.
   */
  protected void showReport()
  {
    clear();
    profileChooser.setEnabled(true);
    machineChooser.setEnabled(true);
     
    profileName = (String)profileChooser.getSelectedItem();
    machineName = (String)machineChooser.getSelectedItem();
    // The "all" entries become null, which the view constructors receive as no profile or machine
    // filter.
    if(profileName.equals(ALL_PROFILES))
      profileName = null;
    if(machineName.equals(ALL_MACHINES))
      machineName = null;
    Object view = viewChooser.getSelectedItem();
    // When the chooser has no selection, the method returns with the panel already emptied and
    // without revalidating.
    if(view == null)
      return;
    if(view.equals(PER_PAGE_HISTOGRAM))
    {
      try
      {
        histogram = new Histogram(this, profileName, machineName, false);
        reportPanel.add(NL_CENTER, histogram.getComponent());
      }
      catch(IOException e)
      {
        AppLogger.logException(e);
      }
    }
    else if(view.equals(DETAILED_HISTOGRAM))
    {
      try
      {        
        histogram = new Histogram(this, profileName, machineName, true);
        reportPanel.add(NL_CENTER, histogram.getComponent());
      }
      catch(IOException e)
      {
        // If detailed data cannot be read, both detailed views are removed from the chooser.
        // Selecting TEST_INFO then fires the item listener, so showReport runs again and shows the
        // test information instead.
        AppLogger.logException(e);
        AppLogger.showMessage(STR_DETAILED_REPORT_NOT, 0);
        viewChooser.removeItem(DETAILED_HISTOGRAM);
        viewChooser.removeItem(DETAILED_REPORT);
        viewChooser.setSelectedItem(TEST_INFO);
      }
    }
    else if(view.equals(BAR_GRAPH_TABLE))
    {
      // The boolean selects the bar-graph table, and the column selection saved for that table
      // kind is passed back in.
      table = new LimitsTable(this, profileName, machineName, true, 
                              graphTableSelection);
      reportPanel.add(NL_CENTER, table.getComponent());
    }
    else if(view.equals(TEXT_TABLE))
    {
      table = new LimitsTable(this, profileName, machineName, false,
                              textTableSelection);
      reportPanel.add(NL_CENTER, table.getComponent());
    }
    else if(view.equals(TEST_INFO))
    {
      // Test information does not depend on profile or machine, so both filters are disabled while
      // it is shown.
      profileChooser.setEnabled(false);
      machineChooser.setEnabled(false);
      reportPanel.add(NL_CENTER, testInfo.getComponent());
    }
    else if(view.equals(FIXED_PATHS))
    {
      table = new FixedPathsTable(this, profileName, machineName);
      reportPanel.add(NL_CENTER, table.getComponent());
    }
    else if(view.equals(DETAILED_REPORT))
    {
      try
      {
        DetailedResults dr = new DetailedResults(this, profileName, machineName);
        dr.showGraph();
        reportPanel.add(NL_CENTER, dr);
      }
      catch(IOException e)
      {
        AppLogger.logException(e);
        AppLogger.showMessage(STR_DETAILED_REPORT_NOT, 0);        
        viewChooser.removeItem(DETAILED_HISTOGRAM);
        viewChooser.removeItem(DETAILED_REPORT);
        viewChooser.setSelectedItem(TEST_INFO);
      }
    }
    else if(view.equals(ERRORS))
    {
      reportPanel.add(NL_CENTER, report.getErrorComponent());
    }    
    else if(view.equals(MESSAGES))
    {
      reportPanel.add(NL_CENTER, report.getMessageComponent());
    }
    // Components were removed and added on a visible panel, so layout must be revalidated and the
    // window repainted before the new view appears.
    reportPanel.revalidate();
    panel.repaint();
  }
  
  public JComponent getComponent()
  { 
  	return panel;
  }

  /**
   * Before the views are dropped, the visible columns of a limits table are cloned into the field
   * for its kind (graph or text). A FixedPathsTable is skipped, so its columns never overwrite
   * either saved selection.
   */
  public void clear()
  { 
    if(table != null && !(table instanceof FixedPathsTable))
      if(table.isGraph())
        graphTableSelection = (int [])table.getVisibleColumns().clone();
      else
        textTableSelection = (int [])table.getVisibleColumns().clone();
    reportPanel.invalidate();
    reportPanel.removeAll();
        
    // Null references tell write, writeHTML and supports that no table or histogram is showing
    // until showReport builds a new one.
    histogram = null;
    table = null;
    System.gc();
  }
  
  /**
   * Text export writes only the current table's model, so nothing is written while a non-table
   * view is shown.
   */
  public void write(Writer out)throws IOException
  {
    if(table != null)
      TableResultWindow.write(out, table.getModel());
  }
  
  public void writeHTML(Writer out)throws IOException
  {
    if(table != null)
      TableResultWindow.writeHTML(out, table.getModel(),
                                           report.reportTitle());
  }
  
  public void writeBinary(File file)throws IOException
  {
    report.writeBinary(file);
  }

  /**
   * Formats 0 and 1 are reported as supported only while a table is showing, which matches write
   * and writeHTML writing only in that case. Format 2 is always supported, and any other code
   * never is.
   */
  public boolean supports(int format)
  {
    switch(format)
    {
      case 0:
        if(table != null)
          return true;
        else
          return false;
      case 1: 
        if(table != null)
          return true;
        else
          return false;
      case 2:
        return true;
      default:
        return false;
    }
  }
  
  public String getText()
  {
    return null;
  }
  
  public MonkeyReport getReport()
  {
  	return report;
  }

  public Filter getFilter()
  {
    return filter;
  }
  
  public void setFilter(Filter f)
  {
    filter = f;
  }
  
  public int getModemSpeed()
  {
    return modemSpeed;
  }
  
  /**
   * pack lays out the dialog, then setSize fixes it at 600 by 400 pixels.
   */
  public static void createDialog(MonkeyReport r, String title)
  {
    ReportWindow rw = new ReportWindow(r, title);
    JDialog d = new JDialog(WebtoolApp.getWebtoolApp().getWebtoolConsole(),
                            title);
    d.getContentPane().add(rw.getComponent());
    d.pack();
    d.setSize(new Dimension(600,400));
    d.setVisible(true);
  }
  
  /**
   * Sanity check all parameters before graphing bin widths.
   *
   * @param width width of graph in pixels
   * @param prefBinWidth preferred width of bins in pixels
   * @param minValue minimum value being graphed
   * @param maxValue maximum value being graphed
   * @return array of calculated bins value
   *  [0] bin width in pixels
   *  [1] bin width in value units
   *  [2] number of bins
   *  [3] value range graphed
   * @throws IllegalArgumentException invalid input parameter
   */
  public static int[] getBinWidth(int width, int prefBinWidth, int minValue,
                                  int maxValue)
    throws IllegalArgumentException
  {
    // A non-positive width or an inverted range is rejected before any arithmetic. An equal
    // minimum and maximum are allowed.
    if (width <= 0  ||  minValue > maxValue)
    {
      throw new IllegalArgumentException(WebtoolConstants.get(
          "width.min.max.compound", Integer.toString(width),
          Integer.toString(minValue), Integer.toString(maxValue)));
    }

    int[] ret = new int[4];
    try
    {
      // Integer two-thirds of the preferred width is the narrowest bin in pixels that is accepted.
      // For example, 20 gives 13.
      int minWidth = (2 * prefBinWidth / 3);

      // A single-valued range has nothing to scale, so it gets one value unit per bin of the
      // preferred width. For example, width 300 and prefBinWidth 20 give {20, 1, 16, 1}.
      if (maxValue == minValue)
        return new int[] { prefBinWidth, 1, 1 + width / prefBinWidth, 1 };

      int range = maxValue - minValue;
      // The value span one preferred bin would cover is computed in long to avoid overflowing the
      // product. Its leading digit and digit count then round it down to n times a power of ten.
      // For example, width 400, prefBinWidth 20 and range 0..1000 give 50, so ret[1] = 50, ret[0]
      // = 20 and no loop runs.
      String value = String.valueOf((long)prefBinWidth * (long)range / width);
      // A negative product gives a string starting with "-", which fails to parse here and is
      // rethrown as IllegalArgumentException below.
      int n = Integer.parseInt(value.substring(0, 1));
      int l = value.length();
      ret[1] = (int)(n * Math.pow(10.0, l - 1));
      ret[0] = ret[1] * width / range;
      // Rounding down can make bins too narrow, so the leading digit is raised until bins reach
      // minWidth. For example, width 100, prefBinWidth 20 and range 995 give 199, hence 100 units
      // and 10 pixels, below 13. Raising n to 2 gives 200 units and 20 pixels.
      while (ret[0] < minWidth)
      {
        n++;
        ret[1] = (int)(n * Math.pow(10.0, l - 1));
        ret[0] = ret[1] * width / range;
      }
      // The bin count is one more than the whole bins that fit in the width, and the graphed range
      // spans all but the last bin. In the 995 example this gives 6 bins and a range of 5 times
      // 200, which is 1000.
      ret[2] = 1 + width / ret[0];
      ret[3] = (ret[2] - 1) * ret[1];
      return ret;
    }
    catch (NumberFormatException e)
    {
      throw new IllegalArgumentException(e.getMessage());
    }
  }
}
