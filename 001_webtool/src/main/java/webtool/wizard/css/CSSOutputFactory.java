package webtool.wizard.css;

/**
 * Factory of CSS outputs.
 */
public class CSSOutputFactory implements WizardOutputFactory {
}
