package com.ellelia.gui;


/**
 * Notified when a transport is enabled or disabled.
 */
public interface TransportDisablerListener extends java.util.EventListener {
}
