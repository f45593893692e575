package webtool.monkey;

import webtool.path.BrowserItem;

/**
 * A picked URL based on browsing. This is a dummy 'picker' that carries
 * no browser item of its own.
 */
class MonkeyBrowserChoice implements MonkeyChoice {

  /**
   * Any two browser choices match, because they carry no state to compare.
   */
  public boolean matches(MonkeyChoice choice) {
    if (!(choice instanceof MonkeyBrowserChoice)) {
      return false;
    }
    return true;
  }

  public BrowserItem getBrowserItem() {
    return null;
  }
}
