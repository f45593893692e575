package wizard.rule;

/**
 * Custom component manager.
 */
public class CustomComponentManager {
}
