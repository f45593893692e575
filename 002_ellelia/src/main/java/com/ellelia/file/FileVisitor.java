package com.ellelia.file;

/**
 * FileVisitor
 */
public abstract class FileVisitor {
}
