package com.ellelia.gui;


/**
 * A component that needs to be refreshed when shown.
 */
public interface NeedToRefresh {
}
