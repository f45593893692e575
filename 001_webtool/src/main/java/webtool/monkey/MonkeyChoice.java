/*
 * Contract for a Monkey choice: its browser item, and matching another choice.
 */
package webtool.monkey;

import webtool.path.BrowserItem;

public interface MonkeyChoice {
  public BrowserItem getBrowserItem();
  boolean matches(MonkeyChoice c2);
}
