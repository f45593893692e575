package com.ellelia.print;


/**
 * Helpers for printing.
 */
public class PrintUtil {
}
