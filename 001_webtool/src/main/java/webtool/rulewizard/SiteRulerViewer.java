package webtool.rulewizard;

/**
 * Site rule viewer.
 */
public class SiteRulerViewer extends wizard.rule.gui.RuleViewer {
}
