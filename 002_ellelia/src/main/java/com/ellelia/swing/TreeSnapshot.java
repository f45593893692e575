package com.ellelia.swing;


/**
 * A snapshot of the expanded paths of a tree.
 */
public class TreeSnapshot {
}
