package webtool.wizard.ecmascript;

/**
 * Writes output for JavaScript.
 */
public class JavaScriptOutput implements WizardOutput {
}
