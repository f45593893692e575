/*
 * Navigation data that also carries a WindowState, passed in alongside the URL, post data, target
 * and window.
 */
package webtool.browsercontroller.ie;

import webtool.browsercontroller.NavigationData;

public class IENavigationData extends NavigationData {
    
    private WindowState windowState;

  public IENavigationData(String url, String postData, String target, String window, WindowState state) {
    super(url, postData, target, window);
    windowState = state;
  }

  public WindowState getWindowState() {
    return windowState;
  }
};
