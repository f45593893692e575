/*
 * Supplies the new-file wizard page that builds a Rule from the options a RuleCreationPanel holds.
 * getComponent makes the panel, isReady asks it, and create reads its dictionary and fills
 * RuleMetaData from its target and info panels. The rule is then made one of two ways. With
 * create-by-node, each selected tree node that holds an AnyNode becomes a NodeComponent of the
 * rule's fragment. Otherwise the template's auto-creation context, or a new one from the
 * dictionary, builds the rule from a sample. Either way the result goes to the plug-in's openRule.
 */
package webtool.rulewizard;

import java.util.Enumeration;

import javax.swing.JComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import com.ellelia.util.AppLogger;

import webtool.app.WebtoolConstants;
import webtool.gui.FileCreator;
import webtool.gui.NewFileWizard;
import wizard.autocreate.AutoCreateFailedException;
import wizard.autocreate.AutoCreationContext;
import wizard.node.AnyNode;
import wizard.node.NodeDictionary;
import wizard.rule.NodeComponent;
import wizard.rule.Rule;
import wizard.rule.RuleMetaData;

/**
 * The new-file wizard's page for a new rule: the rule is made either from the nodes chosen in the
 * dictionary tree (each a top node component) or from a sample, and opened in a viewer.
 */
public class RuleFileCreator extends FileCreator {

    private static final String STR_RULE = WebtoolConstants.get("rule");

    private final RuleWizardPlugIn plugIn;
    private final String ruleID;
    private final String header;
    private final String author;
    private final String severity;

    public RuleFileCreator(RuleWizardPlugIn plugIn) {
        // The four texts the panel starts with are empty.
        this("", "", "", "", plugIn);
    }

    public RuleFileCreator(String ruleID, String header, String author, String severity, RuleWizardPlugIn plugIn) {
        super(STR_RULE);
        this.plugIn = plugIn;
        this.ruleID = ruleID;
        this.header = header;
        this.author = author;
        this.severity = severity;
    }

    public String getWizardTitle() {
        return STR_RULE;
    }

    public JComponent getComponent(NewFileWizard w) {
        // Each call makes a new panel, seeded with the identifier, header, author and severity
        // given to the constructor.
        return new RuleCreationPanel(w, plugIn, ruleID, header, author, severity);
    }

    public boolean isReady(JComponent options) {
        return options instanceof RuleCreationPanel && ((RuleCreationPanel)options).isReady();
    }

    /**
     * Returns false when options is not a RuleCreationPanel, no dictionary is chosen, or
     * auto-creation fails or is interrupted; returns true once the rule has gone to openRule.
     */
    public boolean create(JComponent options) {
        if (!(options instanceof RuleCreationPanel)) {
            return false;
        }
        RuleCreationPanel panel = (RuleCreationPanel)options;
        NodeDictionary dictionary = panel.getDictionary();
        if (dictionary == null) {
            return false;
        }
        RuleMetaData data = new RuleMetaData();
        // Either sub-panel may be absent, and the metadata then keeps its defaults for that part.
        if (panel.targetPanel != null) {
            panel.targetPanel.getValues(data);
        }
        if (panel.infoPanel != null) {
            data.setDescription(panel.infoPanel.getText());
        }
        Rule rule;
        if (panel.createByNode()) {
            rule = new Rule(dictionary, data);
            // With nothing selected the paths are null; the rule is still opened, with no
            // components.
            TreePath[] paths = panel.getSelectionPaths();
            if (paths != null) {
                for (TreePath path : paths) {
                    Object last = path.getLastPathComponent();
                    // A tree node may wrap the AnyNode as its user object; unwrapping it lets both
                    // forms count, and any other object is skipped.
                    if (last instanceof DefaultMutableTreeNode) {
                        last = ((DefaultMutableTreeNode)last).getUserObject();
                    }
                    if (last instanceof AnyNode) {
                        rule.getRuleFragment().add(new NodeComponent(rule.getRuleFragment(), (AnyNode)last));
                    }
                }
            }
            plugIn.openRule(rule);
        } else {
            // A chosen template brings its own context; otherwise the dictionary supplies a new
            // one.
            AutoCreationContext context = panel.getTemplate() != null ? panel.getTemplate().getContext()
                                                                       : dictionary.createAutoCreationContext();
            context.setRule(new Rule(dictionary, data));
            // Without a template the sample is the empty string.
            context.setSample(panel.getTemplate() != null ? panel.getTemplate().getText() : "");
            try {
                context.createRule();
            } catch (AutoCreateFailedException e) {
                // Failure shows a message and returns false; an interruption returns false with no
                // message.
                AppLogger.showMessage(WebtoolConstants.get("error.creating.rule.compound", e.getMessage()));
                return false;
            } catch (InterruptedException e) {
                return false;
            }
            // The context is passed, not the rule, so the opened viewer gets the sample along with
            // the rule built from it.
            plugIn.openRule(context);
        }
        return true;
    }

    /** The number of node types a dictionary offers, for the page to tell an empty one. */
    static int countNodes(NodeDictionary dictionary) {
        int n = 0;
        // Counts only the root's direct children, stepping the enumeration in the loop update; a
        // root with three children gives 3, an empty one 0.
        for (Enumeration<AnyNode> e = dictionary.getRoot().getChildren(); e.hasMoreElements(); e.nextElement()) {
            n++;
        }
        return n;
    }
}
