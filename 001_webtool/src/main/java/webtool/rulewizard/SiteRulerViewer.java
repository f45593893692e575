/*
 * Extends the rule viewer with saving, a confirmation before closing and a status-bar mark.
 * saveRuleAs picks a file when needed, makes sure it ends in the rule extension, saves, and has
 * the manager update the title. isReadyToClose calls saveRuleAs when the user answers yes, so
 * closing goes ahead only if that save succeeds. close runs the superclass close first and then
 * tells the manager. The window field is set by setResultWindow, which also passes it to the
 * superclass, or by setRuleViewWindow, which only records it.
 */
package webtool.rulewizard;

import java.io.File;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import com.ellelia.util.AppLogger;

import webtool.app.WebtoolConstants;
import wizard.rule.Rule;
import wizard.rule.RuleFragment;
import wizard.rule.gui.DefaultRuleViewerUI;
import wizard.rule.gui.RuleViewer;

/**
 * The rule viewer of the rule wizard: it saves its rule, asks before closing a changed rule and
 * keeps a status bar mark showing whether the rule has problems.
 */
public class SiteRulerViewer extends RuleViewer {

    /**
     * Added when the chosen name lacks it, so "checks" becomes "checks.rule" and "a.rule" stays as
     * is; the test is case-sensitive.
     */
    private static final String NL_RULE_EXT = ".rule";

    private final RuleWizardPlugIn plugIn;
    private final RuleWizardManager wizardManager;
    private final EngineManager engineManager;
    /**
     * Stays null unless initializeStatusIndicator finds a console, so getStatusIndicator can
     * return null.
     */
    private WizardIndicator statusIndicator;
    private RuleViewWindow window;

    public SiteRulerViewer(RuleWizardPlugIn plugIn, DefaultRuleViewerUI ui, RuleWizardManager wizardManager,
            EngineManager engineManager, RuleFragment fragment) {
        super(plugIn, ui, fragment);
        this.plugIn = plugIn;
        this.wizardManager = wizardManager;
        this.engineManager = engineManager;
    }

    public EngineManager getEngineManager() {
        return engineManager;
    }

    public WizardIndicator getStatusIndicator() {
        return statusIndicator;
    }

    /** Makes the status mark of this viewer's window, off at first. */
    public void initializeStatusIndicator(RuleViewWindow window) {
        // The mark is made only when the plug-in, its application and that application's console
        // all exist.
        if (plugIn != null && plugIn.wapp != null && plugIn.wapp.getWebtoolConsole() != null) {
            statusIndicator = plugIn.createStatusIndicator(window, false);
        }
    }

    public void setResultWindow(RuleViewWindow window) {
        super.setResultWindow(window);
        this.window = window;
    }

    public void setRuleViewWindow(RuleViewWindow window) {
        this.window = window;
    }

    public RuleViewWindow getRuleViewWindow() {
        return window;
    }

    private Rule getRule() {
        // A null fragment gives a null rule; the cast expects the fragment's rule to be a Rule.
        return fragment == null ? null : (Rule)fragment.getRule();
    }

    /**
     * Saves the rule; with saveAs, or for a rule never saved, asks for the file first. Returns
     * whether it was saved.
     */
    public boolean saveRuleAs(boolean saveAs) {
        Rule rule = getRule();
        if (rule == null) {
            return false;
        }
        File file = rule.getFile();
        // The chooser appears for save-as, for a rule with no file, and for an untitled rule.
        if (saveAs || file == null || rule.isUntitled()) {
            // Uses the plug-in's chooser when a plug-in exists, and a new one otherwise.
            JFileChooser chooser = RuleWizardPlugIn.getPlugIn() != null ? RuleWizardPlugIn.getFileChooser()
                                                                          : new JFileChooser();
            chooser.setMultiSelectionEnabled(false);
            // Cancelling returns false and leaves the rule's file unchanged.
            if (chooser.showSaveDialog(getComponent()) != JFileChooser.APPROVE_OPTION) {
                return false;
            }
            file = chooser.getSelectedFile();
            if (!file.getName().endsWith(NL_RULE_EXT)) {
                file = new File(file.getPath() + NL_RULE_EXT);
            }
            // The file is set before saving, so it stays on the rule even if the save then fails.
            rule.setFile(file);
        }
        try {
            rule.save();
        } catch (IOException e) {
            // The message names the file; the title is not updated on failure.
            AppLogger.showMessage(WebtoolConstants.get("error.saving.file.compound", file, e.getMessage()));
            return false;
        }
        if (wizardManager != null) {
            wizardManager.updateTitle();
        }
        return true;
    }

    /** A changed rule asks whether to save it first; cancel keeps the viewer open. */
    public boolean isReadyToClose() {
        Rule rule = getRule();
        if (rule == null || !rule.isDirty()) {
            return true;
        }
        int answer = JOptionPane.showConfirmDialog(getComponent(),
                WebtoolConstants.get("save.changes.compound", rule.getName()),
                WebtoolConstants.get("save"), JOptionPane.YES_NO_CANCEL_OPTION);
        // Closing the dialog without an answer counts as cancel.
        if (answer == JOptionPane.CANCEL_OPTION || answer == JOptionPane.CLOSED_OPTION) {
            return false;
        }
        if (answer == JOptionPane.YES_OPTION) {
            return saveRuleAs(false);
        }
        // The answer No closes without saving.
        return true;
    }

    public void close() {
        super.close();
        if (wizardManager != null) {
            wizardManager.viewerClosing(this);
        }
    }
}
