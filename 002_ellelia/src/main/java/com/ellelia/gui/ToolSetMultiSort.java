package com.ellelia.gui;


/**
 * Sorting of tool sets.
 */
public class ToolSetMultiSort {
}
