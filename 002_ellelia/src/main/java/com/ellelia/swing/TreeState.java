package com.ellelia.swing;


/**
 * The expanded and selected paths of a tree.
 */
public class TreeState {
}
