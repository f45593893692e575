package webtool.wizard.css;

/**
 * Writes output for CSS.
 */
public class CSSOutput implements WizardOutput {
}
