package webtool.wizard;

/**
 * Output factory that dispatches code to other enforcers.
 */
public class DispatchOutputFactory implements WizardOutputFactory {
}
