package webtool.environment;

/**
 * Receives the errors met while environments are loaded or saved, and shows them.
 */
public interface IEnvironmentErrorHandler {

  /**
   * Records an error.
   *
   * @param errorMessage the message for the user
   * @param t the cause
   */
  void addError(String errorMessage, Throwable t);

  /**
   * Shows the errors recorded so far.
   */
  void showErrors();
}
