package wizard.autocreate;

/**
 * Source location.
 */
public class SourceLocation {
}
