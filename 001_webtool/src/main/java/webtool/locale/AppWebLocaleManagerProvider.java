package webtool.locale;

/**
 * Holds the web locale manager of the application's preferences for the classes that need it.
 */
public class AppWebLocaleManagerProvider {

  private static WebLocaleManager manager;

  private AppWebLocaleManagerProvider() {
  }

  public static void setWebLocaleManager(WebLocaleManager localeManager) {
    manager = localeManager;
  }

  /**
   * @return the manager; an empty one if none was set
   */
  public static synchronized WebLocaleManager getLocaleManager() {
    if (manager == null) {
      manager = new WebLocaleManager(null);
    }
    return manager;
  }
}
