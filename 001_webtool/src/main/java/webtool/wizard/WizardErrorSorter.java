package webtool.wizard;

/**
 * Sorts wizard errors by header, then message.
 */
public class WizardErrorSorter {
}
