/*
 * Prints or previews whatever component the console is currently showing. printContents starts a
 * worker thread that asks the event dispatch thread for a PrintUtil from getPrintUtil, then builds
 * the book on the worker thread. It then passes the finished job back to the event dispatch
 * thread, which either opens a preview dialog or prints directly. getPrintUtil unwraps panels and
 * scroll panes to reach a text, tree, editor or table component, and picks text, table or
 * component printing to match.
 */
package webtool.gui;

import com.ellelia.print.PrintComponent;
import com.ellelia.print.PrintPreviewDialog;
import com.ellelia.print.PrintTable;
import com.ellelia.print.PrintTree;
import com.ellelia.print.PrintUtil;
import com.ellelia.swing.SwingUtil;
import com.ellelia.util.AppLogger;

import java.awt.Component;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.text.JTextComponent;

import webtool.app.WebtoolConstants;
import webtool.editor.EditorComponent;

/**
 *
 * Compose an appropriate PrintUtil for the top component in the Console.
 *
 */
public class WebtoolConsolePrinter {

  private static final String STR_NOTHING_PRINT = WebtoolConstants.get("nothing.to.print");
  private static final String STR_PRINTING_INTERRUPTED = WebtoolConstants.get("printing.interrupted");
  private PrintUtil pu = null;
  private WebtoolConsole console;

  public WebtoolConsolePrinter(WebtoolConsole console) {
    this.console = console;
  }

  /**
   * Returns at once, because the work runs on a new thread; if the console has nothing to show,
   * only a message is shown.
   */
  public void printContents(final boolean showPreview) {
    if (console.getConsoleContents() == null) {
      AppLogger.showMessage(STR_NOTHING_PRINT, 0);
      return;
    }

    Thread th = new Thread() {
        @Override
        public void run() {
	  final PrintUtil[] job = new PrintUtil[1];
	  try {
	    // invokeAndWait blocks until getPrintUtil has returned, so job[0] is set before createBook
	    // runs here.
	    SwingUtil.invokeAndWait(new Runnable() {
                @Override
                public void run() {
	          // must call this from the EDT 
	          job[0] = getPrintUtil(); 
	        }
	      });
	    // allows for threading of Print.createBook()
	    job[0].createBook(); 
	  } catch(InterruptedException ie) {
	    AppLogger.showMessage(STR_PRINTING_INTERRUPTED, 0);  
	    return;
	  } catch(InvocationTargetException ite) {
	    // A failure inside getPrintUtil ends printing with a message.
	    AppLogger.showMessage(String.valueOf(ite.getCause()), 0);
	    return;
	  }

	  // The array slot is copied into a final local so the event-thread runnable can capture it; a
	  // null job means nothing is printed.
	  final PrintUtil job0 = job[0];
	  if (job0 != null) {
	    SwingUtil.invokeSoonest(new Runnable() {
                @Override
	        public void run() {
	          // must call this from the EDT 
	          if (showPreview) {
		    new PrintPreviewDialog(console, job0);
	          } else {
		    job0.doPrint();
	          }
		}
	      });
	  }
        }
      };
    th.start();
  }

  /**
   * Finds the component to print, then picks a printer for it: anything that yields text becomes a
   * plain PrintUtil titled with the console title, a table becomes a PrintTable, and anything else
   * becomes a PrintComponent. For example, a scroll pane that wraps a JTree is replaced by its
   * view, and PrintTree turns the tree into text.
   */
  private PrintUtil getPrintUtil() {
    JTable table = null;
    String text = null;

    Component comp = console.getConsoleContents();

    // A panel with no printable descendant stays as the panel itself and is printed through
    // PrintComponent.
    if (comp instanceof JPanel) {
      Component c = findPrintableComponent((JPanel)comp);
      if (c != null) {
        comp = c;
      }
    } else if (comp instanceof JScrollPane) {
      comp = ((JScrollPane) comp).getViewport().getView();
    }

    if (comp instanceof JTextComponent) {
      text = ((JTextComponent)comp).getText();
    } else if (comp instanceof JTree) {
      text = new PrintTree((JTree)comp).getText(); 
    } else if (comp instanceof EditorComponent) {
      text = ((EditorComponent) comp).getText();
    } else if (comp instanceof JTable) {
      table = (JTable)comp;
    }

    if (text == null) {
      if (table != null) {
        pu = new PrintTable(table);
      } else {
        pu = new PrintComponent(comp);
      }
      pu.setName(console.getTitle()); 
    } else {
	pu = new PrintUtil(text, console.getTitle());
    }

    return pu; 
  }

  /**
   * Searches depth-first in child order and returns the first match, or null if there is none.
   * Single-line JTextFields are skipped. The first scroll pane found ends the search with its
   * viewport view, whatever type that view is.
   */
  private Component findPrintableComponent(JPanel p) {
    Component[] c = p.getComponents();
    if (c != null) {
      for(int i = 0; i < c.length; i++) {
        if ((c[i] instanceof JTextComponent && !(c[i] instanceof JTextField)) 
            || c[i] instanceof JTree || c[i] instanceof JTable) {
          return c[i];  
        } else if (c[i] instanceof JScrollPane) {
          return ((JScrollPane)c[i]).getViewport().getView();
        } else if (c[i] instanceof JPanel) {
          Component co = findPrintableComponent((JPanel)c[i]);
          if (co != null) {
            return co;
          }  
        }
      }
      return null;
    } else {
      return null;
    }
  }
}
