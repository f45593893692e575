package webtool.wizard.ecmascript;

/**
 * Factory of JavaScript outputs.
 */
public class JavaScriptOutputFactory implements WizardOutputFactory {
}
