package com.ellelia.file;

/**
 * FileFinder
 */
public abstract class FileFinder {
}
