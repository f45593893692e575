/*
 * Supplies the result window for one composite output source. While the source has no output it
 * returns a placeholder window showing the source's own view; otherwise it returns a
 * LoadTestReportView built once and cached. getView searches the console's open result windows for
 * a report view whose output ID matches the source's ID.
 */
package webtool.loadtest.sim.report;

import com.ellelia.gui.Console;
import com.ellelia.gui.ResultWindow;
import com.ellelia.gui.ResultWindowManager;
import com.ellelia.gui.ResultWindowProvider;
import com.ellelia.simulator.output.composite.OutputSource;

import java.io.Writer;
import java.util.Iterator;

import javax.swing.JComponent;

import webtool.app.WebtoolApp;
import webtool.loadtest.sim.view.LoadTestReportView;

public class LoadTestReport implements ResultWindowProvider {

    protected OutputSource source;

    protected LoadTestReportView view;

    public LoadTestReport() {
	// nothing
    }

    public LoadTestReport(OutputSource source) {
	this.source = source;
    }

    public OutputSource getSource() {
	return source;
    }

    public void setSource(OutputSource source) {
	this.source = source;
    }

    protected ResultWindowManager getResultWindowManager() {
	// Reaches the console through the application singleton on every call.
	Console console = WebtoolApp.getWebtoolApp().getConsole();
	ResultWindowManager rwm = console.getResultWindowManager();
	return rwm;
    }

    protected LoadTestReportView getView() {
	Iterator iter = getResultWindowManager().iterator();
	while (iter.hasNext()) {
	    ResultWindow rWin = (ResultWindow) iter.next();
	    if (rWin instanceof LoadTestReportView) {
		LoadTestReportView ltrView = (LoadTestReportView) rWin;
		// The first open view whose output shares the source's ID is returned; null when there is
		// none.
		if (ltrView.getOutput().getID().equals(source.getID())) {
		    return ltrView;
		}
	    }
	}
	return null;
    }

    // implements ResultWindowProvider
    public ResultWindow getResultWindow() {
	    // A new placeholder is created on every call; it has no text and its write does nothing.
	    if (source.getOutput() == null) {
	      return new ResultWindow(source.getID()) {
		public JComponent getComponent() {
		  return LoadTestReport.this.source.getView();
		}
	
		public String getText() {
		  return "";
		}
	
		public void write(Writer out) {
		};
	      };
	    } else {
		// The cache is filled on the first call that finds an output; setSource does not clear it,
		// so a changed source keeps the old view.
		if (view == null) {
		    view = new LoadTestReportView(source.getOutput());
		}
        return view;
	    }
	}

    public String toString() {
	// Needs a source; the no-argument constructor leaves it null.
	return source.getTitle();
    }

}
