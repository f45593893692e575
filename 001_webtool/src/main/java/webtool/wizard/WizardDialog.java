package webtool.wizard;

/**
 * Configuration dialog of the wizard plug-in.
 */
public class WizardDialog {
}
