/*
 * A JFileChooser that opens in a given path if that path exists. Otherwise it opens in the
 * directory remembered by a StickyDirectoryManager, which by default comes from
 * AppFeatureProvider. When a dialog is approved, the current directory is saved back to that
 * manager.
 */
package com.ellelia.swing;

import com.ellelia.util.AppFeatureProvider;
import com.ellelia.util.StickyDirectoryManager;
import com.ellelia.util.StringUtil;

import java.awt.Component;
import java.io.File;
import java.io.IOException;

import javax.swing.JFileChooser;

public class StickyFileChooser extends JFileChooser {
  StickyDirectoryManager manager;

  public StickyFileChooser() {
    this(AppFeatureProvider.getAppFeature(StickyDirectoryManager.class));
  }

  public StickyFileChooser(String usePath) {
    this(AppFeatureProvider.getAppFeature(StickyDirectoryManager.class), usePath);
  }

  public StickyFileChooser(StickyDirectoryManager manager) {
    this(manager, null);
  }

  public StickyFileChooser(StickyDirectoryManager manager, String usePath) {
    if (usePath != null && !usePath.equals("")) {
      try {
        // The canonical form resolves relative parts, and for a path that is not a directory
        // JFileChooser uses its parent. A missing path or an IOException falls through to the
        // manager.
        File file = new File(usePath).getCanonicalFile();
        if (file.exists()) {
          setCurrentDirectory(file);
          return;
        }
      } catch (IOException e) {
      }
    }

    this.manager = manager;
    if (manager != null) {
      String dir = manager.getStickyDirectory();
      if (dir != null) {
        setCurrentDirectory(new File(dir));
      }
    }
  }

  public int showDialog(Component parent, String approveButtonText) {
    int ret = super.showDialog(parent, approveButtonText);
    // Cancel or error leaves the remembered directory unchanged.
    if (ret == JFileChooser.APPROVE_OPTION && manager != null) {
      manager.setStickyDirectory(getCurrentDirectory().getAbsolutePath());
    }
    return ret;
  }

  public StickyDirectoryManager getManager() {
    return manager;
  }

  public File getSelectedFile() {
    File file = super.getSelectedFile();
    // A missing file with the same name as its parent folder maps to that folder: /tmp/data/data,
    // if it does not exist, returns /tmp/data.
    if (file != null && !file.exists()) {
      String filename = file.getName();
      File parentFile = file.getParentFile();
      String parent = parentFile.getName();

      if (StringUtil.equals(filename, parent)) {
        return parentFile;
      }
    }

    return file;
  }
}
