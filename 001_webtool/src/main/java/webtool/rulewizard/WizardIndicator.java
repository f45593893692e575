package webtool.rulewizard;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;

import com.ellelia.gui.ResultWindow;

import webtool.app.WebtoolConstants;
import webtool.gui.StatusIndicator;
import webtool.gui.WebtoolConsole;

/**
 * The status bar mark of a rule viewer: shown while the viewer's rule has a problem; clicking it
 * brings the viewer forward.
 */
public class WizardIndicator implements StatusIndicator {

    private final WebtoolConsole console;
    private final RuleViewWindow window;
    private final JLabel label = new JLabel(WebtoolConstants.get("rule.has.errors"));
    private boolean on;

    public WizardIndicator(WebtoolConsole console, RuleViewWindow window) {
        this.console = console;
        this.window = window;
        label.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (WizardIndicator.this.console != null && WizardIndicator.this.window != null) {
                    WizardIndicator.this.console.showResults(WizardIndicator.this.window);
                }
            }
        });
        label.setVisible(false);
    }

    public void setIndicatorOn(boolean on) {
        this.on = on;
        label.setVisible(on && getResultWindow() == window);
    }

    public boolean isIndicatorOn() {
        return on;
    }

    /** The window the console shows now; the mark is shown only while it is this viewer's. */
    public ResultWindow getResultWindow() {
        return window;
    }

    public boolean isVisible() {
        return on && getResultWindow() == window;
    }

    public Component getLabel() {
        return label;
    }
}
