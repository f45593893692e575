/*
 * Result window that hosts a CompositeReportGraphView. setCompositeGraphView must be called before
 * the window is used, since getComponent returns that view and the HTML export reads from it. The
 * view's popup gets a separator and an HTML item from this window, and saveHTML starts the
 * save-HTML action. writeHTML ignores the given writer: it exports the composite HTML into the
 * context's report file on a new thread and returns null at once, logging and showing any failure.
 */
package webtool.loadtest.sim.report.view;

import com.ellelia.file.WriteContext;
import com.ellelia.gui.ResultWindow;
import com.ellelia.util.AppLogger;
import com.ellelia.util.Util;

import java.io.File;
import java.io.IOException;
import java.io.Writer;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import webtool.app.WebtoolConstants;
import webtool.loadtest.sim.report.LoadTestReportExporter;

public
class
CompositeReportGraphWindow
extends ResultWindow
  {
  private static final String STR_SAVING_REPORT =
    WebtoolConstants.get("saving.report");
  private CompositeReportGraphView compositeView;
  
  public
  CompositeReportGraphWindow(String title)
    {
    super(title);
    }

  public void
  setCompositeGraphView(CompositeReportGraphView compositeView)
    {
    this.compositeView = compositeView;
    }
  
  public CompositeReportGraphView
  getCompositeGraphView()
    {
    return compositeView;
    }
    
  public JComponent 
  getComponent()
    {
    return compositeView;
    }
  
  /**
   * Plain-text output is empty: getText gives null and write writes nothing.
   */
  public String 
  getText()
    {
    return null;
    }
  
  public void 
  write(Writer out)
    throws IOException
    {
    }

  public void 
  addStandardMenu(JPopupMenu popup)
    {
    popup.addSeparator(); 
    JMenuItem htmlMenuItem = getHTMLJMenuItem(null, popup);
    addHTMLItemActionListener(htmlMenuItem, null);
    popup.add(htmlMenuItem);
    }
 
  public void 
  saveHTML()
    {
    processSaveHTMLAction(null);
    }
  
  public Object 
  writeHTML(Writer  out,
            WriteContext writeContext)
    throws IOException, InterruptedException
    {
    // The target file is read from the context before the thread starts; the caller gets no signal
    // when the export finishes.
    final File reportFile = writeContext.getTransformedReportFile();
    new Thread(new Runnable()
      {
        public void
        run()
        {
          writeHTML(reportFile, STR_SAVING_REPORT);
        }
      }).start();
    return null;
    }
  
  protected
  void 
  writeHTML(File file, String progressTitle)
    {
    try
      {
        LoadTestReportExporter exporter = new LoadTestReportExporter();
        exporter.exportCompositeHTML(file,
                                     compositeView);
      }
    catch (Exception ioe)
      {
        AppLogger.logException(ioe);
        AppLogger.showMessage(WebtoolConstants.get("unable.to.create.compound", Util.getMessage(ioe)),
                              0);
      }
    }  
}
