package webtool.rulewizard;

import wizard.node.NodeDictionary;
import wizard.rule.gui.RuleViewer;

/**
 * The rule wizard as the rest of the application sees it: rule directories, dictionary tabs and
 * the rule viewers it manages.
 */
public interface RuleWizardManager {

    RuleDirectoryStore getRuleDirectoryStore();

    void showDictionaryTab(NodeDictionary dictionary, boolean reload);

    String getUnnamedFileName(RuleViewer viewer);

    void viewerClosing(SiteRulerViewer viewer);

    void updateTitle();
}
