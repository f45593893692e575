package webtool.environment;

import java.util.Stack;

/**
 * The {@code EnvironmentConfigurationUtil} class
 * is used to retrieve and store the registered 
 * {@link EnvironmentConfigurationOwner} objects that will be used in
 * {@link EnvironmentConfiguration} retrieval methods.
 */
public class EnvironmentConfigurationUtil {

  /**
   * Each thread has its own stack, so nested registrations on one thread restore the outer owner
   * when removed, and other threads never see them.
   */
  private static final ThreadLocal<Stack<EnvironmentConfigurationOwner>> registeredEnvConfigOwners =
    new ThreadLocal<Stack<EnvironmentConfigurationOwner>>() {
      @Override
      protected synchronized Stack<EnvironmentConfigurationOwner> initialValue() {
        return new Stack<EnvironmentConfigurationOwner>();
      }
    };

  /**
   * @return the EnvironmentConfigurationOwner associated with 
   *   the top element on the thread's stack of associated
   *   EnvironmentConfigurationOwner objects. 
   */
  public static EnvironmentConfigurationOwner getRegisteredEnvConfigOwner() {
    EnvironmentConfigurationOwner ret = null;
    
    Stack<EnvironmentConfigurationOwner> locations = registeredEnvConfigOwners.get();
    if (!locations.isEmpty()) {
      ret = locations.peek();
    }
    
    return ret;
  }

  /**
   * Add {@code location} to the top of the 
   * current thread's stack of associated objects.
   * 
   * @param location the configuration owner
   */
  public static void addRegisteredEnvConfigOwner(EnvironmentConfigurationOwner location) {
    // Null is not pushed, so a caller that registered null must not call remove, or it would pop
    // an outer owner.
    if (location != null) {
      registeredEnvConfigOwners.get().push(location);
    }
  }

  /**
   * Remove the {@link EnvironmentConfigurationOwner} from 
   * the top of the stack of associated locations for the
   * current thread.
   */
  public static void removeRegisteredEnvConfigOwner() {
    Stack<EnvironmentConfigurationOwner> locations = registeredEnvConfigOwners.get();
    // Removing from an empty stack does nothing.
    if (!locations.isEmpty()) {
      locations.pop();
    }
  }

}
