package com.ellelia.print;


/**
 * Prints a tree.
 */
public class PrintTree extends PrintComponent {
}
