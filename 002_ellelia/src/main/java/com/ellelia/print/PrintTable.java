package com.ellelia.print;


/**
 * Prints a table.
 */
public class PrintTable extends PrintComponent {
}
