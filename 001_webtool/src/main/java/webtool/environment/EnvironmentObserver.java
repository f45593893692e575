package webtool.environment;

/**
 * A branch that is told when the environments that apply to it have changed.
 */
public interface EnvironmentObserver {

  void environmentUpdated();
}
