package com.ellelia.gui;


/**
 * A cell which can be expanded.
 */
public interface ExpandableCell {
}
