package webtool.monkey;

/**
 * Listen for changes in a machine profile.
 */
public interface MachineProfileListener {

  /**
   * Notify the listener that a machine profile has changed.
   */
  void machineChanged(String oldName, int oldPort, String newName, int newPort);

  /**
   * Notify the listener that a new machine profile has been created.
   */
  void machineCreated(String newName, int newPort);

  /**
   * Notify the listener that a machine profile has been removed.
   */
  void machineRemoved(String name, int port);
}
