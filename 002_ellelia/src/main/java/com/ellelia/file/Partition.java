package com.ellelia.file;

/**
 * Partition
 */
public class Partition {
}
