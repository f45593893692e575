package webtool.rulewizard;

/**
 * New file wizard focus.
 */
public class NewFileWizardFocus {
}
