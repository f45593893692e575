package wizard.autocreate;

/**
 * Auto creation context.
 */
public class AutoCreationContext {
}
