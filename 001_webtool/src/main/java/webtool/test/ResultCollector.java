/*
 * Shows a tool result to the user. A ResultWindow is registered with the result-window manager
 * and, when a console exists, shown there on the Swing thread. Any other result is turned into
 * text: short single-line plain text appears as a message, and longer text goes to the Edit
 * feature through ToolUtil.apply. getResultAsString supplies that text.
 */
package webtool.test;

import com.ellelia.app.App;
import com.ellelia.gui.Console;
import com.ellelia.gui.ResultWindow;
import com.ellelia.gui.ResultWindowManager;
import com.ellelia.swing.SwingUtil;
import com.ellelia.tool.ToolUsable;
import com.ellelia.tool.ToolUtil;
import com.ellelia.util.AppFeatureProvider;
import com.ellelia.util.AppLogger;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import webtool.editor.Edit;
import webtool.errview.ErrorView;
import webtool.mime.MIMEType;
import webtool.tool.WebTool;

public class ResultCollector {

    /**
     * Longest text shown as a popup: a plain-text result "42" is shown as "Result: 42", while
     * "123456" goes to the editor.
     */
    private static final int MAXIMUM_POPUP_TEXT_LENGTH = 5;

    private static final String NL_RESULT = "Result";
    private static final String NL_LT_ERROR = "LoadTestError";

    public static void presentResult(final ToolUsable usable) throws InterruptedException {
        presentResult(usable, true);
    }

    public static void presentResult(final ToolUsable usable, boolean popup) throws InterruptedException {
        if (usable == null) {
            return;
        }
        String text;

        if (usable instanceof ResultWindow) {
            final Console console = App.getAppConsole();
            ResultWindowManager manager = (ResultWindowManager) AppFeatureProvider
                .getAppFeature(ResultWindowManager.class);
            if (manager != null) {
                // The window is registered whenever the manager exists, even if there is no
                // console to show it.
                manager.addWindow(NL_LT_ERROR, (ResultWindow) usable);
            }

            if (console != null) {
                try {
                    // Blocks until the console has shown the window; an InterruptedException is
                    // passed to the caller, and a failure inside run is only logged.
                    SwingUtil.invokeAndWait(new Runnable() {
                        public void run() {
                            ResultWindow rw = (ResultWindow) usable;

                            console.showResults(rw);
                            if (rw instanceof ErrorView) {
                                ErrorView errView = (ErrorView) rw;
                                if (errView.getSlave() != null) {
                                    errView.getSlave().expand();
                                }
                            }
                        }
                    });
                } catch (InvocationTargetException e) {
                    AppLogger.logException(e);
                }
                // Returns only when a console was available; without one, a ResultWindow falls
                // through to the text path.
                return;
            }
        }

        Edit edit = (Edit) AppFeatureProvider.getAppFeature(Edit.class);
        text = getResultAsString(usable);
        // A null or empty text shows nothing.
        if (text != null) {
            if (text.length() == 0) {
                return;
            }
            // A popup needs all four conditions: popups on, a text/plain result, at most five
            // characters and no newline.
            if (popup && (WebTool.getType(usable).equals(MIMEType.TEXT_PLAIN)) && (text.length() <= MAXIMUM_POPUP_TEXT_LENGTH)
                && (text.indexOf("\n") == -1)) {
                StringBuilder msg = new StringBuilder(NL_RESULT);
                msg.append(": " + text);
                AppLogger.showMessage(msg.toString(), -1);
            } else {
                ToolUtil.apply(edit, usable);
            }
        }
    }

    /**
     * Text is taken from a String specific first, then from an ErrorView's error string, and
     * otherwise read through WebTool. An IOException is swallowed and leaves null, which
     * presentResult treats as nothing to show.
     */
    public static String getResultAsString(ToolUsable usable) throws InterruptedException {
        Object specific = usable.getSpecific();
        String text = null;
        if (specific instanceof String) {
            text = (String) specific;
        } else {
            if (usable instanceof ErrorView) {
                text = ((ErrorView) usable).getErrorString();
            } else {
                try {
                    text = WebTool.readString(usable);
                } catch (IOException e) {
                }
            }
        }
        return text;
    }

}
