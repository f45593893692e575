package com.ellelia.gui;

import com.ellelia.app.App;
import com.ellelia.help.HelpCallback;
import com.ellelia.html.HTMLUtil;
import com.ellelia.util.AppLogger;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * A Swing ResultWindow, which displays a table. Takes care of writing the
 * table as plain text or HTML.
 */
public class TableResultWindow extends ResultWindow {
  protected JTable table;
  protected TableModel model;
  protected JScrollPane component;

  /**
   * Makes its own empty scroll pane. The other constructor takes the caller's, which may be null,
   * and setTable allows for that.
   */
  public TableResultWindow(final String title) {
    super(title);
    this.component = new JScrollPane();
  }

  public TableResultWindow(final String title, final JScrollPane component) {
    super(title);
    this.component = component;
  }

  protected String getHelp() {
    return null;
  }

  @Override
  public JComponent getComponent() {
    return component;
  }

  /** Write a result window to an Writer. */
  @Override
  public void write(final Writer out) {
    // Uses whatever setTableModel last set. Writing before a model is set fails.
    write(out, model);
  }

  /** Write a result window to an Writer. */
  public static void write(final Writer out,
      final TableModel data) {
    PrintWriter pw = new PrintWriter(out);

    int row = data.getRowCount();
    int col = data.getColumnCount();

    for (int i = 0; i < (row); i++) {
      for (int j = 0; j < col; j++) {
        Object obj = data.getValueAt(i, j);
        // A null cell prints no value, but its separator is still written, so later cells on
        // that row stay aligned.
        if (obj != null) {
          pw.print(obj);
        }
        pw.print("  ");
        if (j + 1 < col) {
          pw.print("  ");
        }
      }
      pw.println("");
    }
  }

  /** Write a result window, in HTML, to an Writer. */
  @Override
  public void writeHTML(final Writer out) {
    writeHTML(out, model, getTitle());
  }

  /** Write a result window, in HTML, to an Writer. */
  public static void writeHTML(Writer out,
      TableModel data,
      String aTitle) {
    PrintWriter pw = new PrintWriter(out);

    int row = data.getRowCount();
    int col = data.getColumnCount();

    HTMLUtil.writeHTMLHeader(pw, aTitle);

    pw.println("<TABLE BORDER=1>");
    pw.println("<TR>"); // start HEADER row
    for (int j = 0; j < col; j++) {
      pw.println("<TH>" + data.getColumnName(j) + "</TH>");
    }
    pw.println("</TR>"); // end HEADER row
    for (int i = 0; i < row; i++) {
      pw.println("<TR>");
      for (int j = 0; j < col; j++) {
        Object obj = data.getValueAt(i, j);
        // A null cell still writes an empty TD, which keeps the columns aligned. Cell text goes
        // through HTMLUtil.toHTML.
        if (obj == null) {
          pw.println("<TD></TD>");
        } else {
          pw.println("<TD>" + HTMLUtil.toHTML(obj.toString()) + "</TD>");
        }
      }
      pw.println("</TR>");
    }
    pw.println("</TABLE>");

    HTMLUtil.writeHTMLFooter(pw);
  }

  /** Set the tablemodel for results */
  public void setTableModel(final TableModel theModel) {
    this.model = theModel;
  }

  /** Set the result window table. */
  public void setTable(final JTable t) {
    // The ID is fetched from getHelp() each time help is requested, so a subclass override takes
    // effect.
    App.setHelp(component, new HelpCallback() {
      @Override
      public String getID() {
        return TableResultWindow.this.getHelp();
      }
    });

    table = t;
    table.addMouseListener(new MouseAdapter() {
      @Override
      public void mousePressed(MouseEvent e) {
        // Both press and release are checked because platforms differ in which event is the popup
        // trigger.
        if (e.isPopupTrigger()) {
          doPopup(e);
        }
      }

      @Override
      public void mouseReleased(MouseEvent e) {
        if (e.isPopupTrigger()) {
          doPopup(e);
        }
      }

      @Override
      public void mouseClicked(MouseEvent e) {
        // Only single and double clicks are handled. Higher click counts do nothing.
        if (e.getClickCount() == 1) {
          doSingleClick(e);
        } else if (e.getClickCount() == 2) {
          doActivate(e);
        }
      }
    });

    if (component != null) {
      component.setViewportView(t);
    }
  }

  /** Get the string representation of this window. */
  @Override
  public String getText() {
    StringWriter sw = new StringWriter();
    write(sw);
    sw.flush();
    // Closing a StringWriter keeps its text, so toString() below still returns the full output.
    try {
      sw.close();
    } catch (IOException e) {
      AppLogger.logException(e);
    }
    return sw.toString();
  }

  // ======================================================================
  // Implementation
  // ======================================================================

  /**
   * Only the plain text (0) and HTML (1) formats are supported.
   */
  @Override
  protected boolean supports(int format) {
    return ((format == 0) || (format == 1));
  }

  /** Shows the popup menu, selecting the row under the mouse first. */
  protected void doPopup(MouseEvent e) {
    JPopupMenu menu = getPopupMenu(e);
    int row = table.rowAtPoint(e.getPoint());

    // rowAtPoint gives -1 below the last row. A row that is already selected is left as is, so a
    // multi-row selection survives right-clicking inside it.
    if (row >= 0 && row < model.getRowCount()) {
      // If not already selected ...
      if (!table.isRowSelected(row)) {
        // Select it
        table.setRowSelectionInterval(row, row);
      }
    }
    if (menu != null) {
      PopupUtil.show(menu, table, e.getX(), e.getY(), true, false);
    }
  }

  public void doActivate(MouseEvent e) {
  }

  public void doSingleClick(MouseEvent e) {
  }
}
