/*
 * A toolbar action that opens the rule documentation index of the current rule directory in the
 * system browser.
 */
package webtool.rulewizard;

import java.awt.event.ActionEvent;
import java.io.File;

import com.ellelia.gui.ToolBarAction;

import com.ellelia.util.AppLogger;

import webtool.app.WebtoolConstants;

/**
 * Shows the rule documentation written by UpdateDocsAction for the current rule directory.
 */
public class ViewDocsAction extends ToolBarAction {

    public ViewDocsAction() {
        super("ViewRuleDocs");
    }

    private static final String NL_INDEX = "ruledocs.htm";

    public void actionPerformed(ActionEvent e) {
        RuleWizardPlugIn plugIn = RuleWizardPlugIn.getPlugIn();
        if (plugIn == null) {
            return;
        }
        String dir = plugIn.getRuleDirectoryStore().getCurrentDir();
        // A null directory falls back to "." (the working directory).
        File index = new File(dir == null ? "." : dir, NL_INDEX);
        // A missing index only shows an error message naming the file.
        if (!index.exists()) {
            AppLogger.showMessage(WebtoolConstants.get("error.loading.file.compound", index));
            return;
        }
        try {
            // Where the desktop cannot browse, the index's absolute path is shown in a message
            // instead.
            if (java.awt.Desktop.isDesktopSupported()
                && java.awt.Desktop.getDesktop().isSupported(java.awt.Desktop.Action.BROWSE)) {
                java.awt.Desktop.getDesktop().browse(index.toURI());
            } else {
                AppLogger.showMessage(index.getAbsolutePath());
            }
        } catch (java.io.IOException ex) {
            // A failed browse is logged, not shown to the user.
            AppLogger.logException(ex);
        }
    }
}
