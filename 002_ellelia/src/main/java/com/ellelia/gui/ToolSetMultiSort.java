package com.ellelia.gui;

/**
 * The preferences' sorting of tool sets, as kept by the tool bar configuration.
 */
public interface ToolSetMultiSort {
}
