package webtool.wizard.text;

/**
 * Writes output for VBScript.
 */
public class VBScriptOutput implements WizardOutput {
}
