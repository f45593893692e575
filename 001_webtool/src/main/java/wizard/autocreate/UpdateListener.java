package wizard.autocreate;

/**
 * Update listener.
 */
public interface UpdateListener {
}
