package com.ellelia.gui.wizard;


/**
 * A wizard container showing a selectable list.
 */
public interface SelectableListContainer {
}
