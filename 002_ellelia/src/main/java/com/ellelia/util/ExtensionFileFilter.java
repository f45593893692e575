package com.ellelia.util;

/**
 * ExtensionFileFilter
 */
public class ExtensionFileFilter extends javax.swing.filechooser.FileFilter implements java.io.FileFilter {
}
