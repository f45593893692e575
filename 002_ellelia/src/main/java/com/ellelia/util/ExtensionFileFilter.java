package com.ellelia.util;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.filechooser.FileFilter;

/**
 * A file filter for file choosers (and for File.listFiles) that accepts directories and the
 * files with one of its extensions, compared without case. Extensions are given without the dot.
 */
public class ExtensionFileFilter extends FileFilter implements java.io.FileFilter {

  private final List<String> _extensions = new ArrayList<String>();
  private final String _description;
  private boolean _extensionListInDescription = false;

  public ExtensionFileFilter(String extension, String description) {
    this(Arrays.asList(extension), description);
  }

  public ExtensionFileFilter(String[] extensions, String description) {
    this(Arrays.asList(extensions), description);
  }

  public ExtensionFileFilter(Collection<String> extensions, String description) {
    _description = description;
    if (extensions != null) {
      for (String e : extensions) {
        addExtension(e);
      }
    }
  }

  /**
   * Adds an extension (a leading dot is dropped).
   */
  public void addExtension(String extension) {
    if (extension != null) {
      String e = extension.startsWith(".") ? extension.substring(1) : extension; //$NON-NLS-1$
      if (!_extensions.contains(e)) {
        _extensions.add(e);
      }
    }
  }

  /**
   * @return the extensions, without dots
   */
  public Iterator<String> getExtensions() {
    return _extensions.iterator();
  }

  /**
   * Whether the description also lists the extensions, as in "Text Files (*.txt, *.text)".
   */
  public void setExtensionListInDescription(boolean b) {
    _extensionListInDescription = b;
  }

  @Override
  public boolean accept(File f) {
    if (f == null) {
      return false;
    }
    if (f.isDirectory()) {
      return true;
    }
    String name = f.getName();
    for (String e : _extensions) {
      if (StringUtil.endsWithIgnoreCase(name, '.' + e)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public String getDescription() {
    if (!_extensionListInDescription || _extensions.isEmpty()) {
      return _description;
    }
    StringBuilder sb = new StringBuilder(StringUtil.getNotNullString(_description)).append(" ("); //$NON-NLS-1$
    for (int i = 0; i < _extensions.size(); i++) {
      if (i > 0) {
        sb.append(", "); //$NON-NLS-1$
      }
      sb.append("*.").append(_extensions.get(i)); //$NON-NLS-1$
    }
    return sb.append(')').toString();
  }

  @Override
  public String toString() {
    return getDescription();
  }
}
