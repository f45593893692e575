package com.ellelia.gui;

/**
 * A component that may need to be refreshed when shown.
 */
public interface NeedToRefresh {
  boolean needToRefresh();
}
