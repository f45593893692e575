package com.ellelia.gui;

/**
 * Something whose transport can change, telling TransportDisablerListeners about it.
 */
public interface TransportDisabler {
  void addTransportChangeListener(TransportDisablerListener listener);
}
