package com.ellelia.gui;

import java.util.EventListener;

/**
 * Notified when a transport is enabled or disabled.
 */
public interface TransportDisablerListener extends EventListener {
  void transportChanged();
}
