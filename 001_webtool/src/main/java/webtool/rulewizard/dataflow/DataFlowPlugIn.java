package webtool.rulewizard.dataflow;

import com.ellelia.app.App;
import com.ellelia.gui.ResultWindow;
import com.ellelia.plugin.PlugIn;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.gui.WebtoolConsole;

/**
 * Plug-in of the data flow rules: it shows the windows of their statements.
 */
public class DataFlowPlugIn extends PlugIn {

    private static final int VERSION = 1;

    private static DataFlowPlugIn thePlugIn = null;

    public DataFlowPlugIn() {
        thePlugIn = this;
    }

    /** The plug-in last made, or null. */
    public static DataFlowPlugIn getPlugIn() {
        return thePlugIn;
    }

    public void startUp(App app, boolean firstTime) {
        super.startUp(app, firstTime);
        thePlugIn = this;
    }

    public String getPrettyName() {
        return WebtoolConstants.get("data.flow.rules");
    }

    public int getVersion() {
        return VERSION;
    }

    /** Shows the window in the console. */
    public void showResults(ResultWindow window) {
        if (window == null) {
            return;
        }
        WebtoolConsole console = WebtoolApp.getWebtoolApp().getWebtoolConsole();
        if (console != null) {
            console.showResults(window);
        }
    }
}
