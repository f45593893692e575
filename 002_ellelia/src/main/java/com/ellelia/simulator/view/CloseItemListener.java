package com.ellelia.simulator.view;

/**
 * Listener notified when an item is closed.
 */
public interface CloseItemListener  {
    /**
     * Called when the item is closed.
     */
    public void onClose();
}
