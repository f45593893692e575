package wizard.autocreate;

/**
 * Auto creator.
 */
public class AutoCreator {
}
