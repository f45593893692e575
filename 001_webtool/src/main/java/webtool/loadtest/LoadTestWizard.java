package webtool.loadtest;

import webtool.app.WebtoolApp;

/**
 * Remembers what the load test wizard was started on (a test, site or project). Load test tools
 * that have no target of their own take this one; without it, the open project is the target.
 */
public class LoadTestWizard
{
  private static Object _target;

  private LoadTestWizard()
  {
  }

  /**
   * @param target the object the wizard was started on, or null to forget it
   */
  public static synchronized void setTarget(Object target)
  {
    _target = target;
  }

  /**
   * @return the object the wizard was started on, or the open project when there is none
   */
  public static synchronized Object getTarget()
  {
    if (_target != null) {
      return _target;
    }
    WebtoolApp app = WebtoolApp.getWebtoolApp();
    return app != null ? app.getProject() : null;
  }
}
