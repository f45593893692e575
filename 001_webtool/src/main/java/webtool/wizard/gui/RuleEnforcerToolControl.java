/*
 * Builds a Swing panel that edits a rule enforcer. It has one checkbox for whether the enforcer
 * shows messages and one checkbox per rule file of each of its generic enforcers. The constructor
 * fills ruleFiles and ruleBoxes together, so the same index pairs a file with its box. apply walks
 * that pairing to write each box's state back to its file, and writes the messages box back to the
 * enforcer.
 */
package webtool.wizard.gui;

import java.awt.BorderLayout;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import com.ellelia.gui.HelpfulToolControl;

import webtool.app.WebtoolConstants;
import webtool.rulewizard.RuleWizardPlugIn;
import webtool.wizard.GenericEnforcer;
import webtool.wizard.RuleEnforcer;
import webtool.wizard.WizardPlugIn;
import wizard.rule.RuleFile;

/**
 * Control of a rule enforcer tool: whether its messages are shown, and the rule files each of
 * its enforcers holds, which can be enabled or disabled.
 */
public class RuleEnforcerToolControl extends HelpfulToolControl {

    private static final String NL_HELP = "ruleenforcer.htm";

    private final RuleEnforcer enforcer;
    private final WizardPlugIn wizardPlugIn;
    private final RuleWizardPlugIn ruleWizardPlugIn;
    private final JCheckBox showMessages;
    /**
     * Parallel to ruleFiles: box i edits file i. Both are appended only together in the
     * constructor, so their sizes stay equal.
     */
    private final Vector<JCheckBox> ruleBoxes = new Vector<JCheckBox>();
    private final Vector<RuleFile> ruleFiles = new Vector<RuleFile>();

    public RuleEnforcerToolControl(RuleEnforcer enforcer, WizardPlugIn wizardPlugIn,
            RuleWizardPlugIn ruleWizardPlugIn) {
        super(enforcer, NL_HELP);
        this.enforcer = enforcer;
        this.wizardPlugIn = wizardPlugIn;
        this.ruleWizardPlugIn = ruleWizardPlugIn;
        showMessages = new JCheckBox(WebtoolConstants.get("show.messages"), enforcer.getShowMessages());
        // Zero rows with one column lets the grid grow to any number of rows, one box per line.
        JPanel rulesPanel = new JPanel(new java.awt.GridLayout(0, 1));
        for (Iterator<GenericEnforcer> it = enforcer.enforcers(); it.hasNext(); ) {
            GenericEnforcer ge = it.next();
            for (Iterator<RuleFile> r = ge.ruleObjectIterator(); r.hasNext(); ) {
                RuleFile rf = r.next();
                // The label joins the generic enforcer's name and the file location with ": ". The
                // box starts ticked when the file is enabled at construction time.
                JCheckBox box = new JCheckBox(ge.getName() + ": " + rf.getLocation(), rf.isEnabled());
                ruleFiles.add(rf);
                ruleBoxes.add(box);
                rulesPanel.add(box);
            }
        }
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(showMessages, BorderLayout.NORTH);
        panel.add(new JScrollPane(rulesPanel), BorderLayout.CENTER);
        add(panel, true);
    }

    public WizardPlugIn getWizardPlugIn() {
        return wizardPlugIn;
    }

    public RuleWizardPlugIn getRuleWizardPlugIn() {
        return ruleWizardPlugIn;
    }

    /** Writes the choices back to the tool. */
    public void apply() {
        super.apply();
        enforcer.setShowMessages(showMessages.isSelected());
        // The set of files is fixed at construction. Files added to the enforcer afterwards have
        // no box and are left as they are.
        for (int i = 0; i < ruleFiles.size(); i++) {
            ruleFiles.elementAt(i).setEnabled(ruleBoxes.elementAt(i).isSelected());
        }
    }
}
