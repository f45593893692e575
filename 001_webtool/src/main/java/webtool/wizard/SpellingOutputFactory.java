package webtool.wizard;

/**
 * Output factory for spelling outputs.
 */
public class SpellingOutputFactory implements WizardOutputFactory {
}
