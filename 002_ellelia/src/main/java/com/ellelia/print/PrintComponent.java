package com.ellelia.print;


/**
 * Prints a component.
 */
public class PrintComponent implements java.awt.print.Printable {
}
