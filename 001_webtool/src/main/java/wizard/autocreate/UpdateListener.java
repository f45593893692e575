package wizard.autocreate;

/**
 * Told when the sample or the cursor in it changed.
 */
public interface UpdateListener {

    void update();
}
