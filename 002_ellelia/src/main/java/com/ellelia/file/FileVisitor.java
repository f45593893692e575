package com.ellelia.file;

import java.io.File;
import java.io.IOException;

/**
 * Walks a directory tree and hands each file that is not a directory to
 * {@link #visitNonDirectory(File)}. Subclasses may also look at each directory in
 * {@link #visitDirectory(File)} before its contents are walked.
 */
public abstract class FileVisitor {

  /**
   * Walks the tree under <code>root</code> (or visits <code>root</code> if it is a file).
   * Directories are walked in name order.
   */
  public void visit(File root) throws IOException {
    if (root == null || !root.exists()) {
      return;
    }
    if (!root.isDirectory()) {
      visitNonDirectory(root);
      return;
    }
    visitDirectory(root);
    File[] children = root.listFiles();
    if (children == null) {
      return;
    }
    java.util.Arrays.sort(children);
    for (File child : children) {
      visit(child);
    }
  }

  /**
   * Called for each directory before its contents are walked; does nothing by default.
   */
  public void visitDirectory(File dir) throws IOException {
  }

  /**
   * Called for each file that is not a directory.
   */
  public abstract void visitNonDirectory(File file) throws IOException;
}
