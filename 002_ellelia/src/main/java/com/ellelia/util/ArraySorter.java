package com.ellelia.util;

/**
 * ArraySorter
 */
public class ArraySorter {
}
