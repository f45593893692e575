package com.ellelia.swing;


/**
 * Accepts directories only.
 */
public class DirectoryFilter extends javax.swing.filechooser.FileFilter {
}
