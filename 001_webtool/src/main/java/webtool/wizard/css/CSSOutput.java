/*
 * Parses an output's text as a style sheet and checks it with the CSS enforcer, moving the
 * enforcer's line offset for that one check to follow the output's line.
 */
package webtool.wizard.css;

import java.io.IOException;
import java.io.StringReader;

import com.ellelia.app.App;
import com.ellelia.util.AppLogger;

import webtool.css.CSSData;
import webtool.css.CSSDataReader;
import webtool.wizard.GenericEnforcer;
import webtool.wizard.WizardOutput;

/**
 * Checks text as embedded CSS with the tool's CSS enforcer, lines counted from where the text
 * starts.
 */
public class CSSOutput implements WizardOutput {

    private static final String NL_EMBEDDED = "embedded.css";

    private final GenericEnforcer enforcer;

    public CSSOutput(GenericEnforcer enforcer) {
        this.enforcer = enforcer;
    }

    public void useOutput(Object node, int line, int column, String text) throws InterruptedException {
        // Does nothing when the enforcer it was given is not a CSSEnforcer, which includes null.
        if (!(enforcer instanceof CSSEnforcer)) {
            return;
        }
        CSSEnforcer css = (CSSEnforcer)enforcer;
        int oldOffset = css.getOffset();
        try {
            CSSData data = new CSSDataReader(App.getApp()).parse(new StringReader(text), NL_EMBEDDED);
            if (data != null) {
                css.setOffset(line > 0 ? line - 1 : 0);
                css.check(data);
            }
        } catch (IOException e) {
            AppLogger.logException(e);
        } finally {
            // Restores the earlier offset even when parsing or checking throws, so later checks
            // are not shifted.
            css.setOffset(oldOffset);
        }
    }
}
