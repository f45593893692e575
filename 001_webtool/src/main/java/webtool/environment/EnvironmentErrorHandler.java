package webtool.environment;

import com.ellelia.util.AppLogger;

/**
 * The default handler of environment errors: each error is shown to the user as soon as it is
 * reported.
 */
public class EnvironmentErrorHandler implements IEnvironmentErrorHandler {

  public void addError(String errorMessage, Throwable t) {
    AppLogger.showMessage(errorMessage, 0);
  }

  /**
   * Errors are shown as they come, so none is left to show here.
   */
  public void showErrors() {
  }
}
