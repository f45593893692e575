/*
 * A choice carrying no browser item that matches only other MonkeyEmptyFrameChoice instances.
 */
package webtool.monkey;

import webtool.path.BrowserItem;

public class MonkeyEmptyFrameChoice implements MonkeyChoice {
  public boolean matches(MonkeyChoice other) {
    return other instanceof MonkeyEmptyFrameChoice;
  }

  public BrowserItem getBrowserItem() {
    return null;
  }
}
