package com.ellelia.gui;

import com.ellelia.app.App;
import com.ellelia.file.WriteContext;
import com.ellelia.html.HTMLUtil;
import com.ellelia.util.AppLogger;
import com.ellelia.util.MailingList;
import com.ellelia.util.NamedObject;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * A window that shows results in the console. Subclasses supply the component and write their
 * contents as text, and as HTML where they support it. The console keeps its windows in a
 * ResultWindowManager, which orders them by zOrder.
 */
public abstract class ResultWindow implements NamedObject {
  /** Output formats, as passed to supports(int). */
  public static final int TEXT = 0;
  public static final int HTML = 1;
  public static final int XML = 2;
  public static final int CSV = 3;
  public static final int BINARY = 4;
  public static final int PDF = 5;
  public static final int GRS = 6;

  /** Position in the window order; set by ResultWindowManager.raise. */
  int zOrder = 0;

  /** Order in which the window was stored; set by ResultWindowManager. */
  int registered = 0;

  protected String title;
  protected String name;
  protected boolean allowDelete = true;
  protected boolean showClearMenuItem = true;
  protected MailingList mailingList;

  public ResultWindow(String title) {
    this.title = title;
    this.name = title;
  }

  /** The component that shows the results. */
  public abstract JComponent getComponent();

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
    JComponent component = getComponent();
    if (component != null) {
      component.repaint();
    }
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String toString() {
    return getTitle();
  }

  /** Write the results as plain text. */
  public abstract void write(Writer out) throws IOException;

  /** Write the results as HTML; the default wraps the plain text in a PRE block. */
  public void writeHTML(Writer out) throws IOException, InterruptedException {
    PrintWriter pw = new PrintWriter(out);
    HTMLUtil.writeHTMLHeader(pw, getTitle());
    pw.println("<PRE>");
    pw.println(HTMLUtil.toHTML(getText()));
    pw.println("</PRE>");
    HTMLUtil.writeHTMLFooter(pw);
    pw.flush();
  }

  /**
   * Write the results as HTML with the report settings of a write context. The default ignores
   * the context.
   */
  public Object writeHTML(Writer out, WriteContext writeContext) throws IOException, InterruptedException {
    writeHTML(out);
    return null;
  }

  /** The results as plain text, as write gives them. */
  public String getText() {
    StringWriter sw = new StringWriter();
    try {
      write(sw);
    } catch (IOException e) {
      AppLogger.logException(e);
    }
    return sw.toString();
  }

  /** Whether the window can write the given format (TEXT, HTML, ...). */
  protected boolean supports(int format) {
    return format == TEXT;
  }

  public boolean isReadyToClose() {
    return true;
  }

  public boolean allowDelete() {
    return allowDelete;
  }

  public void allowDelete(boolean allow) {
    this.allowDelete = allow;
  }

  public boolean showClearMenuItem() {
    return showClearMenuItem;
  }

  public void showClearMenuItem(boolean show) {
    this.showClearMenuItem = show;
  }

  /** The addresses to which the results may be mailed. */
  public void attachMailingList(MailingList mailingList) {
    this.mailingList = mailingList;
  }

  public MailingList getMailingList() {
    return mailingList;
  }

  /** Empties the window; windows that hold results override this. */
  public void clear() {
  }

  /** Removes the window from the console's result windows. */
  public void close() {
    App app = App.getApp();
    Console console = (app != null) ? app.getConsole() : null;
    ResultWindowManager manager = (console != null) ? console.getResultWindowManager() : null;
    if (manager != null) {
      manager.delete(this, false);
    }
  }

  /**
   * Builds the popup menu for a mouse event: the window's own items first, then the standard
   * ones.
   */
  public JPopupMenu getPopupMenu(MouseEvent e) {
    JPopupMenu menu = new JPopupMenu();
    addExtraPopup(menu, e);
    addStandardMenu(menu);
    return menu;
  }

  /** Adds the window's own items to a popup menu. */
  public void addExtraPopup(JPopupMenu menu, MouseEvent event) {
  }

  /** Adds Save as, Save as HTML, Close and Clear, as far as the window allows them. */
  public void addStandardMenu(JPopupMenu menu) {
    if (menu.getComponentCount() > 0) {
      menu.addSeparator();
    }
    if (supports(TEXT)) {
      JMenuItem item = getJMenuItem(GuiConstants.get("save.as"));
      item.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          processSaveTextAction();
        }
      });
      menu.add(item);
    }
    if (supports(HTML)) {
      JMenuItem item = getJMenuItem(GuiConstants.get("save.as.html"));
      addHTMLItemActionListeners(item);
      menu.add(item);
    }
    if (allowDelete()) {
      JMenuItem item = new JMenuItem(GuiConstants.get("close"));
      item.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          if (isReadyToClose()) {
            close();
          }
        }
      });
      menu.add(item);
    }
    if (showClearMenuItem()) {
      JMenuItem item = new JMenuItem(GuiConstants.get("clear"));
      item.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          clear();
        }
      });
      menu.add(item);
    }
  }

  /** The menu item for a save entry; subclasses may return a JMenu to hold sub-entries. */
  protected JMenuItem getJMenuItem(String title) {
    return new JMenuItem(title);
  }

  /** Makes the HTML save item for a report configuration (null for the default). */
  protected JMenuItem getHTMLJMenuItem(ReportConfig config, JPopupMenu popup) {
    return getJMenuItem(config == null ? GuiConstants.get("save.as.html") : config.getName());
  }

  protected void addHTMLItemActionListeners(JMenuItem item) {
    addHTMLItemActionListener(item, null);
  }

  protected void addHTMLItemActionListener(JMenuItem item, final ReportConfig config) {
    item.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        processSaveHTMLAction(config);
      }
    });
  }

  /** Asks for a file and writes the results to it as plain text. */
  protected void processSaveTextAction() {
    File file = chooseFile();
    if (file == null) {
      return;
    }
    try (FileWriter out = new FileWriter(file)) {
      write(out);
    } catch (IOException e) {
      AppLogger.showMessage(GuiConstants.get("cannot.save.to.file") + ": " + file);
      AppLogger.logException(e);
    }
  }

  /** Asks for a file and writes the results to it as HTML, with the given report settings. */
  protected void processSaveHTMLAction(ReportConfig config) {
    File file = chooseFile();
    if (file == null) {
      return;
    }
    try (FileWriter out = new FileWriter(file)) {
      if (config == null) {
        writeHTML(out);
      } else {
        writeHTML(out, createWriteContext(config, file));
      }
    } catch (IOException e) {
      AppLogger.showMessage(GuiConstants.get("cannot.save.to.file") + ": " + file);
      AppLogger.logException(e);
    } catch (InterruptedException e) {
      AppLogger.logException(e);
    }
  }

  private File chooseFile() {
    JFileChooser chooser = new JFileChooser();
    if (chooser.showSaveDialog(getComponent()) != JFileChooser.APPROVE_OPTION) {
      return null;
    }
    return chooser.getSelectedFile();
  }

  /**
   * Makes the write context for a report written to file with the given configuration: the
   * development report is always on; the manager report only for summary reports, and all the
   * traffic only in the display mode that shows all tests.
   */
  public static WriteContext createWriteContext(ReportConfig config, File file) {
    WriteContext writeContext = new WriteContext();
    writeContext.setMelriRixDevelopmentReport(true);
    writeContext.setManagerReport(config.isSummaryReport());
    writeContext.setReportAllTraffic(config.reportAllTraffic());
    writeContext.setStructureReport(config.isStructureReport());
    writeContext.setTransformedReportFile(file);
    return writeContext;
  }
}
