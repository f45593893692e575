package com.ellelia.gui;

/**
 * Holds ApplyListeners, which it tells when changes are applied.
 */
public interface ApplyListenerContainer {
  void addApplyListener(ApplyListener listener);

  void removeApplyListener(ApplyListener listener);
}
